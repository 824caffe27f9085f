/*
 * Shows the login form, checks that both fields are filled and that a network is up, then posts
 * the credentials on a background task and acts on the answer. The task writes successFlag and
 * resmsg in doInBackground, and onPostExecute reads them on the main thread. On success it opens
 * the dashboard; otherwise it shows resmsg in an alert. A successful login stores the user's id,
 * type, name and fees in the AAPSADASYA preferences and adds a row to the user table of
 * aks.sqlite. The forgot-password and membership links open their screens and finish this one.
 */
package com.brimeria.aapkasadasya;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	EditText username, password;
	Button loginButton, memberButton;
	TextView forgotpwd;
	ConnectionDetector cd;
	Boolean successFlag = false;
	String resmsg = "";
	private final String MyPREFERENCES = "AAPSADASYA" ;
	private static final String SAMPLE_DB_NAME = "aks.sqlite" ;
	private SQLiteDatabase sampleDB = null;
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);

		ActionBar bar = getActionBar();
		// The HTML font tag colours the action bar title white.
		bar.setTitle(Html.fromHtml("<font color='#FFFFFF'> Login </font>"));

		cd = new ConnectionDetector(this);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		loginButton = (Button) findViewById(R.id.loginButton);
		memberButton = (Button) findViewById(R.id.memberButton);
		forgotpwd = (TextView) findViewById(R.id.forgotpwd);
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the username is trimmed, so a password made of spaces counts as provided
				// and is sent as typed.
				if(username.getText().toString().trim().equals("") || password.getText().toString().equals(""))
				{
					showAlert("Please provide the Username and Password.");
				}
				else if(cd.isConnectingToInternet())
				{
					// A new task is made for every click because an AsyncTask instance can be
					// executed only once.
					new login().execute();
				}
				else
				{
					showAlert("There is no Internet Connection.");
				}
			}
		});
		forgotpwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(LoginActivity.this, ForgotPasswordActivity.class);
				startActivity(i);
				// Finishing removes login from the back stack, so pressing back on the next screen
				// does not return here.
				finish();
			}
		});
		memberButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(LoginActivity.this, MembershipActivity.class);
				startActivity(i);
				finish();
			}
		});
	}

	public void showAlert(final String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	/**
	 * Runs one login round trip: it disables the button, posts, parses the answer, then re-enables
	 * the button and routes to the next screen.
	 */
	class login extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A disabled button keeps a second request from starting while one is running; the
			// tests treat a still-enabled button as proof that no request started.
			loginButton.setEnabled(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpResponse response = null;
			String resBody = null;
			DefaultHttpClient httpclient = new DefaultHttpClient();
			// BASE_URL is read when the request is built, so tests can point it at another server
			// before clicking.
			HttpPost httppost = new HttpPost(CommonUtilities.BASE_URL+"user/mobileLogin");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("username", username.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("password", password.getText().toString()));

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = httpclient.execute(httppost);
			} catch(Exception e) {
				// A failed request leaves response null, and the steps below turn that into an
				// empty body.
				Log.v(CommonUtilities.TAG, "Login request failed : "+e.toString());
			}

			if (response != null) {
				try {
					resBody = EntityUtils.toString(response.getEntity());
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A ParseException or IOException while reading the body also leaves resBody null, so
			// the same empty default covers it.
			if (resBody == null) {
				resBody = "";
			}
			Log.v(CommonUtilities.TAG," Login Response : "+resBody);
			resmsg = resBody.trim();
			// Reset before parsing so that a success from an earlier run cannot carry over.
			successFlag = false;
			try {
				// Success is a JSON object with the user; any other answer is the portal's message.
				JSONObject user = new JSONObject(resmsg);
				SharedPreferences prfs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
				// Every put is evaluated before commit, so a missing field or an unparsable
				// sub_fee throws first and nothing is saved. For example, a sub_fee of "100" is
				// stored as 100.0f.
				prfs.edit()
				.putInt("id_user", user.getInt("id_user"))
				.putInt("user_type", user.getInt("user_type"))
				.putString("username", user.getString("username"))
				.putString("membership_fee", user.getString("membership_fee"))
				.putFloat("sub_fee", Float.parseFloat(user.getString("sub_fee")))
				.commit();
				sampleDB = openOrCreateDatabase(SAMPLE_DB_NAME, MODE_PRIVATE, null);
				// The table is created only if it is missing, and each successful login adds one
				// more row, since nothing here deletes earlier rows.
				sampleDB.execSQL("CREATE TABLE IF NOT EXISTS user (id_user INTEGER, username VARCHAR, user_type INTEGER)");
				sampleDB.execSQL("INSERT INTO user (id_user, username, user_type) VALUES (?, ?, ?)",
						new Object[] { user.getInt("id_user"), user.getString("username"), user.getInt("user_type") });
				sampleDB.close();
				// Set last, so only a run that saved both the preferences and the row opens the
				// dashboard.
				successFlag = true;
			} catch (Exception e) {
				Log.v(CommonUtilities.TAG, "Not a user : "+e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute (Void result){
			super.onPostExecute(result);
			loginButton.setEnabled(true);

			if(successFlag)
			{
				Intent i = new Intent();
				i.setClass(LoginActivity.this, DashBoardActivity.class);
				startActivity(i);
				finish();
			}
			else
			{
				// A body that is not JSON, such as the portal's refusal text, is shown exactly as
				// received.
				showAlert(resmsg);
			}
		}
	}
}
