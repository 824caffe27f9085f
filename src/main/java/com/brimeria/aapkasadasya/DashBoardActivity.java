/*
 * Builds the post-login dashboard. It reads the user's id, type bits, name and fee from the shared
 * preferences file, shows a welcome line with the installed version name, and reveals the create
 * and renew buttons according to bits in the type. Each button routes to another screen and
 * finishes this one. Logout wipes the preferences and the local user table before returning to the
 * login screen.
 */
package com.brimeria.aapkasadasya;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.service.MarketService;

import java.util.Locale;

public class DashBoardActivity extends Activity {

	/**
	 * Both fields default to 0 when their preference key is missing, because their initial values
	 * are passed as the getInt defaults; user_type is read as a set of bits.
	 */
	int user_type,id_user;
	//Initializing Buttons
	Button memberListButton,RenewActiveMemberButton,logoutButton,memberCreateButton,createActiveMemberButton;
	TextView welcomenote;
	/**
	 * Must match the file name MemberListActivity uses, so both screens see the same id_user.
	 */
	private final String MyPREFERENCES = "AAPSADASYA" ;
	String username,membership_fee; 
	private static final String SAMPLE_DB_NAME = "aks.sqlite" ;
	private SQLiteDatabase sampleDB = null;
	
	String appversion = null;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_layout);
		
		ActionBar bar = getActionBar();
    	bar.setTitle(Html.fromHtml("<font color='#FFFFFF'> User Dashboard </font>"));
    	
    	SharedPreferences prfs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
    	id_user =  prfs.getInt("id_user", id_user);
        user_type = prfs.getInt("user_type", user_type);
        // A missing string key falls back to its own key name, so the welcome line would read
        // "username" rather than fail.
        username =  prfs.getString("username", "username");
        membership_fee =  prfs.getString("membership_fee", "membership_fee");
		//Initializing Buttons with IDs
		welcomenote = (TextView) findViewById(R.id.welcomenote);
		memberCreateButton = (Button) findViewById(R.id.memberCreateButton);
		RenewActiveMemberButton = (Button) findViewById(R.id.RenewActiveMemberButton);
		memberListButton = (Button) findViewById(R.id.memberListButton);
		logoutButton = (Button) findViewById(R.id.logoutButton);
		
		// Asks the AQuery market service to check for a newer release at revision level, using the
		// device locale and skipping cached results.
		MarketService ms = new MarketService(this);
        ms.locale(Locale.getDefault().toString()) // Set app search locale.
        .force(true)        // To force new request without any cache.
        .level(MarketService.REVISION) // Update notification level.
        .checkVersion();    // Start check. 
        
        // If the package lookup throws, appversion stays null and the welcome text is still set
        // with that value.
        try {
			appversion =  getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		welcomenote.setText(Html.fromHtml("<font color='#000000'> Welcome "+username+". </br> Version : "+appversion + " </font>"));
		// Each test isolates one bit. With user_type 163840 (32768 + 131072) both buttons show;
		// with 32768 only the create button shows. Nothing here hides a button, so otherwise the
		// layout's visibility stands.
		if ((user_type & 32768) == 32768) {
			memberCreateButton.setVisibility(View.VISIBLE);
		}
		
		if ((user_type & 131072) == 131072) {
			RenewActiveMemberButton.setVisibility(View.VISIBLE);
		}
		memberCreateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(DashBoardActivity.this, MembershipActivity.class);
				// The id goes along as an extra. Finishing means the dashboard is not kept beneath
				// the next screen, which is why other screens return by starting a new one.
				i.putExtra("id_user", id_user);
				startActivity(i);
				finish();
			}
		});
		
		RenewActiveMemberButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(DashBoardActivity.this, RenewActiveMemberActivity.class);
				i.putExtra("id_user", id_user);
				// The fee string comes straight from preferences and may be its fallback text.
				i.putExtra("membership_fee", membership_fee);
				startActivity(i);
				finish();
			}
		});
		memberListButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(DashBoardActivity.this, MemberListActivity.class);
					i.putExtra("id_user", id_user);
					startActivity(i);
					finish();
				}
			});
		logoutButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences prfs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
			    // commit() writes synchronously, so the preferences are already empty before the
			    // login screen starts.
			    prfs.edit().clear().commit();
			    Log.v(CommonUtilities.TAG, "Clicked logout");
			    // Opens the existing local database read-write, removes every row of the user
			    // table, and closes it before leaving.
			    sampleDB = openOrCreateDatabase(SAMPLE_DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
			    String query = "DELETE FROM user" ;
			    sampleDB.execSQL(query);
			    sampleDB.close();
			    Intent i = new Intent();
				i.setClass(DashBoardActivity.this, LoginActivity.class);
				startActivity(i);
				finish();
			}
		});
		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dash_board, menu);
		return true;
	}
	
	@Override public void onBackPressed() {
	   
	    super.onBackPressed();
	    finish();
	}

}
