/*
 * Shows one deal passed in through the launching Intent, works out its discounted price, and lets
 * the user pay that price through the PayPal library. onCreate starts loadSingleDirecView, which
 * copies the Intent extras into fields and sets res, and its onPostExecute fills the views on the
 * UI thread. A separate thread sets up the PayPal library once per process. The order button
 * builds a one-item payment from res, dname and ddiscribtion and starts checkout for result. A
 * logout broadcast finishes the activity, and onDestroy unregisters that receiver.
 */
package com.ixnolia.myHOApro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnolia.library.R;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalInvoiceData;
import com.paypal.android.MEP.PayPalInvoiceItem;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;

public class DealFinalActivity extends Activity {

	protected static final int INITIALIZE_SUCCESS = 0;
	protected static final int INITIALIZE_FAILURE = 1;

	String sadd, city, state, country, zip;
	String dname,
	dusername,
	ddiscribtion,
	deal_valid, dpublish,price,discount,
	deal_image, deal_uimage,payid, sname, datefin, pricefin, address;

	/**
	 * Amount charged at checkout; it stays 0.0 until the loader sets it, and keeps the full price
	 * if the discount cannot be parsed.
	 */
	double res;
	public static final String build = "10.12.09.8053";
	private static final String appID = "APP-XXXXXXXXXXXXXXXXX";	// PayPal App id
	private final static int server = 1; 		// PayPal environment

	/**
	 * Request code for checkout; onActivityResult only acts on results that carry this code.
	 */
	private final static int request = 1; // Request for startActivityForResult()

	/**
	 * A result object for data from the various library Activities that can be started.
	 */
	public static String resultTitle;
	public static String resultInfo;
	public static String resultExtra;
	public static String currency = "USD";

	// SharedPreferences
	SharedPreferences sharedpreferences;

	// TextSize
	int textSize;



	/**
	 * Preferences file that holds the user's chosen "TextSize".
	 */
	public static final String MyPREFERENCES = "MyPrefs";
	/**
	 * These constants are the Intent extra keys the loader reads the deal fields from.
	 */
	public static final String TAG_CATEGORIES = "name";
	public static final String TAG_DESCRIBTION = "descr";
	public static final String TAG_PUBLISH = "publish_end";
	public static final String TAG_CREATORNAME = "dealscreatedby";
	public static final String TAG_DIMAGE = "img";
	public static final String TAG_CRIMAGE = "avatar";
	public static final String TAG_ID = "id";
	public static final String TAG_STORENAME = "store_name";
	public static final String TAG_ADDRS = "store_address";
	public static final String TAG_CITY = "store_city";
	public static final String TAG_STATE = "store_state";
	public static final String TAG_COUNTRY = "store_country";
	public static final String TAG_ZIP = "store_zip";
	public static final String TAG_VALID = "valid_city";
	public static final String TAG_PRICE = "price";
	public static final String TAG_PAYID = "payid";
	public static final String TAG_DISCOUNT = "discount";


	ImageLoader imageLoader;

	ImageView userImage, dealImage;
	TextView txt_pricefin;
	Button btn_order;
	ProgressDialog mProgressDialog;
	TimeValidationLocaldeals timvalidation;

