/*
 * Binds each invoice map in the list to one row, showing the invoice number and a status line and
 * styling the status button. getView reads the row's map and counts the whole days between now and
 * the due date. It then picks the label from the status code, with the sent date reformatted for
 * paid rows. The text size is read once from the shared preferences in the constructor, so a later
 * change there only shows in adapters built afterwards.
 */
package com.ixnolia.myHOApro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixnolia.library.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class InvoiceAdapter extends BaseAdapter{
        /**
         * Rows in display order; getCount and getView index this list directly, so positions are
         * list indices.
         */
        ArrayList<HashMap<String, String>> data;
        Context context;
        ImageLoader imageLoader;
        LayoutInflater inflater;
        /**
         * Holds the map of the most recently bound row and is reassigned on every getView call.
         */
        HashMap<String, String> resultp = new HashMap<String, String>();
        
        SharedPreferences sharedpreferences;
    	public static final String MyPREFERENCES = "MyPrefs";
        int textSize;
        
        public InvoiceAdapter(Context context,
                ArrayList<HashMap<String, String>> arraylist) {
        	sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Text size read from the shared preferences, 14 when unset; it is applied to both row
            // labels in getView.
            textSize = sharedpreferences.getInt("TextSize", 14);
        	this.context = context;
			data = arraylist;
			imageLoader = new ImageLoader(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row's map, so callers that need the row data
			// must read the list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			 inflater = (LayoutInflater) context
		              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 // Only a null convertView is inflated; a recycled row keeps its old texts and colors
			 // until the code below overwrites them.
			 if (convertView == null) {
	                vi = inflater.inflate(R.layout.activity_invoice, parent,
	                        false);
	            }
	            
			  resultp = data.get(position);   
			    TextView intxt = (TextView) vi.findViewById(R.id.in_text);
			    TextView duedate = (TextView) vi.findViewById(R.id.duein_date);
			    Button btn_due = (Button) vi.findViewById(R.id.btn_due);
			    intxt.setTextSize(textSize);
	            duedate.setTextSize(textSize);
	            
	            intxt.setText(resultp.get("custom_invoice_number"));
	            duedate.setText(resultp.get("duedate"));
	            
	            String status=resultp.get("status");
	            String xDate=resultp.get("duedate");
	            String payDate=resultp.get("invoice_sent_date");
	          
	            // Due and sent dates arrive as yyyy-MM-dd; the second format rewrites the sent
	            // date as MM-dd-yyyy for the paid label.
	            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
	            SimpleDateFormat myFormat1 = new SimpleDateFormat("MM-dd-yyyy");
	            String paydate = null;
	            
	            Date today = new Date();	          
				 
				try {
					Date date2 = myFormat.parse(xDate);
					// Positive when the due date is already behind now, negative when it is still
					// ahead.
					long diff = today.getTime() - date2.getTime();						

					// whole days between today and the due date
					long xDays = diff / (1000 * 60 * 60 * 24);
					
					// Only the size is kept, so one count serves both the 'Due In' and 'Past Due'
					// labels; for example, a due date 36 hours ahead gives -129600000 ms, integer
					// division truncates that to -1, and it is flipped to 1.
					if (xDays < 0) {

						xDays *= -1;
						
					}
					
					// The sent date is parsed before the status test, so when it does not parse
					// the catch below skips the label and button styling for every status, not
					// just for paid rows.
					paydate = myFormat1.format(myFormat.parse(payDate)); 								
					
					System.out.println("Difference in Days: "+xDays);
					String xDays1 = String.valueOf(xDays);
					
		           // Status codes are compared as strings: 2 due, 3 past due, 4 paid and 5
		           // processing, and any other value falls through to the last branch.
		           if(status.equals("2")){	
		        	   duedate.setText("Due In "+xDays1+" days");
		        	   btn_due.setBackgroundColor(Color.parseColor("#85ba3b"));
		        	   btn_due.setTextColor(Color.WHITE);
		        	   btn_due.setText("DUE");}
	    	   
		          else if(status.equals("3")){
	    		   duedate.setText("Past Due "+xDays1+" days");
	    		   btn_due.setBackgroundColor(Color.parseColor("#ad3232"));
	    		   btn_due.setText("LATE");
	    		   btn_due.setTextColor(Color.BLACK);}
	    		
		          else if(status.equals("4")){
	        	   duedate.setText("Paid "+paydate);
	    		   btn_due.setBackgroundColor(Color.parseColor("#ebebeb"));
	    		   btn_due.setText("PAID");
	    		   btn_due.setTextColor(Color.BLACK);}
	    		
		          else if(status.equals("5")){
			    	   duedate.setText("Processing");
			    	   btn_due.setBackgroundColor(Color.parseColor("#FED401"));
			    	   btn_due.setText("PROCESSING");
			    	   btn_due.setTextColor(Color.BLACK);}
		          
		          else {
	    		   duedate.setText(xDate);
	    		   // a recycled row must not keep another invoice's label: back to the layout's look
	    		   btn_due.setBackgroundColor(Color.parseColor("#85ba3b"));
	    		   btn_due.setTextColor(Color.WHITE);
	    		   btn_due.setText("DUE");}
				
				}catch (ParseException e1) {
				}
	          
	           return vi;
        	
		}

     }
