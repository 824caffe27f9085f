/*
 * Finds an existing member by mobile number or membership number, fills the form with that
 * member's record from the server, and posts a renewal request. onCreate loads the state list
 * through GetState, and the search button runs getMemberInfo, which stores the record's dates,
 * status and ids in fields of the activity. The submit button runs checkValidation, which reads
 * those fields and the form and checks the mobile number, PIN, email, active status and expiry
 * window through checkExpiration; only after that passes, and a state is picked, does it start
 * SubmitThroughWeb. Each network task runs its HTTP POST off the main thread and hands results
 * back through runOnUiThread.
 */
package com.brimeria.aapkasadasya;

import static com.brimeria.aapkasadasya.CommonUtilities.MEMBER_URL;
import static com.brimeria.aapkasadasya.CommonUtilities.TAG;
import static com.brimeria.aapkasadasya.CommonUtilities.URL;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RenewActiveMemberActivity extends Activity{
	TextView sub_fee1,et_firstname;
	Button submitButton,searchButton;
	TextView membership_no;
	EditText amount,voter_id,h_no,pin;
	EditText chk_no,et,bank;
	/**
	 * Parallel to the state spinner's entries: index i holds the server id of the state shown at
	 * position i, filled by GetState.
	 */
	String[] state_ids;
	/**
	 * Parallel to the district names returned for the current state, filled by GetDistrict.
	 */
	String[] dist_ids;
	SharedPreferences sharedpreferences;
	/**
	 * Read from shared preferences and sent as member[user_id] on submit.
	 */
	int id_user;
	Spinner state;
	/**
	 * Copied from the fetched record's active_member value; checkValidation refuses the renewal
	 * while it is 0.
	 */
	int member_status;
	String[] dist_list;
	private final String MyPREFERENCES = "AAPSADASYA" ;
	/**
	 * "0" is the value checkValidation treats as no state; replaced by the spinner's selected id
	 * or the fetched record's state.
	 */
	String selected_state="0";
	String selected_dist="0";
	private SQLiteDatabase sampleDB;
	 private static final String SAMPLE_DB_NAME = "aks.sqlite";
	 /**
	  * Server id of the membership record from the last lookup, sent as payment[id_membership].
	  */
	 int id_membership;
	 TextView validity;
	 String membership_fee;
	ConnectionDetector cd;
	EditText email,mobile,city,district_text,district_txt,assembly;
	TextView dob;
	private SimpleDateFormat dateFormatter;
	String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+.[a-z]+";
	/**
	 * Holds the tag of the checked gender radio button, or the record's gender after a lookup;
	 * checkValidation rejects only an empty value.
	 */
	String gender = "M";
	RadioGroup radiogender;
	RadioButton radiomale,radiofemale,radioother;
	String add_date="";
	String active_member = "";
	/**
	 * validate_date and current_date come from the record's validate_date and cur_date and must
	 * parse as "dd/MM/yyyy HH:mm:ss" for checkExpiration.
	 */
	String validate_date="";
	String current_date = "";
	
	RadioGroup radio_serach;
	/**
	 * Tag of the checked search radio button; the search code acts only on "mobile" or
	 * "membershipno".
	 */
	String search_value = "mobile";
	RadioButton srch_membershipno,srch_phoneno;
	EditText search_field;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renew_active_member_layout);

		cd = new ConnectionDetector(this);
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(Html.fromHtml("<font color='#FFFFFF'> Renew Membership </font>"));

		// When a key is missing, id_user and membership_fee keep the value the field already
		// holds.
		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		id_user = sharedpreferences.getInt("id_user", id_user);
		membership_fee = sharedpreferences.getString("membership_fee", membership_fee);

		submitButton=(Button) findViewById(R.id.button1);
		searchButton = (Button) findViewById(R.id.searchButton);
		et_firstname = (TextView) findViewById(R.id.et_firstname);

		dob = (TextView) findViewById(R.id.dob);

		membership_no = (TextView) findViewById(R.id.membership_no);
		mobile = (EditText) findViewById(R.id.mobile);
		email = (EditText) findViewById(R.id.email);
		state = (Spinner) findViewById(R.id.state);
		district_txt = (EditText) findViewById(R.id.dis_txt);
		city = (EditText) findViewById(R.id.city);
		assembly = (EditText) findViewById(R.id.assembly);
		voter_id = (EditText) findViewById(R.id.voter_id);
		pin = (EditText) findViewById(R.id.pin);
		sub_fee1 = (TextView) findViewById(R.id.sub_fee1);
		validity = (TextView) findViewById(R.id.validity);
		h_no = (EditText) findViewById(R.id.h_no);

		radiogender = (RadioGroup) findViewById(R.id.radiogender); 
		radiomale = (RadioButton) findViewById(R.id.radiomale);
		radiofemale = (RadioButton) findViewById(R.id.radiofemale);
		radioother = (RadioButton) findViewById(R.id.radioother);
		radio_serach = (RadioGroup) findViewById(R.id.radio_serach); 
		search_field = (EditText) findViewById(R.id.search_field);

		// Keeps search_value in step with the checked button through its tag, so each button's tag
		// must be one of the two strings the search code tests.
		radio_serach.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton radioButton = (RadioButton) findViewById(checkedId);

				search_value = radioButton.getTag().toString();

			}
		});

		radiogender.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// find the radiobutton by returned id
				RadioButton radioButton = (RadioButton) findViewById(checkedId);

				gender = radioButton.getTag().toString();

			}
		});

		// The fee label is shown only when a fee string was stored.
		if(membership_fee.length()!=0){
			sub_fee1.setVisibility(View.VISIBLE);
			sub_fee1.setText(Html.fromHtml("&nbsp;<font color='red'>*</font> MemberShip Fee Rs. " +membership_fee));          
		}
		else{
			sub_fee1.setVisibility(View.GONE);   
		}


		dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

		searchButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(cd.isConnectingToInternet()){

					if(search_value.equals("mobile")){

						if(search_field.getText().toString().length()>0){

							// Length 10 plus the inclusive range 1000000000 to 9999999999 require
							// ten digits with a nonzero first digit; "0987654321" has length 10,
							// but its value 987654321 is below the lower bound, so it is rejected.
							if(search_field.getText().toString().length()==10){

								BigInteger b = new BigInteger(search_field.getText().toString());
								BigInteger b1 = new BigInteger("1000000000");
								BigInteger b2 = new BigInteger("9999999999");
								int i = b.compareTo(b1);
								int j = b.compareTo(b2);

								if((i==1|| i==0) && (j==-1 || j==0)){

									// Clears everything a previous lookup filled before the new
									// lookup starts, so a failed lookup cannot leave another
									// member's data on the form; selected_state and selected_dist
									// become empty rather than "0".
									mobile.setText("");
									et_firstname.setText("");
									email.setText("");
									dob.setText("");
									selected_state="";
									selected_dist="";
									city.setText("");
									pin.setText("");
									add_date="";
									active_member="";
									validate_date="";
									membership_no.setText("");
									assembly.setText("");
									voter_id.setText("");
									validity.setText("");
									new getMemberInfo().execute();
								}
								else{
									showAlert("Please Enter a valid Mobile Number");
								}

							}
							else{
								showAlert("Please Enter a valid Mobile Number");
							}

						}
						else{
							showAlert("Please Enter a valid Mobile Number");
						}
					}
					else  if(search_value.equals("membershipno")){
						// An empty membership number does nothing here and shows no alert.
						if(search_field.getText().toString().length()>0){

							et_firstname.setText("");
							mobile.setText("");
							email.setText("");
							dob.setText("");
							selected_state="";
							selected_dist="";
							city.setText("");
							pin.setText("");
							add_date="";
							active_member="";
							validate_date="";
							assembly.setText("");
							voter_id.setText("");
							validity.setText("");
							district_txt.setText("");
							membership_no.setText("");
							new getMemberInfo().execute();

						}	

					} //search_value.equals("membershipno")
				}
				else{
					showAlert("There is no active internet connection. ");
				}
			}
		});

		email.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				validateEmailAddress(email.getText().toString().trim());

			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {


			}
		});

		submitButton.setOnClickListener(new OnClickListener() {
			Integer spinerValue ;
			public void onClick(View v) {

				// Spinner position 0 counts as no state here, checked separately from
				// selected_state.
				spinerValue = state.getSelectedItemPosition();
				if(checkValidation()){
					if(spinerValue <= 0){
						showAlert("Please Select State.");
					}

					else{
						new SubmitThroughWeb().execute();

					}
				}	
			}
		});

		// States are loaded once at creation; the spinner needs them both for manual choice and
		// for state.setSelection after a lookup.
		if(cd.isConnectingToInternet()){
			new GetState().execute();
		}
		else{
			showAlert("There is no Internet Connection.");
		}
		state.setOnItemSelectedListener(new OnItemSelectedListener() {

			
			public void onItemSelected(AdapterView<?> arg0, View v,
					int position, long id) {
				try{

					// The length check keeps a position outside state_ids from being read; any
					// exception, such as state_ids not yet being set, is logged and selected_state
					// keeps its old value.
					if(state_ids.length > position){
						selected_state = state_ids[position];

						Log.v(TAG,"selected " + position +" "+ selected_state +"," + state_ids[position]);

					}
				}catch(Exception e){
					Log.v(TAG,"Exception " + e.toString());
				}

			}

			

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	/**
	 * Matches case-insensitively: a local part of at least two characters that starts with a word
	 * character or hyphen and ends with a word character, then one or more labels each followed by
	 * a dot, then a final label of two or more letters. A domain without a dot therefore never
	 * matches.
	 */
	private boolean validateEmailAddress(String emailAddress) {	

		String expression = "^[\\w\\-]([\\.\\w])*[\\w]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(emailAddress);
		return matcher.matches();			

	}

	/**
	 * Returns true only when every check passes; each failure shows one alert and, for the mobile
	 * number, PIN or email, clears that field. Checks run in order (mandatory fields, mobile
	 * range, PIN, email, active status, expiry window), and the first failure stops the rest.
	 */
	public boolean checkValidation() {
		boolean ret = true;

		// The district counts as filled when either the free-text field has text or selected_dist
		// is not "0".
		if (et_firstname.getText().toString().equals("") ||
				dob.getText().toString().equals("") ||
				membership_no.getText().toString().equals("")||
				mobile.getText().toString().equals("")||
				mobile.getText().toString().length()==0 ||
				email.getText().toString().equals("") ||
				city.getText().toString().equals("") ||
				(district_txt.getText().toString().equals("") && selected_dist.equals("0"))||
				selected_state.equals("0") ||
				gender.equals("")) {

			showAlert("You should fill up all the mandatory fields.");
			ret = false;
		}
		else{
			if(mobile.getText().toString().length()==0){
				showAlert("Please Enter a valid Mobile Number.");
				ret = false;
				mobile.setText("");
			}
			else if(mobile.getText().toString().length()==10){
				// Same inclusive ten-digit range as the search button uses.
				BigInteger b = new BigInteger(mobile.getText().toString());
				BigInteger b1 = new BigInteger("1000000000");
				BigInteger b2 = new BigInteger("9999999999");

				int i = b.compareTo(b1);
				int j = b.compareTo(b2);

				if((i==1|| i==0) && (j==-1 || j==0)){
					// An empty PIN passes; a PIN of 1 to 5 characters is rejected, so "1234" fails
					// while 6 or more characters pass.
					if(pin.getText().toString().length()>0 && pin.getText().toString().length()<6){
						showAlert("Please Enter a valid PIN.");
						ret = false;
						pin.setText("");
					}
					else if (validateEmailAddress(email.getText().toString().trim())){

						// member_status comes from the last lookup, so this reflects the member
						// fetched, not anything typed.
						if(member_status==0){
							ret = false;
							showAlert("This Member is an Inactive Member. Please contact to your Admin for Activation.");
						}
						else{

							if(checkExpiration()){
								ret = true;
							}
							else{
								ret = false;
							}
						}
					}
					else{
						ret = false;
						email.setText("");
						showAlert("Invalid Email Address.");
					}
				}
				else{
					showAlert("Please Enter a valid Mobile Number.");
					ret = false;
					mobile.setText("");
				}
			}
			else{
				showAlert("Please Enter a valid Mobile Number.");
				ret = false;
				mobile.setText("");
			}
		}
		return ret;
	}

	/**
	 * diffDays is the whole number of days from current_date to validate_date, truncated by long
	 * division. An expiry 100 days and 5 hours ahead gives 100, which is over 90, so it is refused
	 * with an alert; exactly 90 days passes. A past expiry gives a negative count and passes. If
	 * either date fails to parse, the exception is logged and diffDays stays 0, so the check
	 * passes.
	 */
	public boolean checkExpiration() {
		// check expiration period.
		boolean ret ;
		long diffDays = 0;
		// The year shown in the refusal alert is the third slash-separated field of the text
		// before the first space in validate_date; it is read only on the refusal branch.
		String[] expiry = validate_date.trim().split(" ");
		String[] expiry_yr = expiry[0].split("/");

		String dateStart = current_date;
		String dateStop = validate_date;

		Log.v(TAG,"current date:" + dateStart + "validate_date " + dateStop);	

		// Both record dates carry a time of day, so partial days are dropped by the division
		// below.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");    	 
		try {

			Date d1 = format.parse(dateStart);
			Date d2 = format.parse(dateStop);
			diffDays = ((d2.getTime()-d1.getTime())) / (24 * 60 * 60 * 1000);
			Log.v(TAG,"diffDays : " + diffDays);

		} catch (Exception e) {
			Log.v(TAG,"Exception :" + e.toString());
		}	
		Log.v(TAG,"diffDays : " + diffDays);
		if(diffDays>90){
			showAlert("You can renew after 1st January of "+expiry_yr[2]+"."); 
			ret = false;
		}
		else{
			ret = true;
		}
		return ret;
	}

	/**
	 * Builds a new dialog on each call, so several alerts in a row stack as separate dialogs.
	 */
	public void showAlert(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(RenewActiveMemberActivity.this);
		builder.setMessage(msg);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

			}
		});

		builder.show(); 
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * The Up button opens the dashboard and finishes this screen; every item returns true, so none
	 * reaches default handling.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			Intent i = new Intent();
			i.setClass(RenewActiveMemberActivity.this, DashBoardActivity.class);
			startActivity(i);
			finish();
			break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// The default back handling finishes this activity, and the dashboard is then started in
		// its place.
		super.onBackPressed();

		Intent i = new Intent();
		i.setClass(RenewActiveMemberActivity.this, DashBoardActivity.class);
		startActivity(i);
		finish();
	}


	/**
	 * Fetches the state list and installs it as the spinner adapter; names and ids arrive as two
	 * parallel arrays inside the response's "datastring" object.
	 */
	class GetState extends AsyncTask<Void, Void, Void>{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The four-argument show gives an indeterminate dialog that the user cannot cancel; it
			// stays until onPostExecute or the failure runnable dismisses it.
			pd = ProgressDialog.show(RenewActiveMemberActivity.this,"","Loading Membership Screen ...",true);
		}
		@Override
		protected Void doInBackground(Void... arg0) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(URL + "stateDistrict/type/state");
			try {

				try {
					HttpResponse response = httpclient.execute(httppost);
					String responseBody = EntityUtils.toString(response.getEntity());

					// A body without "datastring" is treated as a failure and gets the alert
					// below.
					if(responseBody.contains("datastring")){
						JSONObject json = new JSONObject(responseBody);
						JSONObject obj = json.getJSONObject("datastring");

						Map<String, String> out = new HashMap<String, String>();
						parse(obj, out);

						String ss = out.get("names");
						String ids = out.get("ids");
						// Array text like ["A","B"] loses its brackets and quotes and is split on
						// commas into {"A","B"}; position i of names pairs with position i of ids.
						String[] state_lists = ss.replace("[","").replace("]","").replace("\"", "").trim().split(",");
						state_ids = ids.replace("[","").replace("]","").replace("\"", "").trim().split(",");

						try{

							runOnUiThread(new Runnable() {							
								public void run() {
									ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(RenewActiveMemberActivity.this, android.R.layout.simple_spinner_dropdown_item, state_lists);
									state.setAdapter(spinnerAdapter);
								}
							});
						}catch(Exception e){
							Log.v(TAG, "Exception:- "+e.toString());
						}
					}
					else{
						runOnUiThread(new Runnable() {							
							public void run() {
								showAlert("Unable to get States.");
								if(pd.isShowing() && pd != null){
									pd.dismiss();
								}
							}
						});
					}
				}catch(final ConnectException connectException) {
					runOnUiThread(new Runnable() {

						public void run() {
							Toast.makeText(RenewActiveMemberActivity.this, "Connection Exception.Data send failed."+connectException.toString(), Toast.LENGTH_LONG).show();
						}
					});

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Flattens nested JSON objects depth-first into out: each value that is not an object is
		 * stored as a string under its own key, and nested objects add only their leaves, so a key
		 * repeated at any depth overwrites the earlier one in iteration order. Returns the same
		 * map it was given.
		 */
		public Map<String, String> parse(JSONObject json, Map<String, String> out) throws JSONException {
			@SuppressWarnings("rawtypes")
			Iterator keys = json.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				String val = null;
				try {
					JSONObject value = json.getJSONObject(key);
					parse(value, out);
				} catch (Exception e) {
					val = json.getString(key);
				}
				if (val != null) {
					out.put(key, val);
				}
			}
			return out;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(pd.isShowing() && pd != null){
				pd.dismiss();
			}
		}
		/**
		 * Returns the text of e's first child when that child is character data, and "" otherwise.
		 */
		public String getCharacterDataFromElement(Element e) {
			Node child = e.getFirstChild();
			if (child instanceof CharacterData) {
				CharacterData cd = (CharacterData) child;
				return cd.getData();
			}
			return "";
		}
	};

	/**
	 * Fetches districts for the current selected_state; the response has the same "datastring"
	 * shape as the state list.
	 */
	class GetDistrict extends AsyncTask<Void, Void, Void>{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = ProgressDialog.show(RenewActiveMemberActivity.this,"","Getting District...",true);
		}
		@Override
		protected Void doInBackground(Void... arg0) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(URL + "stateDistrict/id_state/"+selected_state);
			try {

				try {
					HttpResponse response = httpclient.execute(httppost);
					String responseBody = EntityUtils.toString(response.getEntity());

					if(responseBody.contains("datastring")){
						JSONObject json = new JSONObject(responseBody);
						JSONObject obj = json.getJSONObject("datastring");

						Map<String, String> out = new HashMap<String, String>();
						parse(obj, out);

						String ss = out.get("names");
						String ids = out.get("ids");
						final String[] dist_lists = ss.replace("[","").replace("]","").replace("\"", "").trim().split(",");
						dist_ids = ids.replace("[","").replace("]","").replace("\"", "").trim().split(",");
						// When the only id returned is "0", the free-text district field is shown;
						// any other result hides it.
						if(dist_ids[0].equals("0") && dist_ids.length==1){
							district_txt.setVisibility(View.VISIBLE);
						}
						else{		
							district_txt.setVisibility(View.GONE);

							try{

								runOnUiThread(new Runnable() {							
									public void run() {
										ArrayAdapter<String> spinnerAdapter1 = new ArrayAdapter<String>(RenewActiveMemberActivity.this, android.R.layout.simple_spinner_dropdown_item, dist_lists);

									}
								});
							}catch(Exception e){
								Log.v(TAG, "Exception:- "+e.toString());
							}

						}
					}
					else{
						runOnUiThread(new Runnable() {							
							public void run() {
								showAlert("Unable to get States.");
								if(pd.isShowing() && pd != null){
									pd.dismiss();
								}
							}
						});
					}
				}catch(final ConnectException connectException) {
					runOnUiThread(new Runnable() {

						public void run() {
							Toast.makeText(RenewActiveMemberActivity.this, "Connection Exception.Data send failed."+connectException.toString(), Toast.LENGTH_LONG).show();
						}
					});

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		public Map<String, String> parse(JSONObject json, Map<String, String> out) throws JSONException {
			@SuppressWarnings("rawtypes")
			Iterator keys = json.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				String val = null;
				try {
					JSONObject value = json.getJSONObject(key);
					parse(value, out);
				} catch (Exception e) {
					val = json.getString(key);
				}
				if (val != null) {
					out.put(key, val);
				}
			}
			return out;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(pd.isShowing() && pd != null){
				pd.dismiss();
			}
		}
		public String getCharacterDataFromElement(Element e) {
			Node child = e.getFirstChild();
			if (child instanceof CharacterData) {
				CharacterData cd = (CharacterData) child;
				return cd.getData();
			}
			return "";
		}
	};

	/**
	 * Sends the whole form plus the lookup's ids and the stored fee as a url-encoded POST to
	 * membershipEntry, then reports the outcome on the UI thread.
	 */
	class SubmitThroughWeb extends AsyncTask<Void, Void, Void>{
		ProgressDialog pd;
		/**
		 * Written in doInBackground and read by the UI runnable posted after it.
		 */
		String msg = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = ProgressDialog.show(RenewActiveMemberActivity.this,"","Renew Membership...",true);
		}
		@Override
		protected Void doInBackground(Void... arg0) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(MEMBER_URL + "membershipEntry");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(50);

			// id_membership and the fee come from the lookup and shared preferences, not from
			// editable fields; the member[...] and payment[...] keys group the fields for the
			// server.
			nameValuePairs.add(new BasicNameValuePair("payment[id_membership]", id_membership+""));
			nameValuePairs.add(new BasicNameValuePair("member[user_id]", id_user+""));
			nameValuePairs.add(new BasicNameValuePair("member[membership_no]", membership_no.getText().toString().trim()));

			nameValuePairs.add(new BasicNameValuePair("member[gender]", gender));
			nameValuePairs.add(new BasicNameValuePair("member[name]", et_firstname.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("member[dob]", dob.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("member[voter_id]", voter_id.getText().toString()));

			nameValuePairs.add(new BasicNameValuePair("member[mobile]", mobile.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("member[email]", email.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("member[state]", selected_state));
			nameValuePairs.add(new BasicNameValuePair("member[district]", selected_dist));

			nameValuePairs.add(new BasicNameValuePair("member[city]", city.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("member[assembly]", assembly.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("member[voter_id]", voter_id.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("member[house_no]", h_no.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("member[pin]", pin.getText().toString()));

			nameValuePairs.add(new BasicNameValuePair("payment[amount]", membership_fee+""));

			try {

				Log.v(TAG,"nameValuePairs : "+nameValuePairs);

				// The form entity constructor can throw UnsupportedEncodingException, which the
				// outer try catches.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				Log.v(TAG,"Request :" + nameValuePairs.toString());

				try {
					HttpResponse response = httpclient.execute(httppost);
					String responseBody = EntityUtils.toString(response.getEntity());

					Log.v(TAG,"response : "+responseBody);

					// Any of these three markers counts as success. Everything else is a failure;
					// AF001 means the expiry is more than 90 days away.
					if(responseBody.contains("@@@") || responseBody.trim().equalsIgnoreCase("success") ||
							responseBody.contains("SMS Sent Sucessfully") ){
						runOnUiThread(new Runnable() {							
							public void run() {
								
								AlertDialog.Builder builder = new AlertDialog.Builder(RenewActiveMemberActivity.this);
								builder.setMessage("Membership Renewed Successful.");
								builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										Intent i = new Intent(RenewActiveMemberActivity.this, DashBoardActivity.class);
										startActivity(i);
										finish();
									}
								});

								builder.show();

								if(pd.isShowing() && pd != null){
									pd.dismiss();
								}
							}
						});
					}		

					else{
						if(responseBody.contains("AF001")){
							// The year is derived as in checkExpiration: the third slash-separated
							// field of validate_date's date part.
							msg = "You can renew after 1st January of " + validate_date.trim().split(" ")[0].split("/")[2] + ".";
						}
						else{
							msg =  "Renewal of Membership Failed.";
						}
						runOnUiThread(new Runnable() {							
							public void run() {
								showAlert(msg);

								if(pd.isShowing() && pd != null){
									pd.dismiss();
								}
							}
						});
					}
				}catch(final ConnectException connectException) {
					runOnUiThread(new Runnable() {

						public void run() {
							Toast.makeText(RenewActiveMemberActivity.this, "Connection Exception.Data send failed."+connectException.toString(), Toast.LENGTH_LONG).show();
						}
					});

				} catch (final IOException e) {
					// a ClientProtocolException is an IOException too
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							showAlert("Data send failed." + e.toString());
						}
					});
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs after every outcome; the screen stays under the answer's dialog, and the success
		 * dialog's OK leaves for the dashboard.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(pd.isShowing() && pd != null){
				pd.dismiss();
			}
		}

		public String getCharacterDataFromElement(Element e) {
			Node child = e.getFirstChild();
			if (child instanceof CharacterData) {
				CharacterData cd = (CharacterData) child;
				return cd.getData();
			}
			return "";
		}
	};	
	
	/**
	 * Looks up one member by the chosen search field; it shows only a toast, with no progress
	 * dialog, and fills the form on the UI thread.
	 */
	class getMemberInfo extends AsyncTask<Void, Void, Void>{

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		Toast.makeText(RenewActiveMemberActivity.this, "Check for availability of Member....", Toast.LENGTH_LONG).show();		
	}
	@Override
	protected Void doInBackground(Void... arg0) {

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MEMBER_URL + "getMemberDetails");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
		
		// Only one of phone_no and membership_no carries the search text, and the other is sent
		// empty; if search_value is neither string, both are omitted.
		if(search_value.equals("mobile")){
			nameValuePairs.add(new BasicNameValuePair("phone_no", search_field.getText().toString().trim() ));
			nameValuePairs.add(new BasicNameValuePair("membership_no", "" ));
		}
		else if(search_value.equals("membershipno")){
			
			nameValuePairs.add(new BasicNameValuePair("phone_no", "" ));
			nameValuePairs.add(new BasicNameValuePair("membership_no", search_field.getText().toString().trim() ));
		}

		try {

			Log.v(TAG,"RENEW nameValuePairs : "+nameValuePairs);

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			try {
				HttpResponse response = httpclient.execute(httppost);
				String responseBody = EntityUtils.toString(response.getEntity());

				Log.v(TAG,"RENEW responseBody : "+responseBody);

				// AF002 and AF003 are the only plain codes handled here. Any other body is treated
				// as the member record, and one that doesn't parse is reported.
				if(responseBody.trim().equals("AF002")){
					runOnUiThread(new Runnable() {							
						public void run() {
							mobile.setText("");
							membership_no.setText("");
							showAlert("This member detail is not available in our Active Members' list.");

						}
					});
				}
				else  if(responseBody.trim().equals("AF003")){
					
					runOnUiThread(new Runnable() {							
						public void run() {
							mobile.setText("");
							membership_no.setText("");
							showAlert("This Member is an Inactive Member. Please contact to your Admin for Activation.");

							
						}
					});

				}
				else{

					// Removes anything between angle brackets and every square bracket, so a body
					// such as <pre>[{"k":"v"}]</pre> becomes {"k":"v"}, a single object.
					String finalres = responseBody.replaceAll("\\<.*?>","").replace("[","").replace("]","").trim();

					try {
						final JSONObject obj = new JSONObject(finalres);
						runOnUiThread(new Runnable() {							
							public void run() {

								try {

									// A missing key or a non-numeric number throws and stops the
									// assignments at that point; the exception is only logged, so
									// fields set before it keep their new values.
									et_firstname.setText(obj.getString("name"));
									mobile.setText(obj.getString("mobile"));

									email.setText(obj.getString("email"));
									dob.setText(obj.getString("dob"));									
									selected_state = obj.getString("state");
									gender = obj.getString("gender");
									if(gender.equals("M")){				
										radiomale.setChecked(true);
										radiofemale.setChecked(false);
										radioother.setChecked(false);
									}else if(gender.equals("F")){
										radiofemale.setChecked(true);
										radiomale.setChecked(false);
										radioother.setChecked(false);
									}
									else if(gender.equals("O")){
										radioother.setChecked(true);
										radiofemale.setChecked(false);								
										radiomale.setChecked(false);							
									}
									// The numeric state id is used directly as the spinner
									// position.
									state.setSelection(Integer.parseInt(selected_state));
									selected_dist = obj.getString("district");
									district_txt.setText(obj.getString("district_name"));
									city.setText(obj.getString("city"));
									pin.setText(obj.getString("pin"));
									add_date = obj.getString("add_date");
									active_member =  obj.getString("active_member");
									validate_date = obj.getString("validate_date");
									current_date  = obj.getString("cur_date");
									membership_no.setText(obj.getString("membership_no"));
									assembly.setText(obj.getString("assembly"));
									voter_id.setText(obj.getString("voter_id"));

									// member_status and id_membership are parsed as integers;
									// member_status later gates checkValidation, and id_membership
									// goes into the submit request.
									member_status = Integer.parseInt(obj.getString("active_member"));
									id_membership = Integer.parseInt(obj.getString("id_membership"));

									String[] valid_date = validate_date.trim().split(" ");
									validity.setText(Html.fromHtml("&nbsp; Current Active membership expires on " +valid_date[0]));
									// Called for its alert, so the user is warned as soon as the
									// record loads; the result is ignored here, and
									// checkValidation repeats the check on submit.
									checkExpiration();

								} catch (Exception ed) {
									Log.v(TAG, "Exception : "+ed.toString());
								}
							}
						});
					} catch (JSONException e) {
						Log.v(TAG, "Exception : "+e.toString());
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								showAlert("Unable to get Member details.");
							}
						});
					}
				}
			}catch(ConnectException connectException) {
				runOnUiThread(new Runnable() {

					public void run() {
						Toast.makeText(RenewActiveMemberActivity.this, "Connection Exception.Data send failed.", Toast.LENGTH_LONG).show();
					}
				});

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}			

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} 
		return null;
	}

	/**
	 * No dialog was opened in onPreExecute, so there is nothing to dismiss here.
	 */
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}
}
}
