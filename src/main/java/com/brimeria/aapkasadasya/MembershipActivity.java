/*
 * Shows a member registration form, loads its state, district and assembly choices from the
 * server, checks the entries and posts them as a membership entry. onCreate reads the saved user
 * id and fee from shared preferences, wires the form's listeners and, when online, starts
 * GetState. Choosing a state starts GetDistrict and GetAssembly, which fill the spinners and the
 * id arrays that the selection listeners turn into selected_state, selected_dist and
 * selected_assembly. The submit button runs checkValidation on the UI thread and only then
 * SubmitThroughWeb, which reads those fields and views off the UI thread and reports through
 * dialogs posted back with runOnUiThread. Whether a user id is stored decides the volunteer
 * option, which posted fields carry text, and where Up and Back lead.
 */
package com.brimeria.aapkasadasya;

import static com.brimeria.aapkasadasya.CommonUtilities.MEMBER_URL;
import static com.brimeria.aapkasadasya.CommonUtilities.TAG;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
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
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

/**
 * The form's views and the ids chosen in the three spinners are kept as fields, so the listeners,
 * the background tasks and checkValidation all read and write the same state.
 */
@SuppressWarnings("deprecation")
public class MembershipActivity extends Activity {

	private static final String SAMPLE_DB_NAME = "aks.sqlite";
	/**
	 * Created once in onCreate and reused; both a tap on the date field and the field gaining
	 * focus open it.
	 */
	private DatePickerDialog dobPickerDialog;
	/**
	 * Pattern dd-MM-yyyy: a picked 5 March 1990 becomes 05-03-1990, and that text is what goes out
	 * as member[dob].
	 */
	private SimpleDateFormat dateFormatter;
	EditText et_firstname, guardian_name, dob, mobile, email, voter_id, pin,
			ref_number, h_no, district_text, district_txt, et, address, remarks,
			past_experience, amount, bank, chk_no, city;
	TextView sub_fee1, textView10, txt_declare;
	RelativeLayout txt_declare_lin;
	/**
	 * Read from preferences with a default of 0 and posted through Float.toString, so a fee of 100
	 * goes out as 100.0 and no fee as 0.0.
	 */
	Float sub_fee;
	Spinner state, district, assembly_spin;
	/**
	 * Server ids of the chosen state, district and assembly; "0" stands for none chosen, and both
	 * checkValidation and the state listener test for it.
	 */
	String selected_state = "0", selected_dist = "0",
			selected_assembly = "0", past_experience_str, remarks_str;
	String[] state_list = new String[] { "ODISHA" };
	/**
	 * Filled by the fetch tasks from the server reply; each id array runs parallel to its name
	 * list, so one spinner position indexes both.
	 */
	String[] state_ids, dist_list, dist_ids, assembly_ids, assembly_list;
	String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+.[a-z]+", login_type = "";
	SharedPreferences sharedpreferences;
	private final String MyPREFERENCES = "AAPSADASYA";
	/**
	 * Non-zero when preferences hold a logged-in user id; 0 means a guest.
	 */
	int id_user;
	ProgressDialog pdda;
	RadioGroup radiogender;
	CheckBox ref_checkbox, declare_title, volunteer_chk;
	Button hide, show, submitButton;
	LinearLayout login_make_volu;
	private SQLiteDatabase sampleDB;
	ConnectionDetector cd;
	/**
	 * Starts as M and is replaced by the tag of whichever gender radio button gets checked.
	 */
	String gender = "M";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.membership_layout);
		cd = new ConnectionDetector(MembershipActivity.this);

		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(Html
				.fromHtml("<font color='#FFFFFF'> Member Registration </font>"));
		// Preferences are read before any listener is wired, because id_user sets the volunteer
		// box's starting state and sub_fee decides whether the fee label shows.
		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		// Passing id_user as the default falls back to the field's initial 0 when no id is stored.
		id_user = sharedpreferences.getInt("id_user", id_user);
		sub_fee = sharedpreferences.getFloat("sub_fee", 0);
		Log.v(TAG, "id_user=" + id_user + ",sub_fee=" + sub_fee);
		submitButton = (Button) findViewById(R.id.button1);
		et_firstname = (EditText) findViewById(R.id.et_firstname);
		guardian_name = (EditText) findViewById(R.id.guardian_name);
		dob = (EditText) findViewById(R.id.dob);
		mobile = (EditText) findViewById(R.id.mobile);
		email = (EditText) findViewById(R.id.email);
		state = (Spinner) findViewById(R.id.state);
		district_txt = (EditText) findViewById(R.id.dis_txt);
		district = (Spinner) findViewById(R.id.district);
		assembly_spin = (Spinner) findViewById(R.id.assembly_spin);
		voter_id = (EditText) findViewById(R.id.voter_id);
		pin = (EditText) findViewById(R.id.pin);
		sub_fee1 = (TextView) findViewById(R.id.sub_fee1);
		ref_checkbox = (CheckBox) findViewById(R.id.ref_checkbox);
		ref_number = (EditText) findViewById(R.id.ref_number);
		textView10 = (TextView) findViewById(R.id.textView10);
		h_no = (EditText) findViewById(R.id.h_no);
		radiogender = (RadioGroup) findViewById(R.id.radiogender);
		declare_title = (CheckBox) findViewById(R.id.declare_title);
		txt_declare = (TextView) findViewById(R.id.txt_declare);
		txt_declare_lin = (RelativeLayout) findViewById(R.id.txt_declare_lin);
		show = (Button) findViewById(R.id.show);
		hide = (Button) findViewById(R.id.hide);
		// The declaration text stays hidden until the declaration box is checked.
		txt_declare_lin.setVisibility(View.GONE);
		volunteer_chk = (CheckBox) findViewById(R.id.volunteer_chk);
		login_make_volu = (LinearLayout) findViewById(R.id.login_make_volu);
		past_experience = (EditText) findViewById(R.id.past_experience);
		remarks = (EditText) findViewById(R.id.remarks);
		address = (EditText) findViewById(R.id.address);

		// Unchecking also resets the expand controls to the collapsed three-line state, so the
		// text reopens collapsed the next time the box is checked.
		declare_title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					txt_declare_lin.setVisibility(View.VISIBLE);
				} else {
					txt_declare_lin.setVisibility(View.GONE);
					hide.setVisibility(View.INVISIBLE);
					show.setVisibility(View.VISIBLE);
					txt_declare.setMaxLines(3);
					}
			}
		});

		// show and hide swap each other's visibility while lifting or restoring the three-line
		// limit on the declaration text.
		show.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				show.setVisibility(View.INVISIBLE);
				hide.setVisibility(View.VISIBLE);
				txt_declare.setMaxLines(Integer.MAX_VALUE);
			}
		});
		hide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hide.setVisibility(View.INVISIBLE);
				show.setVisibility(View.VISIBLE);
				txt_declare.setMaxLines(3);
			}
		});

		// A logged-in user's box starts checked, so an untouched box submits member[login_type] as V.
		if (id_user != 0) {
			volunteer_chk.setChecked(true);
			login_make_volu.setVisibility(View.VISIBLE);
			login_type = "Yes";
		} else {
			volunteer_chk.setChecked(false);
			login_make_volu.setVisibility(View.GONE);
		}
		// For a guest a click never reveals the volunteer section and leaves login_type at No, so
		// a guest always posts member[login_type] as M.
		volunteer_chk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Perform action on clicks, depending on whether it's now
				// checked
				if (id_user != 0) {
					if ((((CheckBox) v).isChecked())) {
						login_make_volu.setVisibility(View.VISIBLE);
						login_type = "Yes";
					} else {
						login_make_volu.setVisibility(View.GONE);
						login_type = "No";
					}
				} else {
					login_type = "No";
				}
			}
		});

		radiogender
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
						// findViewById resolves the checked id to its button; the posted gender is
						// that button's tag text, not its label.
						RadioButton radioButton = (RadioButton) findViewById(checkedId);
						gender = radioButton.getTag().toString();
					}
				});

		// The referrer field and its label appear only while the box is checked; checkValidation
		// checks, and SubmitThroughWeb posts, the referrer number only in that case.
		ref_checkbox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Perform action on clicks, depending on whether it's now
				// checked
				if (((CheckBox) v).isChecked()) {
					ref_number.setVisibility(View.VISIBLE);
					textView10.setVisibility(View.VISIBLE);
				} else {
					ref_number.setVisibility(View.GONE);
					textView10.setVisibility(View.GONE);
				}
			}
		});

		// A long press no longer opens the text selection menu; the field's text comes from the
		// picker.
		dob.setLongClickable(false);
		// The fee label shows only for a positive fee, while payment[amount] is posted either way.
		if (sub_fee > 0) {
			sub_fee1.setVisibility(View.VISIBLE);
			sub_fee1.setText(Html
					.fromHtml("&nbsp;<font color='red'>*</font> MemberShip Fee Rs. "
							+ sub_fee.toString()));
		} else {
			sub_fee1.setVisibility(View.GONE);
		}

		dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

		Calendar newCalendar = Calendar.getInstance();

		// When the field loses focus holding exactly ten characters, the number must lie between
		// 1000000000 and 9999999999, so it cannot start with 0: 0123456789 parses to 123456789,
		// falls below the lower bound, and the field is cleared with an alert. Other lengths pass
		// here and are caught by checkValidation at submit.
		mobile.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasfocus) {
				if (!hasfocus) {
					if (mobile.getText().toString().length() == 10) {
						BigInteger b1 = new BigInteger(mobile.getText()
								.toString());
						BigInteger b2 = new BigInteger("1000000000");
						BigInteger b3 = new BigInteger("9999999999");

						// BigInteger.compareTo returns exactly -1, 0 or 1, so the tests against 1
						// and -1 below are exact.
						int lowerCompare = b1.compareTo(b2);
						int upperCompare = b1.compareTo(b3);

						/* ((b1 > b2) || (b1 == b2)) && ((b1 < b3) || (b1 == b3))*/

						if ((lowerCompare == 1 || lowerCompare == 0)
								&& (upperCompare == -1 || upperCompare == 0)) {

						} else {
							mobile.setText("");
							showAlert("Please Enter a valid Mobile Number");
						}
					}
				}
			}
		});

		// The picker opens on today's date, and the chosen day is formatted with dateFormatter
		// into the field.
		dobPickerDialog = new DatePickerDialog(this,
				new OnDateSetListener() {

					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Calendar newDate = Calendar.getInstance();
						// Calendar months are zero-based like the picker's monthOfYear, so the
						// value passes straight through: March arrives as 2.
						newDate.set(year, monthOfYear, dayOfMonth);
						dob.setText(dateFormatter.format(newDate.getTime()));
					}

				}, newCalendar.get(Calendar.YEAR), newCalendar
						.get(Calendar.MONTH), newCalendar
						.get(Calendar.DAY_OF_MONTH));
		/// Start Set Maximum Date /////////////////
		Calendar cal = Calendar.getInstance();
		Date myDate = new Date(System.currentTimeMillis());
		cal.setTime(myDate);
		// the date of birth must lie at least 18 years back
		cal.add(Calendar.YEAR, -18);
		// Below API 14 no upper limit is set, so any date can be picked there.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			dobPickerDialog.getDatePicker().setMaxDate(
					cal.getTime().getTime());
		}

		/// End Set Maximum Date //////////////////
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
		// Opening on focus as well as on click lets moving into the field open the picker, while a
		// tap on a field that already has focus needs the click listener.
		dob.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					dobPickerDialog.show();
				}

			}
		});
		dob.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dobPickerDialog.show();
			}
		});

		// Validation runs first and shows its own alert; the state spinner must then be past
		// position 0, the first entry of the server's list, before the form is sent.
		submitButton.setOnClickListener(new OnClickListener() {
			Integer spinerValue;

			@Override
			public void onClick(View v) {

				spinerValue = state.getSelectedItemPosition();

				if (checkValidation()) {
					if (spinerValue <= 0) {
						showAlert("Please Select State.");
					} else {
						Log.v(TAG, "Complete the validation");
						new SubmitThroughWeb().execute();
					}
				}
			}
		});

		// The state list is loaded only here; without a connection at start the spinner stays
		// empty, its position reads below 1, and submission stops at the state check.
		if (cd.isConnectingToInternet()) { // connection available
			new GetState().execute();
		} else {
			showAlert("There is no Internet Connection.");
		}

		// Picking a state copies its id by position; an id other than "0" starts both the district
		// and assembly fetches, which read selected_state when they run. Before GetState fills
		// state_ids the array is null, and the resulting exception is caught and logged.
		state.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The length check stops a position beyond the id list from throwing when the
					// server sends more names than ids.
					if (state_ids.length > position) {
						selected_state = state_ids[position];

						if (!selected_state.equalsIgnoreCase("0")) {
							new GetDistrict().execute();
							new GetAssembly().execute();
						}

						Log.v(TAG, "selected " + position + " " + state_ids[position]);
					}
				} catch (Exception e) {
					Log.v(TAG, "Exception " + e.toString());
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Only the id is stored; while the free-text district is shown, SubmitThroughWeb posts the
		// typed text instead of this id.
		district.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					if (dist_ids.length > position) {
						selected_dist = dist_ids[position];
						Log.v(TAG, "selected dist" + position + " " + dist_ids[position]);
					}
				} catch (Exception e) {
					Log.v(TAG, "Exception " + e.toString());
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// selected_assembly is kept, but the submission posts the assembly spinner's displayed
		// name, not this id.
		assembly_spin
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							if (assembly_ids.length > position) {
								selected_assembly = assembly_ids[position];
								Log.v(TAG, "selected assembly" + position + " "
										+ assembly_ids[position]);
							}
						} catch (Exception e) {
							Log.v(TAG, "Exception " + e.toString());
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

	}

	// Check for valid Email
	private boolean validateEmailAddress(String emailAddress) {
		String expression = "^[\\w\\-]([\\.\\w])*[\\w]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(emailAddress);
		Log.v(TAG, "match result : " + matcher.matches());
		return matcher.matches();
	}

	/**
	 * Fetches the state list with a POST that has no body, fills the state spinner and state_ids,
	 * and shows a progress dialog while it runs.
	 */
	class GetState extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is indeterminate; onPostExecute dismisses it, and the failure branch may
			// dismiss it earlier.
			pd = ProgressDialog.show(MembershipActivity.this, "",
					"Loading Membership Screen ...", true);

		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			String state_url = MEMBER_URL + "stateDistrictAssembly/type/" + "state";
			
			HttpPost httppost = new HttpPost(state_url);
			try {
				try {
					// Execute HTTP Post Request
					HttpResponse response = httpclient.execute(httppost);
					
					String responseBody = EntityUtils.toString(response.getEntity());
					Log.v(TAG, "responseBody=" + responseBody);

					// A reply without the text datastring counts as a failure. A reply with it is
					// parsed, and a missing names or ids key throws inside the outer try, where it
					// is printed and the spinner stays as it was.
					if (responseBody.contains("datastring")) {

						JSONObject o = new JSONObject(responseBody);
						JSONObject data = o.getJSONObject("datastring");
						Map outMap = new HashMap();
						// parse flattens the datastring object, so names and ids may sit at any
						// depth, and their JSON arrays arrive in string form. Stripping brackets
						// and quotes and splitting on commas turns ["ODISHA","X"] into ODISHA and
						// X.
						outMap = parse(data, outMap);
						String list = outMap.get("names").toString()
								.replace("[", "").replace("]", "")
								.replace("\"", "").trim();
						final String[] state_lists = list.split(",");
						String idlist = outMap.get("ids").toString()
								.replace("[", "").replace("]", "")
								.replace("\"", "").trim();
						// state_ids is set before the adapter is posted to the UI thread, so the
						// selection that the new adapter triggers can find its id.
						state_ids = idlist.split(",");

						try {
							// Adapters are set on the UI thread, hence the post; this try covers
							// only the posting, not an exception thrown later inside the Runnable.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {

									ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
											MembershipActivity.this,
											android.R.layout.simple_spinner_dropdown_item,
											state_lists);
									state.setAdapter(spinnerAdapter);
								}
							});

						} catch (Exception e) {
							Log.v(TAG, "Exception:- " + e.toString());
						}
					
					} else {
			
						runOnUiThread(new Runnable() {
							public void run() {

								showAlert("Unable to get States.");
								if (pd!=null && pd.isShowing()) {
									pd.dismiss();
								}

							}
						});

					}

				} catch (final ConnectException connectException) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									MembershipActivity.this,
									"Connection Exception."
											+ "Data send failed."
											+ connectException.toString(), Toast.LENGTH_LONG)
									.show();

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
		 * Walks every key: a value that getJSONObject accepts is recursed into, and any other
		 * value makes it throw, after which getString stores its string form under the key. All
		 * levels share one map, so a key repeated at a deeper or later level replaces the earlier
		 * value, and nested objects themselves are not stored.
		 */
		public Map parse(JSONObject json, Map outMap) throws JSONException {
			for (Iterator iter = json.keys(); iter.hasNext();) {
				String key = (String) iter.next();
				String val = null;
				try {
					JSONObject value = json.getJSONObject(key);
					parse(value, outMap);
				} catch (Exception e) {
					val = json.getString(key);
				}

				if (val != null) {
					outMap.put(key, val);
				}
			}
			return outMap;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Runs on the UI thread after doInBackground whatever the outcome, so the dialog
			// closes even when the fetch failed.
			if (pd!=null && pd.isShowing()) {
				pd.dismiss();
			}
		}

		// Returns the text of the element's first child, or an empty string
		public String getCharacterDataFromElement(Element e) {
			Node child = e.getFirstChild();
			String text = "";
			if (child instanceof CharacterData) {
				CharacterData cd = (CharacterData) child;
				text = cd.getData();
			}
			return text;
		}
	}

	/**
	 * Fetches the districts of selected_state. It shows no progress dialog of its own; the one
	 * GetAssembly shows names both lists.
	 */
	class GetDistrict extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			// selected_state is read when the task runs rather than when it was started, so a
			// state picked in between is the one fetched.
			String district_url = MEMBER_URL + "stateDistrictAssembly/type/" + "district/id_state/" + selected_state;
			
			Log.v(TAG,"district_url="+district_url);
			HttpPost httppost = new HttpPost(district_url);
			try {
				try {
					// Execute HTTP Post Request
					HttpResponse response = httpclient.execute(httppost);

					String responseBody = EntityUtils.toString(response.getEntity());
					
					
					
					// Reply handling matches GetState, but a failure only shows an alert because
					// this task has no dialog to dismiss.
					if (responseBody.contains("datastring")) {
						Log.v(TAG,"Response district:-"+responseBody);
						JSONObject o = new JSONObject(responseBody);
						JSONObject data = o.getJSONObject("datastring");
						Map outMap = new HashMap();
						outMap = parse(data, outMap);
						String list = outMap.get("names").toString()
								.replace("[", "").replace("]", "")
								.replace("\"", "").trim();
						final String[] dist_lists = list.split(",");
						String idlist = outMap.get("ids").toString()
								.replace("[", "").replace("]", "")
								.replace("\"", "").trim();
						// Replaced on every reply; until the district listener fires for the new
						// adapter, selected_dist still holds the id chosen under the previous
						// list.
						dist_ids = idlist.split(",");
					
						// A single id "0" means the state has no district list. The free-text
						// district field replaces the spinner, and the id of an earlier state's
						// district no longer counts, so checkValidation asks for the text.
						if (dist_ids[0].equals("0")&&dist_ids.length==1) {
							// views may only be changed on the UI thread
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									district_txt.setVisibility(View.VISIBLE);
									district.setVisibility(View.GONE);
									selected_dist = "0";
								}
							});
						} else {
							try {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// For a state with its own list the spinner returns and
										// the text field hides; any typed text is then ignored,
										// since SubmitThroughWeb checks the field's visibility.
										district_txt.setVisibility(View.GONE);
										district.setVisibility(View.VISIBLE);

										ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
												MembershipActivity.this,
												android.R.layout.simple_spinner_dropdown_item,
												dist_lists);
										district.setAdapter(spinnerAdapter);
									}
								});

							} catch (Exception e) {
								Log.v(TAG, "Exception:- "+e.toString());
							}
						}

					} else {

							runOnUiThread(new Runnable() {
								public void run() {

									showAlert("Unable to get District.");

								}
							});

					}

				} catch (final ConnectException connectException) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									MembershipActivity.this,
									"Connection Exception."
											+ "Data send failed."
											+ connectException.toString(), Toast.LENGTH_LONG)
									.show();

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
		 * Same flattening as GetState.parse: nested objects are walked, and other values are
		 * stored as strings in one shared map.
		 */
		public Map parse(JSONObject json, Map outMap) throws JSONException {
			for (Iterator iter = json.keys(); iter.hasNext();) {
				String key = (String) iter.next();
				String val = null;
				try {
					JSONObject value = json.getJSONObject(key);
					parse(value, outMap);
				} catch (Exception e) {
					val = json.getString(key);
				}

				if (val != null) {
					outMap.put(key, val);
				}
			}
			return outMap;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		// Returns the text of the element's first child, or an empty string
		public String getCharacterDataFromElement(Element e) {
			Node child = e.getFirstChild();
			String text = "";
			if (child instanceof CharacterData) {
				CharacterData cd = (CharacterData) child;
				text = cd.getData();
			}
			return text;
		}
	}
	
	
	/**
	 * Fetches the assemblies of selected_state and shows the progress dialog for the district and
	 * assembly load, kept in the activity field pdda.
	 */
	class GetAssembly extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdda = ProgressDialog.show(MembershipActivity.this, "",
					"Getting District and Assembly...", true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			String assembly_url = MEMBER_URL + "stateDistrictAssembly/type/" + "assembly/id_state/" + selected_state;
			
			Log.v(TAG,"assembly_url="+assembly_url);
			HttpPost httppost = new HttpPost(assembly_url);
			try {
				try {
					// Execute HTTP Post Request
					HttpResponse response = httpclient.execute(httppost);

					String responseBody = EntityUtils.toString(response.getEntity());
				
					if (responseBody.contains("datastring")) {
						Log.v(TAG,"Response assembly:-"+responseBody);
						JSONObject o = new JSONObject(responseBody);
						JSONObject data = o.getJSONObject("datastring");
						Map outMap = new HashMap();
						outMap = parse(data, outMap);
						String list = outMap.get("names").toString()
								.replace("[", "").replace("]", "")
								.replace("\"", "").trim();
						final String[] assembly_lists = list.split(",");
						String idlist = outMap.get("ids").toString()
								.replace("[", "").replace("]", "")
								.replace("\"", "").trim();
						// Replaced on every reply, so assembly ids always match the list just set
						// on the spinner.
						assembly_ids = idlist.split(",");
						
						// Every reply sets the list; with a single "0" id it is the placeholder alone, so
						// no earlier state's assembly stays selected and the submission has an item to read.
						try {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {

									ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
											MembershipActivity.this,
											android.R.layout.simple_spinner_dropdown_item,
											assembly_lists);
									assembly_spin.setAdapter(spinnerAdapter);
								}
							});

						} catch (Exception e) {
							Log.v(TAG, "Exception:- "+e.toString());
						}

					} else {

							runOnUiThread(new Runnable() {
								public void run() {

									showAlert("Unable to get Assembly.");
									if (pdda.isShowing() && pdda != null) {
										pdda.dismiss();
									}

								}
							});

					}

				} catch (final ConnectException connectException) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									MembershipActivity.this,
									"Connection Exception."
											+ "Data send failed."
											+ connectException.toString(), Toast.LENGTH_LONG)
									.show();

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

		public Map parse(JSONObject json, Map outMap) throws JSONException {
			for (Iterator iter = json.keys(); iter.hasNext();) {
				String key = (String) iter.next();
				String val = null;
				try {
					JSONObject value = json.getJSONObject(key);
					parse(value, outMap);
				} catch (Exception e) {
					val = json.getString(key);
				}

				if (val != null) {
					outMap.put(key, val);
				}
			}
			return outMap;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Dismisses the dialog after every outcome; the failure branch may already have closed
			// it, which the isShowing test covers.
			if (pdda.isShowing() && pdda != null) {
				pdda.dismiss();
			}
		}

		// Returns the text of the element's first child, or an empty string
		public String getCharacterDataFromElement(Element e) {
			Node child = e.getFirstChild();
			String text = "";
			if (child instanceof CharacterData) {
				CharacterData cd = (CharacterData) child;
				text = cd.getData();
			}
			return text;
		}
	}
	
	/**
	 * Posts the form as URL-encoded fields to membershipEntry and reports the outcome. registered
	 * and msg carry the result from doInBackground to onPostExecute, while the success and
	 * rejection dialogs and the connection toast are posted straight to the UI thread.
	 */
	class SubmitThroughWeb extends AsyncTask<Void, Void, Void> {
		ProgressDialog pdd;
		String msg = "";
		boolean registered = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdd = ProgressDialog.show(MembershipActivity.this, "",
					"Creating Member...", true);

		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(MEMBER_URL + "membershipEntry");
			
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(50);
			Log.v(TAG, past_experience.getText().toString().trim() + "\n"
					+ remarks.getText().toString().trim() + "\n"
					+ et_firstname.getText().toString().trim() + "\n"
					+ assembly_spin.getSelectedItem().toString().trim());

			// A guest posts user_id 0 with empty experience and remarks whatever those fields
			// hold; a logged-in user posts the stored id and the trimmed text.
			if (id_user == 0) {
				nameValuePairs.add(new BasicNameValuePair("member[user_id]", "0"));
				nameValuePairs.add(new BasicNameValuePair("member[past_experience]", ""));
				nameValuePairs.add(new BasicNameValuePair("member[remark]", ""));
			} else {
				nameValuePairs.add(new BasicNameValuePair("member[user_id]", id_user+""));
				nameValuePairs.add(new BasicNameValuePair("member[past_experience]", past_experience.getText().toString().trim()));
				nameValuePairs.add(new BasicNameValuePair("member[remark]", remarks.getText().toString().trim()));
			}
			nameValuePairs.add(new BasicNameValuePair("member[gender]", gender));
			nameValuePairs.add(new BasicNameValuePair("member[name]", et_firstname.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("member[guardian_name]", guardian_name.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("member[dob]", dob.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("member[mobile]", mobile.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("member[email]", email.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("member[state]", selected_state));
			// Where the free-text field replaces the spinner, the typed district is sent.
			nameValuePairs.add(new BasicNameValuePair("member[district]", district_txt.getVisibility() == View.VISIBLE ? district_txt.getText().toString().trim() : selected_dist));
			nameValuePairs.add(new BasicNameValuePair("member[assembly]", assembly_spin.getSelectedItem().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("member[address]", address.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("member[voter_id]", voter_id.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("member[house_no]", h_no.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("member[pin]", pin.getText().toString().trim()));
			// Only Yes maps to V; No and the empty starting value both map to M.
			if(login_type.equals("Yes")) {
				nameValuePairs.add(new BasicNameValuePair("member[login_type]", "V"));
			} else {
				nameValuePairs.add(new BasicNameValuePair("member[login_type]", "M"));
			}
			nameValuePairs.add(new BasicNameValuePair("payment[amount]", sub_fee.toString()));
			// The referrer number is added only while its box is checked, so a number typed and
			// then unchecked is not sent.
			if (ref_checkbox.isChecked()) {
				nameValuePairs.add(new BasicNameValuePair("member[referer_no]", ref_number.getText().toString().trim()));
			}
			

			try {
				// UrlEncodedFormEntity can throw UnsupportedEncodingException, caught at the outer
				// level; then no request is sent, msg stays empty, and onPostExecute only closes
				// the dialog.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				Log.v(TAG, "Request :" + nameValuePairs.toString());
				
				try {
					// Execute HTTP Post Request
					HttpResponse response = httpclient.execute(httppost);
					
					String responseBody = EntityUtils.toString(response.getEntity());
					Log.v(TAG, "response : " + responseBody);
					
					// Three kinds of reply count as success: one containing @@@, one containing
					// the SMS text, or one that is exactly success in any case once trimmed. Every
					// other reply goes to the failure branch.
					if (responseBody.contains("@@@") || responseBody.trim().equalsIgnoreCase("success") || responseBody.contains("SMS Sent Sucessfully"))  {
						registered = true;
						runOnUiThread(new Runnable() {
							public void run() {

								AlertDialog.Builder builder = new AlertDialog.Builder(MembershipActivity.this);
								builder.setMessage("Registration Successful.");
								builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										// OK starts this same activity again with an empty form
										// and finishes the current one.
										Intent i = new Intent(MembershipActivity.this, MembershipActivity.class);
										startActivity(i);
										finish();
									}
								});
								builder.show();
								
								if (pdd.isShowing() && pdd != null) {
									pdd.dismiss();
								}

							}
						});
					} else {
						// Other responses are split on commas and the second field is shown as the
						// reason, e.g. "error,Mobile exists" shows "Mobile exists"; a response with
						// no comma is shown whole.
						final String[] arr = responseBody.split(",");

						runOnUiThread(new Runnable() {
							public void run() {

								showAlert("Registration failed due to "
										+ arr[arr.length > 1 ? 1 : 0]);
								if (pdd.isShowing() && pdd != null) {
									pdd.dismiss();
								}

							}
						});

					}

				} catch (final ConnectException connectException) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									MembershipActivity.this,
									"Connection Exception."
											+ "Data send failed."
											+ connectException.toString(), Toast.LENGTH_LONG)
									.show();

						}
					});
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					msg = "Data send failed." + e.toString();
				} catch (IOException e) {
					e.printStackTrace();
					msg = "Data send failed." + e.toString();
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after every outcome. Only a registration the server accepted
			// clears the form; a failure keeps it for a retry, and a failed send is shown here.
			if (registered) {
				// Address, house number, referrer number and the assembly choice are left as they
				// were.
				et_firstname.setText("");
				dob.setText("");
				mobile.setText("");
				email.setText("");
				// Moving the state spinner back to position 0 fires its listener when the
				// selection changes, which refetches for that entry's id unless it is "0".
				state.setSelection(0);
				district.setSelection(0);
				voter_id.setText("");
				pin.setText("");
				guardian_name.setText("");
				past_experience.setText("");
				remarks.setText("");
			} else if (msg.length() > 0) {
				showAlert(msg);
			}

			if (pdd.isShowing() && pdd != null) {
				pdd.dismiss();
			}
		}

		// Returns the text of the element's first child, or an empty string
		public String getCharacterDataFromElement(Element e) {
			Node child = e.getFirstChild();
			String text = "";
			if (child instanceof CharacterData) {
				CharacterData cd = (CharacterData) child;
				text = cd.getData();
			}
			return text;
		}
	}

	/**
	 * Returns true only when every check passes, showing one alert for the first failure and
	 * clearing the field behind an invalid mobile, PIN, referrer or email value. Checks run in
	 * order: declaration, required fields, mobile length and range, PIN, referrer, email.
	 */
	public boolean checkValidation() {
		boolean ret = true;
		if(declare_title.isChecked()) {
		// Name, mobile and district are the required fields; district counts as filled when the
		// free-text field has text or a spinner id other than "0" is held. An empty email or PIN
		// passes.
		if (et_firstname.getText().toString().equals("")
				|| mobile.getText().toString().equals("")
				|| mobile.getText().toString().length() == 0
				|| (district_txt.getText().toString().equals("") && selected_dist
						.equals("0")))

		{
			ret = false;
			showAlert("You should fill up all the mandatory fields.");

		} else if (mobile.getText().toString().length() == 0) {
			ret = false;
			showAlert("Please Enter a valid Mobile Number.");
			mobile.setText("");
		} else if (mobile.getText().toString().length() == 10) {
			BigInteger b1 = new BigInteger(mobile.getText().toString());
			BigInteger b2 = new BigInteger("1000000000");
			BigInteger b3 = new BigInteger("9999999999");

			int lowerCompare = b1.compareTo(b2);
			int upperCompare = b1.compareTo(b3);

			/* ((b1 > b2) || (b1 == b2)) && ((b1 < b3) || (b1 == b3))*/

			if ((lowerCompare == 1 || lowerCompare == 0) && (upperCompare == -1 || upperCompare == 0)) {
				// An empty PIN passes and only lengths one to five are refused here.
				if (pin.getText().toString().length() > 0 && pin.getText().toString().length() < 6) {
					showAlert("Please Enter a valid PIN.");
					pin.setText("");
					ret = false;
				} else {
				
				// Check Referer No
				if (ref_checkbox.isChecked()) {
					if (ref_number.getText().toString().length() > 0) {
						if (ref_number.getText().toString().length() == 10) {
							BigInteger b11 = new BigInteger(ref_number.getText().toString());
							BigInteger b22 = new BigInteger("1000000000");
							BigInteger b33 = new BigInteger("9999999999");

							int refLowerCompare = b11.compareTo(b22);
							int refUpperCompare = b11.compareTo(b33);

							/* ((b11 > b22) || (b11 == b22)) && ((b11 < b33) || (b11 == b33))*/

							if ((refLowerCompare == 1 || refLowerCompare == 0) && (refUpperCompare == -1 || refUpperCompare == 0)) {

							} else {
								ret = false;
								ref_number.setText("");
								showAlert("Please Enter a valid Mobile Number.");
								return ret;
							}
						} else {
							ret = false;
							ref_number.setText("");
							showAlert("Please Enter a valid Mobile Number.");
							return ret;
						}
					} else {
						ret = false;
						showAlert("Please provide referer Mobile Number.");
						return ret;
					}

				}
					
					// Email is optional: an empty field passes, otherwise the text must match
					// validateEmailAddress. Only here can ret turn true again, and this is reached
					// only when every earlier check passed.
					if (email.getText().toString().equals("")
						|| validateEmailAddress(email.getText().toString().trim())) {
							ret = true;
						} else {
							ret = false;
							email.setText("");
							showAlert("Invalid Email Address.");
						}}
				
			} else {
				ret = false;
				showAlert("Please Enter a valid Mobile Number.");
				mobile.setText("");
			}
		} else {
			ret = false;
			showAlert("Please Enter a valid Mobile Number.");
			mobile.setText("");
		}
	} else {
		ret = false;
		showAlert("Please Check The Declaration.");
	}
		return ret;
	}

	/************ Alert Function *********/
	public void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MembershipActivity.this);
		builder.setMessage(msg);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Inflates the main menu; only the Up item is handled below.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Up leads to the dashboard for a logged-in user and to the login screen for a guest,
	 * finishing this screen; every item is reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Take appropriate action for each action item click

		switch (item.getItemId()) {
		case android.R.id.home:
			if (id_user != 0) {
				Intent i = new Intent();
				i.setClass(MembershipActivity.this, DashBoardActivity.class);
				startActivity(i);
				finish();
			} else {
				Intent i = new Intent();
				i.setClass(MembershipActivity.this, LoginActivity.class);
				startActivity(i);
				finish();
			}

			break;
		}

		return true;
	}

	/**
	 * Back lets the platform finish the activity first, then opens the same place as Up, chosen by
	 * id_user.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (id_user != 0) {
			Intent i = new Intent();
			i.setClass(MembershipActivity.this, DashBoardActivity.class);
			startActivity(i);
			finish();
		} else {
			Intent i = new Intent();
			i.setClass(MembershipActivity.this, LoginActivity.class);
			startActivity(i);
			finish();
		}

	}
}
