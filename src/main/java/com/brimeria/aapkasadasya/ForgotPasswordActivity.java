/*
 * Runs a password-reset request. After checking connectivity and that a username was typed, a
 * background task posts to a reset path built from the base URL and the typed username, and the UI
 * thread then reports the outcome. The task hands its result back through two activity fields,
 * successFlag and resmsg, and disables the button while the request runs. Success leads back to
 * the login screen; failure shows the server's reply and clears the field.
 */
package com.brimeria.aapkasadasya;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint("SetJavaScriptEnabled")
public class ForgotPasswordActivity extends Activity {

	EditText username;
	Button forgotpwdButton;
	ConnectionDetector cd;
	/**
	 * Set in doInBackground and read in onPostExecute. AsyncTask always runs onPostExecute after
	 * doInBackground returns, which is why these plain fields are enough to pass the result
	 * across.
	 */
	Boolean successFlag=false;
	String resmsg = "";
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password_layout);
		
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
    	bar.setTitle(Html.fromHtml("<font color='#FFFFFF'> Reset Password </font>"));
    	
 	   cd = new ConnectionDetector(this);
 	   username = (EditText) findViewById(R.id.username);
 	   forgotpwdButton = (Button) findViewById(R.id.forgotpwdButton);
 	   forgotpwdButton.setOnClickListener(new OnClickListener() {
 		@Override
 		public void onClick(View v) {
 			// Connectivity is checked first, so a missing username is only reported when a
 			// connection exists.
 			if(cd.isConnectingToInternet())
 			{
 				// Input that is only whitespace counts as empty.
 				if(!username.getText().toString().trim().equals(""))
 				{
 					//Calling forgotPwd class
 					new forgotPwd().execute();
 				}
 				else
 				{
 					showAlert("Please provide the Username.");
 				}
 				
 			}
 			else
 			{
 				showAlert("There is no Internet Connection.");
 			}
 		} 
 	});	
	}
	
	/**
	 * Back and the action-bar home item both start the login screen explicitly and then finish
	 * this one.
	 */
	@Override public void onBackPressed() {
	   
	    super.onBackPressed();
	    Intent i = new Intent();
		i.setClass(ForgotPasswordActivity.this, LoginActivity.class);
		startActivity(i);
		finish();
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
		getMenuInflater().inflate(R.menu.forgot_password, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	       
	       case android.R.id.home:
	       {
	    	Intent i = new Intent();
			i.setClass(ForgotPasswordActivity.this, LoginActivity.class);
			startActivity(i);
			finish();
	    	break;
	       }
	    }
	    return true;
	} 
	class forgotPwd extends AsyncTask<Void, Void, Void>{

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		// Disabling the button stops a second tap from starting a parallel request until
    		// onPostExecute enables it again.
    		forgotpwdButton.setEnabled(false);
    	}
    	
       @Override
       protected Void doInBackground(Void... params) {
    	   HttpResponse response = null;
    	   String resBody = null;
    	   DefaultHttpClient httpclient = new DefaultHttpClient();
    	   Log.v(CommonUtilities.TAG,"URL :"+CommonUtilities.BASE_URL+"user/mobileForgotpwd/username/"+username.getText().toString());
           // The typed text is appended to the path as is, untrimmed, even though the emptiness
           // check used the trimmed text.
           HttpPost httppost = new HttpPost(CommonUtilities.BASE_URL+"user/mobileForgotpwd/username/"+username.getText().toString());
    	             
    	        try {
    	             // Any exception leaves response null, which falls through to the empty-body
    	             // case below.
    	             response = httpclient.execute(httppost);
    	        } catch(Exception e) {
    	        	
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
    	        // No response or unreadable body: treat as a failed request
    	        if (resBody == null) {
    	        	resBody = "";
    	        }
    	        Log.v(CommonUtilities.TAG," Forgot password Response : "+resBody);
    	        resmsg = resBody;
    	        // Only a body that is exactly 1 after trimming counts as success. For example,
    	        // "1\n" succeeds, while "0" or an empty body fails and becomes the alert text.
    	        if(resBody.trim().equals("1"))
    	        {
    	        	successFlag=true;
    	        }
    	        else
    	        {
    	        	successFlag = false;
    	        }
    	 
    	        return null;
       }
       
       @Override
       protected void onPostExecute (Void result){
            super.onPostExecute(result);
            forgotpwdButton.setEnabled(true);
            
            if(successFlag)
        	{
        	    AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPasswordActivity.this);
        	    builder.setMessage("Please check your email  to reset password.");
        	    // Navigation to login waits until the user confirms the dialog.
        	    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        	        public void onClick(DialogInterface dialog, int which) {
        	            dialog.dismiss();
        	            Intent i = new Intent();
						i.setClass(ForgotPasswordActivity.this, LoginActivity.class);
						startActivity(i);
						finish();
        	        }
        	    });
        	   
        	    AlertDialog alert = builder.create();
        	    alert.show();
        	}
            else
        	{
            	// The raw response text becomes the message, and the field is cleared for another
            	// attempt.
            	showAlert(resmsg);
            	username.setText("");
        	}
        }
	}
}
