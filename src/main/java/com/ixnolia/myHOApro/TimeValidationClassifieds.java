/*
 * Turns a post timestamp in yyyy-MM-dd HH:mm:ss form into a short label for display. getPostTime
 * first compares calendar fields cut from the string with today and returns a clock time for a
 * post made on today's date. Otherwise it buckets the whole days elapsed since the parsed time
 * into labels running from Yesterday through weeks and months. Older posts fall back to a month,
 * day and year label, or to null. Input that is too short or does not match the pattern is
 * returned as given.
 */
package com.ixnolia.myHOApro;

import android.net.ParseException;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeValidationClassifieds {

       
        public String getPostTime(String postdate) {
       
                // Starts as the input, so both the short-input path and the parse-failure return
                // hand back the original text.
                String exptime = postdate;
               
                int postyear,  curyear, curmonth, curday;
               
               // A 12-hour clock with an AM/PM marker, used only for posts made today: 14:30:00
               // formats as 02:30 PM.
               SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm a");
               
               // Input shorter than 16 characters comes back unchanged; the substrings below
               // need at least 16 characters for the HH:mm part.
               if(postdate.length() >= 16){
               
                           
               
                // Fixed offsets into yyyy-MM-dd HH:mm:ss: the year is at 0-4, the month at 5-7,
                // the day at 8-10 and the hour at 11-13. Integer.parseInt on these throws
                // NumberFormatException when they are not digits, before the pattern parse is
                // reached.
                String postday = postdate.substring(8, 10);
               
                String postmt = postdate.substring(5, 7); // Post month
               
                int postmonth1 =  Integer.parseInt(postmt);
               
                String postyr = postdate.substring(0, 4); // Post Year
               
               String posthour = postdate.substring(11, 13); //Post hour
                int posts = Integer.parseInt(posthour);
               
                             
               curyear = Calendar.getInstance().get(Calendar.YEAR);        // Current Year
               // Calendar.MONTH counts from 0, which is why the same-day test compares the post
               // month with curmonth + 1.
               curmonth = Calendar.getInstance().get(Calendar.MONTH);      // Current Month
               curday= Calendar.getInstance().get(Calendar.DAY_OF_MONTH); // Current Day      
                     
               int postdayInt = Integer.parseInt(postday);
               
                postyear = Integer.parseInt(postyr);
               
               // Zero only when the day-of-month numbers match; together with the year and month
               // checks below, this means the post was made on today's calendar date.
               int timefordays = curday - postdayInt ;
               
               
               
               String tmstmpPattern = "yyyy-MM-dd HH:mm:ss";
               
               
               SimpleDateFormat sdfPostTime = new SimpleDateFormat(tmstmpPattern);
               
               Log.v("Date :", postdate);
               
               Date currentTime = null;
               
               Date postTime=null;
               
               try {
               
                   
                   currentTime = new Date(System.currentTimeMillis());
                   
                   // Parsed in the default time zone, so diff is measured against the local clock.
                   postTime = sdfPostTime.parse(postdate);
                   
               } catch (android.net.ParseException e) {
               
                   // postTime stays null
               
               } catch (java.text.ParseException e) {
               
                   // not the full pattern: the input comes back unchanged
                   return exptime;
               
               }
               
               long diff = currentTime.getTime() - postTime.getTime();
               
               // Whole days elapsed, truncated toward zero: 30 hours gives 1, and anything under
               // 24 hours gives 0, including a time slightly in the future.
               long diffDays = diff / (24 * 60 * 60 * 1000);
               
               // On the same calendar date the clock time is shown, however many hours have
               // passed.
               if(curyear == postyear && timefordays == 0 && postmonth1 == curmonth+1){
               
                   exptime = sdfTime.format(postTime);
               
               }
               
               else {
               
                 // Under 24 hours apart but not on the same date, so the post is labelled
                 // Yesterday.
                 if (diffDays == 0) {
               
                   exptime = "Yesterday";
               
                 } else if (diffDays == 1) {
               
                   // Labels run one ahead of the count: diffDays 1 (24 to 47 hours) reads 2 days
                   // ago, 5 reads 6 days ago, and 6 reads 1 week ago.
                   exptime = "2 days ago";
               
                 } else if (diffDays == 2) {
               
                   exptime = "3 days ago";
               
                 }
               
                else if (diffDays == 3) {
               
                   exptime = "4 days ago";
               
                 }
               
               else if (diffDays == 4) {
               
                   exptime = "5 days ago";
               
                 }
               
               else if (diffDays == 5) {
               
                   exptime = "6 days ago";
               
                 }
               
                 else if (diffDays == 6) {
               
                   exptime = "1 week ago";
               
                 } 
                                 
                 else if (diffDays >= 7 && diffDays < 31) {
               
               // 7-13 days give 1 week, 14-20 give 2 weeks, 21-27 give 3 weeks and 28-30 give 1
               // month.
               if(diffDays >= 7 && diffDays < 14){
               
                   exptime = "1 week ago";
               
               }
                            
                     else if(diffDays >= 14 && diffDays < 21){
               
                             exptime = "2 weeks ago";
               
                     }
               
                             else if (diffDays >= 21 && diffDays < 28){
               
                                     exptime = "3 weeks ago";
               
                             }
               
                             else if (diffDays >= 28 && diffDays < 31){
               
                                     exptime = "1 month ago";
               
                             }
               
               }
               
               
               
               else if (diffDays > 30 && diffDays < 365){
                    
                        // From 31 days on, each 30-day band adds a month: 31-59 is 1 month, 60-89
                        // is 2 months, and so on up to 330-359 as 11 months.
                        if(diffDays > 30 && diffDays < 60){
                                    
                                exptime = "1 month ago";
                                    
                        }
                             
                              else if (diffDays >= 60 && diffDays < 90){
                                  
                                 exptime = "2 months ago";
                                      
                              }
                                   
                               else if (diffDays >= 90 && diffDays < 120){
                                  
                            exptime = "3 months ago";
                                       
                                  }
                          else if (diffDays >= 120 && diffDays < 150){
                   
                                  exptime = "4 months ago";
                                        
                                  }
                          else if (diffDays >= 150 && diffDays < 180){
                   
                                  exptime = "5 months ago";
                                           
                                }
                          else if (diffDays >= 180 && diffDays < 210){
                    
                                  exptime = "6 months ago";
                                  
                         }
                          else if (diffDays >= 210 && diffDays < 240){
                   
                               exptime = "7 months ago";
                                           
                         }
                          else if (diffDays >= 240 && diffDays < 270){
                   
                               exptime = "8 months ago";
                
                         }
                          else if (diffDays >= 270 && diffDays < 300){
                   
                                exptime = "9 months ago";
                   
                        }
                          else if (diffDays >= 300 && diffDays < 330){
                    
                             exptime = "10 months ago";
                                                 
                     }
                          else if (diffDays >= 330 && diffDays < 360){
                    
                              exptime = "11 months ago";
                                   
                          }
                          else if (diffDays > 360 && diffDays < 390){
                     
                               // The outer range stops at 364, so this branch covers 361 to 364
                               // days.
                               exptime = "12 months ago";
                          } 
                          else if (diffDays < 390 ){
                     
                               // Of the remaining values, only exactly 360 days reaches here.
                               exptime = "1 year ago";
                          } 
               
               }
               
               else {
               
               // Posts from an earlier year get a label carrying the month, day and year from the
               // input, e.g. "Mar 05, 2023"; otherwise the result is null.
               if(postyear < curyear){
               
                       // The month name comes from the parsed date in the default locale, while
                       // the day and year are the input's own digits.
                       exptime = new SimpleDateFormat("MMM").format(postTime) + " " + postday + ", " + postyr;
               
               }
               
               else{
               
               // Also reached for a post time a day or more ahead of the clock in the current or a
               // later year, since a negative day count skips every branch above.
               exptime = null;
               
               }
               
               }
               
               }
               
               }
               
               return exptime;
               
       }

      }
