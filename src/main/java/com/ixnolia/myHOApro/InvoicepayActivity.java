/*
 * Shows one invoice passed in through Intent extras and lets the user pay it on a web page.
 * onCreate copies the extras into fields and turns the issue and due dates from yyyy-MM-dd into
 * short month text. It also styles the buttons from the status code and starts PayPal setup on a
 * background thread. Tapping pay asks for confirmation, then posts status 5 to the server and
 * opens the payment URL in a browser. A PayPal result of RESULT_OK posts status 4 after a
 * one-second delay and returns to the invoice list.
 */
package com.ixnolia.myHOApro;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixnolia.library.R;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalInvoiceData;
import com.paypal.android.MEP.PayPalInvoiceItem;
import com.paypal.android.MEP.PayPalPayment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class InvoicepayActivity extends Activity implements View.OnClickListener {

	ImageView img_back;
	Button btn_pay,btn_due;
	String ddate,sdate;
	/**
	 * Filled from the launching Intent's extras in onCreate; later steps read these fields instead
	 * of going back to the Intent.
	 */
	String pay_url, receiverid, pname, total, address, invoiceno, issuedate, duedate, userid, description, status, invoiceid;
	/**
	 * Scratch fields for date parts, used first by the issue-date conversion and then overwritten
	 * by the due-date conversion.
	 */
	String day, month, year;

	SharedPreferences sharedpreferences;
	public static final String MyPREFERENCES = "MyPrefs";
	int textSize;
	
	/**
	 * Passed to PayPal.initWithAppID together with appID when the library is set up.
	 */
	private static final int server = 1;
	public static final String build = "10.12.09.8053";
	private static final String appID = "YOUR_PAYPAL_APP_ID";
	/**
	 * Request code matched in onActivityResult; results carrying any other code are ignored.
	 */
	private static final int request = 1;
	String currency;
	public static String resultTitle;
    public static String resultInfo;
    public static String resultExtra;
    protected static final int INITIALIZE_SUCCESS = 0;
	protected static final int INITIALIZE_FAILURE = 1;
	int monthNum;
	/**
	 * Kept so that onDestroy can unregister the same receiver that onCreate registered.
	 */
	private BroadcastReceiver logoutReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currency="USD";
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.invoice_view);
		
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.package.ACTION_LOGOUT");
        // While registered, a logout broadcast finishes this screen; the matching unregister call
        // is in onDestroy.
        registerReceiver(logoutReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                finish();
            }
        }, filter);
		
		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		textSize = sharedpreferences.getInt("TextSize", 14);
		
		Intent intent = getIntent();
		// The page opened in a browser once the user confirms payment.
		pay_url = intent.getStringExtra("payment_url");
		issuedate = intent.getStringExtra("invoice_sent_date");
		duedate = intent.getStringExtra("duedate");
		total = intent.getStringExtra("total");
		pname = intent.getStringExtra("pname");
		receiverid = intent.getStringExtra("inv_paypalid");
		address = intent.getStringExtra("company_address");
		userid = intent.getStringExtra("user_id");
		description = intent.getStringExtra("item_description");
		invoiceno = intent.getStringExtra("custom_invoice_number");
		status = intent.getStringExtra("status");
		// Sent with both status posts, the one for processing and the one for paid.
		invoiceid = intent.getStringExtra("invoice_id");
		
		TextView issuedate1 = (TextView) findViewById(R.id.txt_issue_date);
		TextView duedate1 = (TextView) findViewById(R.id.txt_due_date);
		TextView address1 = (TextView) findViewById(R.id.txt_addr1);
		TextView descrip = (TextView) findViewById(R.id.txt_description);
		TextView price = (TextView) findViewById(R.id.txt_price);
		
		Log.v("Invoice Total:", "empty" + total);
		// The price view is filled only for a non-empty total; otherwise it keeps the text from
		// the layout.
		if (!total.equals(""))
		{
			price.setText("$"+total);
		}
		
		issuedate1.setTextSize(textSize);
		duedate1.setTextSize(textSize);
		address1.setTextSize(textSize);
		descrip.setTextSize(textSize);
		TextView txttitle = (TextView) findViewById(R.id.txt_title);
		
		txttitle.setText(invoiceno);
		
		// The loop body takes three tokens per pass, so a yyyy-MM-dd string gives exactly one
		// pass; a string without three dash-separated parts makes nextToken throw.
		final StringTokenizer token = new StringTokenizer(issuedate, "-");
    	
        while (token.hasMoreElements())
        {
        	 year = token.nextToken();
        	 month = token.nextToken();
        	 day = token.nextToken();
        }
        
       // Leading zeros are accepted, so the month token 03 becomes 3 and yields "Mar " + day + ",
       // " + year; a value outside 1 to 12 matches no branch and sdate is left unset.
       monthNum= Integer.parseInt(month);
     
        if (monthNum == 1)
		{
			sdate = "Jan "+day+", "+year;
			
		}else if (monthNum == 2)
		{
			sdate = "Feb "+day+", "+year;
		}
        else if (monthNum == 3)
		{
			sdate = "Mar "+day+", "+year;
		}
        else if (monthNum == 4)
		{
			sdate = "Apr "+day+", "+year;
		}
        else if (monthNum == 5)
		{
			sdate = "May "+day+","+year;
		}
        else if (monthNum == 6)
		{
			sdate = "Jun "+day+" , "+year;
		}
        else if (monthNum == 7)
		{
			sdate = "Jul "+day+","+year;
		}
        else if (monthNum == 8)
		{
			sdate = "Aug "+day+", "+year;
		}
        else if (monthNum == 9)
		{
			sdate = "Sep "+day+", "+year;
		}
        else if (monthNum == 10)
		{
			sdate = "Oct "+day+", "+year;
		}
        else if (monthNum == 11)
		{
			sdate = "Nov "+day+", "+year;
		}
        
        else if (monthNum == 12)
		{
			sdate = "Dec "+day+", "+year;
		}
        
        
      //################################ end ISSUE DATE ###########################//
        
        final StringTokenizer token1 = new StringTokenizer(duedate, "-");
    	
        // Reuses year, month and day, overwriting the issue-date parts; this works only because
        // sdate is already built above, and moving this block earlier would mix the two dates.
        while (token1.hasMoreElements())
        {
        	 year = token1.nextToken();
        	 month = token1.nextToken();
        	 day = token1.nextToken();
        }
        
        monthNum= Integer.parseInt(month);
        
        if (monthNum == 1)
		{
			ddate = "Jan "+day+", "+year;
			
		}else if (monthNum == 2)
		{
			ddate = "Feb "+day+", "+year;
		}
        else if (monthNum == 3)
		{
			ddate = "Mar "+day+", "+year;
		}
        else if (monthNum == 4)
		{
			ddate = "Apr "+day+", "+year;
		}
        else if (monthNum == 5)
		{
			ddate = "May "+day+", "+year;
		}
        else if (monthNum == 6)
		{
			ddate = "Jun "+day+", "+year;
		}
        else if (monthNum == 7)
		{
			ddate = "Jul "+day+", "+year;
		}
        else if (monthNum == 8)
		{
			ddate = "Aug "+day+", "+year;
		}
        else if (monthNum == 9)
		{
			ddate = "Sep "+day+", "+year;
		}
        else if (monthNum == 10)
		{
			ddate = "Oct "+day+", "+year;
		}
        else if (monthNum == 11)
		{
			ddate = "Nov "+day+", "+year;
		}
        else if (monthNum == 12)
		{
			ddate = "Dec "+day+", "+year;
		}
        
		// Both formatted dates are shown only after both conversions have finished.
		duedate1.setText(ddate);
		issuedate1.setText(sdate);
		address1.setText(address);
		descrip.setText(description);
		// ====== code for initialization of view
		img_back = (ImageView) findViewById(R.id.img_back);
		btn_pay = (Button) findViewById(R.id.btn_invoice);
		btn_due = (Button) findViewById(R.id.btn_due);
		
		img_back.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		
		// PayPal setup runs off the main thread so onCreate does not wait for it.
		final Thread thread = new Thread() {
			@Override
			public void run() {
				initLibrary();
			}
		};
		thread.start();

		// Status 3 only relabels the due badge, while 4 and 5 also hide the pay button; any other
		// code leaves both buttons as the layout defines them.
		if(status.equals("3"))
		{
			btn_due.setBackgroundColor(Color.parseColor("#ad3232"));
			btn_due.setText("LATE");
		}else if(status.equals("4"))
		{
			btn_due.setBackgroundColor(Color.parseColor("#ebebeb"));
			btn_due.setText("PAID");
			btn_due.setTextColor(Color.BLACK);
			btn_pay.setBackgroundColor(Color.parseColor("#ebebeb"));
			btn_pay.setTextColor(Color.BLACK);
			btn_pay.setVisibility(View.GONE);
		}else if(status.equals("5"))
		{
			btn_due.setBackgroundColor(Color.parseColor("#FED401"));
			btn_due.setText("PROCESSING");
			btn_due.setTextColor(Color.BLACK);
			btn_pay.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onClick(View v) {
		// The back arrow closes this screen and opens the invoice list as a new activity.
		if (v.getId() == R.id.img_back) {
			Intent intent = new Intent(InvoicepayActivity.this,
					InvoiceActivity.class);
			finish();
			startActivity(intent);
		} else if (v.getId() == R.id.btn_invoice) {
			
			final Dialog dialog = new Dialog(InvoicepayActivity.this);
        	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	LayoutInflater inflater = (LayoutInflater) 
        			getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	View layout = inflater.inflate(R.layout.invoice_alert_dialog,
        			null, false);
        	// Only the two buttons close the dialog, because tapping outside it is disabled.
        	dialog.setCanceledOnTouchOutside(false);
        	dialog.setContentView(layout);
        	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        	TextView dialogTextView = (TextView) 
        			dialog.findViewById(R.id.txt_dialog_message);

        	dialogTextView.setText("By tapping the 'Pay Invoice' button, your status will be changed to 'Processing'.  Once payment has been verified by Management, your status will be changed to 'Paid'.");
        	
        	Button Ok = (Button) dialog.findViewById(R.id.btn_open_browser);
        	Button Cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        	// Confirming closes the dialog, starts the status-5 post in the background and opens
        	// the payment URL at once; the browser launch does not wait for the server's reply.
        	Ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					new InvoiceStatusProcessing().execute();
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pay_url)));
				}});
        	// Cancel only closes the dialog; no status is sent and no page is opened.
        	Cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}});
			
        	dialog.show();
		}
	}
	
	// paypal code
	private void initLibrary() {
		PayPal pp = PayPal.getInstance();

		// If the library is already initialized, then we don't need to
		// initialize it again.
		if (pp == null) {
			// Uses this activity as context with the app ID and server constants above; the
			// settings that follow are applied only to a newly created instance.
			pp = PayPal.initWithAppID(this, appID, server);
			pp.setLanguage("en_US");
			pp.setFeesPayer(0);
			pp.setShippingEnabled(true);
			pp.setDynamicAmountCalculationEnabled(false);
		}
	}
	
	/**
	 * Builds a payment for the whole invoice as one item of quantity 1, using total as subtotal,
	 * unit price and total price, paid to receiverid and tagged with the user ID as custom ID. new
	 * BigDecimal throws NumberFormatException when total is not a plain decimal number.
	 */
	private PayPalPayment exampleSimplePayment() {

		PayPalPayment payment = new PayPalPayment();
		payment.setCurrencyType(currency);
		Log.v("Total", total);
		payment.setRecipient(receiverid);
		BigDecimal t = new BigDecimal(total);
		payment.setSubtotal(t);
		payment.setPaymentType(0);
		PayPalInvoiceData invoice = new PayPalInvoiceData();

		PayPalInvoiceItem invoiceItem = new PayPalInvoiceItem();

		invoiceItem.setName(pname);
		invoiceItem.setID("87239");
		invoiceItem.setTotalPrice(t);
		invoiceItem.setUnitPrice(t);
		invoiceItem.setQuantity(1);

		invoice.getInvoiceItems().add(invoiceItem);
		payment.setInvoiceData(invoice);
		payment.setMerchantName("The Gift Store");
		payment.setDescription(description);
		payment.setCustomID(userid);
		payment.setIpnUrl("http://www.exampleapp.com/ipn");
		payment.setMemo("Hi! I'm making a memo for a simple payment.");
		System.out.println("Payment :"+payment);
		return payment;
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK starts the paid update; a cancel shows a toast and
		// other result codes do nothing.
		switch (requestCode) {
		case request:
			// PayPalActivity has returned. Check the result code.
			switch (resultCode) {
			case Activity.RESULT_OK:
				new UpdateStatus().execute();
				System.out.println("Invoice No"+invoiceid);
				break;
			case Activity.RESULT_CANCELED:
				Toast.makeText(getApplicationContext(), "Transaction Cancelled",
						10).show();
				break;
			}
			break;
		}
	}
	
	/*-------------Back Press Function--------------*/
	@Override
	public void onBackPressed() {
		
		// Closes this screen without opening the invoice list, unlike the back arrow.
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(logoutReceiver);
		super.onDestroy();
	}
	
	/**
	 * Concatenates all lines with their line breaks removed; on an IOException it prints the trace
	 * and returns whatever was read so far.
	 */
	private StringBuilder inputStreamToString(InputStream is) {
		String rLine = "";
		StringBuilder answer = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));

		try {
			while ((rLine = rd.readLine()) != null) {
				answer.append(rLine);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return answer;
	}
   

	/**
	 * Posts the invoice ID, inv_status 5 and inv_action change_status as a URL-encoded form on a
	 * background thread. The reply is only logged, and any exception is printed and swallowed, so
	 * the caller never learns the outcome.
	 */
	public class InvoiceStatusProcessing extends AsyncTask<Void, Void, Void> {
    	ProgressDialog dialog;
    	
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... unused) {
       	 HttpClient httpClient = new DefaultHttpClient();
			// The endpoint is the base_url string resource plus a fixed path, the same URL that
			// UpdateStatus posts to.
			HttpPost httpPost = new HttpPost(getResources().getString(R.string.base_url)+"webservice/registration/invoices.php");          
       	 try {
             // Add your data
       		 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
       		
			nameValuePairs.add(new BasicNameValuePair("invoiceid", invoiceid));
			nameValuePairs.add(new BasicNameValuePair("inv_status", "5"));
			nameValuePairs.add(new BasicNameValuePair("inv_action", "change_status"));
			
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		                        
             // Execute HTTP Post Request
             HttpResponse response = httpClient.execute(httpPost);
             // The reply is flattened to a single line before it is logged.
             String ServerResponse = inputStreamToString(response.getEntity().getContent()).toString();             
             Log.w("response", ServerResponse);
             
             if(ServerResponse==null)
	  			{
	  				Toast.makeText(getApplicationContext(), "Network Unavaibale", Toast.LENGTH_SHORT).show();
				}
         } catch (Exception e) {
        	 e.printStackTrace();           
         } 
            return null;
        }
            
        @Override
        protected void onPostExecute(Void unused) {
        }
    }
	
	/**
	 * Marks the invoice paid after PayPal reports success. It waits one second off the main
	 * thread, then onPostExecute posts inv_status 4 with the invoice ID. The progress dialog shown
	 * in onPreExecute is dismissed in both the success and the failure callback.
	 */
	private class UpdateStatus extends AsyncTask<String, Void, String> {

		private ProgressDialog Dialog = new ProgressDialog(
				InvoicepayActivity.this);

		protected String doInBackground(final String... args) {
			// The loop runs once, so the delay is one second; an interrupt only prints the trace
			// and ends the wait early.
			for (int i = 0; i < 1; i++) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		protected void onPostExecute(String result) {

			// Started from onPostExecute on the main thread; the client sends the request
			// asynchronously and reports back through the handler.
			AsyncHttpClient client1 = new AsyncHttpClient();

			RequestParams params1 = new RequestParams();

			params1.put("inv_status", "4");
			params1.put("invoiceid", invoiceid);

			client1.post(getResources().getString(R.string.base_url)+"webservice/registration/invoices.php", params1,
					new AsyncHttpResponseHandler() {
						@Override
						public final void onSuccess(String res) {
							Dialog.dismiss();

							// The server's raw reply text is shown as the toast, then this screen
							// is replaced by the invoice list.
							Toast.makeText(getApplicationContext(), res, Toast.LENGTH_LONG).show();
							Intent intent = new Intent(InvoicepayActivity.this,
									InvoiceActivity.class);
							finish();
							startActivity(intent);

						}

						@Override
						public void onFailure(Throwable arg0, String res) {
							Dialog.dismiss();
							// On failure the user stays on this screen and the invoice status is
							// not changed by this call.
							Toast.makeText(getApplicationContext(), "Not Inserted",
									Toast.LENGTH_SHORT).show();
						}
					});

		}

		@Override
		protected void onPreExecute() {

			Dialog.setMessage("Please wait..");
			Dialog.show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
}