	private ImageView back;
	private BroadcastReceiver logoutReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.package.ACTION_LOGOUT");
		// Registered before setContentView; any broadcast with the logout action finishes this
		// screen.
		registerReceiver(logoutReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d("onReceive", "Logout in progress");
				DealFinalActivity.this.finish();
			}
		}, filter);
		setContentView(R.layout.activity_dealsearch_final);

		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		// Falls back to 19 when no size has been saved; it is applied to the price caption and
		// description.
		textSize = sharedpreferences.getInt("TextSize", 19);
		timvalidation = new TimeValidationLocaldeals();

		new loadSingleDirecView().execute();


		back=(ImageView)findViewById(R.id.img_back);

		// Finishes this screen before opening LocalDealsSingle, so this screen is not left on the
		// back stack.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DealFinalActivity.this,LocalDealsSingle.class);

				finish();
				startActivity(intent);
			}
		});

		btn_order = (Button)findViewById(R.id.btn_order);

		btn_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The subtotal is whatever res holds at the moment of the tap.
				PayPalPayment thingToBuy = exampleSimplePayment();
				Intent checkoutIntent = PayPal.getInstance().checkout(thingToBuy, DealFinalActivity.this, new ResultDelegate());
				System.out.println("Checkoutintent	"+checkoutIntent);

				startActivityForResult(checkoutIntent, request);

			}
		});

		// Start up library
		new Thread() {
			@Override
			public void run() {
				initLibrary();
			}
		}.start();	
	}
	//Initialize PayPal Library
	private void initLibrary() {
		// Initializes only when no instance exists yet, so later visits to this screen reuse the
		// same library setup.
		if (PayPal.getInstance() == null) 
		{ 
			//Initialize the library.
			PayPal pp = PayPal.initWithAppID(this, appID, server); 

			//Set our language and pay fees.
			pp.setLanguage("en_US"); 
			pp.setFeesPayer(0);
			pp.setShippingEnabled(true);
			pp.setDynamicAmountCalculationEnabled(false);
		} 

	}



	//create a call of payment
	private PayPalPayment exampleSimplePayment()
	{
		PayPalPayment payment = new PayPalPayment();

		//Currency type
		payment.setCurrencyType(currency);

		//Recipient
		payment.setRecipient("payments@merchant.example");

		//Payment price
		payment.setSubtotal(new BigDecimal(res));

		//payment type
		payment.setPaymentType(0); 

		//Invoice details
		PayPalInvoiceData invoice = new PayPalInvoiceData();

		//Items details
		PayPalInvoiceItem item1 = new PayPalInvoiceItem();
		// Single invoice item at quantity 1, so its unit and total price both equal res.
		item1.setName(dname);
		item1.setID("87239");
		item1.setTotalPrice(new BigDecimal(res));
		item1.setUnitPrice(new BigDecimal(res));
		item1.setQuantity(1);

		//add items in invoice
		invoice.getInvoiceItems().add(item1);

		//Payment data
		payment.setInvoiceData(invoice);
		payment.setMerchantName("The Gift Store"); 
		payment.setDescription(ddiscribtion);
		payment.setCustomID("768");
		payment.setIpnUrl("http://www.exampleapp.com/ipn");
		payment.setMemo("Hi! I'm making a memo for a simple payment.");
		System.out.println("Payment	:"+payment);
		return payment;
	}

	@Override
	public void onBackPressed()
	{
		// Finishing here keeps the deal off the back stack after the user leaves it.
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Balances the registration in onCreate so the receiver does not leak after the activity
		// is gone.
		unregisterReceiver(logoutReceiver);
		super.onDestroy();
	}
	// Hides the soft keyboard when a touch ends outside the focused EditText
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		View v = getCurrentFocus();
		// The event is dispatched first, so child views still get every touch before the keyboard
		// check.
		boolean ret = super.dispatchTouchEvent(ev);


		if (v instanceof EditText) 
		{
			// Focus is read again after dispatch, because the touch may have moved it.
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Converts raw screen coordinates into the view's parent coordinates: with left 20,
			// screen x 50 and raw x 60, x is 60 + 20 - 50 = 30, which is inside the view.
			float x = ev.getRawX() + w.getLeft() - scrcoords[0];
			float y = ev.getRawY() + w.getTop() - scrcoords[1];


			// The keyboard is hidden only when the finger lifts outside the focused field, so taps
			// inside it keep typing.
			if (ev.getAction() == MotionEvent.ACTION_UP && 
					(x < w.getLeft() || x >= w.getRight() || y < w.getTop()|| y > w.getBottom()) ) 
			{ 
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
			}

		}
		return ret;
	}

	//Method to get Result
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) { 
		// A checkout that returns with a result code other than OK or CANCELED does nothing.
		switch (requestCode) 
		{ 
		case request: 
			switch (resultCode) { 
			case Activity.RESULT_OK: 
				System.out.println("Completed");
				break; 
			case Activity.RESULT_CANCELED: 
				Toast.makeText(getApplicationContext(), "Transaction Cancelled", 10).show();
				break; 
			} 
			break; 
		} 
	} 

	/**
	 * Reads the deal from the Intent and works out res in the background, then fills the views and
	 * dismisses the dialog in onPostExecute.
	 */
	public class loadSingleDirecView extends AsyncTask<Void,Void, Void> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(DealFinalActivity.this);
			// Set progressdialog message
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog

			mProgressDialog.show();	
		}


		@Override
		protected Void doInBackground(Void... arg0) {
			dpublish = null;

			try {
				// get data via the key
				Intent intent = getIntent();



				// An extra that is missing leaves its field null.
				dname = intent.getStringExtra(TAG_CATEGORIES);
				ddiscribtion = intent.getStringExtra(TAG_DESCRIBTION);
				dpublish = intent.getStringExtra(TAG_PUBLISH);
				deal_valid = intent.getStringExtra(TAG_VALID);
				dusername = intent.getStringExtra(TAG_CREATORNAME);
				deal_image = intent.getStringExtra(TAG_DIMAGE);
				deal_uimage = intent.getStringExtra(TAG_CRIMAGE);
				price = intent.getStringExtra(TAG_PRICE);
				payid = intent.getStringExtra(TAG_PAYID);
				discount = intent.getStringExtra(TAG_DISCOUNT);
				zip = intent.getStringExtra(TAG_ZIP);
				sname = intent.getStringExtra(TAG_STORENAME);
				sadd = intent.getStringExtra(TAG_ADDRS);
				city = intent.getStringExtra(TAG_CITY);
				state = intent.getStringExtra(TAG_STATE);
				country = intent.getStringExtra(TAG_COUNTRY);
				// Built from city, state and country only; the store's street address and zip are
				// read but not shown.
				address = city+" "+state+", "+country;

				// A price may have cents; a missing or unreadable discount leaves the full price.
				double resultPrice =  Double.parseDouble(price);
				res = resultPrice;
				float resultdis =  Float.parseFloat(discount);  

				// A price of "40" and a discount of "25" give 40 - (25 * 40) / 100 = 30, shown as
				// $30.00.
				res = resultPrice -((resultdis*resultPrice)/100);
				System.out.println("Result"+res);
			} catch (Exception e) {
			}
			return null;

		}
		@Override
		protected void onPostExecute(Void result) {

			((TextView) findViewById(R.id.txt_title)).setText(dname.toUpperCase());

			TextView txt_price = (TextView) findViewById(R.id.txt_price);	
			TextView txt_pricetxt = (TextView) findViewById(R.id.txt_pricetxt);	
			TextView txt_add = (TextView) findViewById(R.id.txt_add);
			txt_pricefin = (TextView) findViewById(R.id.txt_totalamt);
			TextView txt_total = (TextView) findViewById(R.id.txt_txttotal);

			String s = String.format("%.2f", res);
			System.out.println("Discount"+s);

			txt_pricefin.setText("$"+s);

			txt_pricetxt.setTextSize(textSize);

			// The original price is parsed again here, and shown with two decimals and struck
			// through beside the discounted total.
			String formattedDouble = String.format("%.2f",Double.parseDouble(price));

			txt_price.setText("$"+formattedDouble);
			txt_price.setPaintFlags(txt_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			TextView txt_dis = (TextView) findViewById(R.id.txt_desc_id);

			txt_dis.setText(ddiscribtion);
			txt_dis.setTextSize(textSize);

			txt_add.setText(address);

			imageLoader = new ImageLoader(getApplicationContext());
			ImageView image_avatar = (ImageView) findViewById(R.id.img_home);

			imageLoader = new ImageLoader(getApplicationContext());
			// Only the deal image is loaded, into the img_home view; the creator avatar URL is
			// read but not displayed.
			imageLoader.DisplayImage(deal_image, image_avatar);


			// Dismissed last, after all views are filled.
			mProgressDialog.dismiss();


		}
	}


}
