/*
 * Builds an expiry label from a string starting yyyy-MM-dd by comparing its year, month and day
 * with today's calendar fields. The same date gives Expires: Today, and the next day in the same
 * month gives Expires: Tomorrow. Other dates show the abbreviated month and the two-digit day; for
 * a later year the year is added and the Expires: prefix is dropped. Input under 10 characters
 * yields null.
 */
package com.ixnolia.myHOApro;

import java.util.Calendar;

public class TimeValidationLocaldeals {

       
        public String getexpTime(String expires) {
       
                String exptime1;
               
                int enxyear,  curyear, curmonth, curday;
               
               if(expires.length() >= 10){
               
                           
               
                // The day text is kept as given, so a leading zero such as 05 appears in the
                // label.
                String str_exp = expires.substring(8, 10);
               
                String enxmt = expires.substring(5, 7); // Expires month
               
                int expmonth =  Integer.parseInt(enxmt);
               
                String enxyr = expires.substring(0, 4); // Expires Year
                         
                             
               curyear = Calendar.getInstance().get(Calendar.YEAR);        // Current Year
               curmonth = Calendar.getInstance().get(Calendar.MONTH);      // Current Month
               curday= Calendar.getInstance().get(Calendar.DAY_OF_MONTH); // Current Day      
                     
               int enxpday = Integer.parseInt(str_exp);
               
                enxyear = Integer.parseInt(enxyr);
               
               // Positive when the expiry day is later in the month. Only 0 and 1 are tested, and
               // only with a matching year and month (Calendar.MONTH is 0-based, hence curmonth +
               // 1).
               int timefordays = enxpday - curday ;
               
               String exmnth = null;
               
               if(curyear == enxyear && timefordays == 1 && expmonth == curmonth+1){
               
                   exptime1 = "Expires: Tomorrow";
               
               }else if(curyear == enxyear && timefordays ==0 && expmonth == curmonth+1){
                           
                                  exptime1 = "Expires: Today";
                           
                          }   
          else {
                 // A month outside 1-12 leaves exmnth null, which the concatenation below renders
                 // as the text null.
                 if(expmonth == 1)
                        exmnth = "Jan";
                else if(expmonth == 2)
                       exmnth = "Feb";
                else if(expmonth == 3)
                       exmnth = "Mar";
                else if(expmonth == 4)
                      exmnth = "Apr";
                else if(expmonth ==5)
                   exmnth = "May";
                else if(expmonth == 6)
                   exmnth = "Jun";
                else if(expmonth == 7)
                   exmnth = "Jul";
                else if(expmonth == 8)
                   exmnth = "Aug";
                else if(expmonth == 9)
                   exmnth = "Sep";
                else if(expmonth == 10)
                   exmnth = "Oct";
                   else if(expmonth == 11)
                   exmnth = "Nov";
                   else if(expmonth == 12)
                   exmnth = "Dec";
               
                    System.out.println(curyear+","+enxyear);
               
               exptime1 = "Expires: "+exmnth+" "+str_exp;
               
               }
               
               // Runs after the branches above and overrides their result; a later year can never
               // match Today or Tomorrow, so the month lookup has already run.
               if(curyear <enxyear){
               
                       exptime1 = exmnth + " " + str_exp + ", " + enxyr;
               
               }
               
               }
               
               else{
               
                       exptime1 = null;               
               
               }
               
               return exptime1;
               
       }

      }
