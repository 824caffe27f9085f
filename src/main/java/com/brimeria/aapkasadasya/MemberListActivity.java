/*
 * Shows the member-listing layout under an action bar with an up arrow and loads the user id from
 * the shared preferences file. Up and back both leave by starting a fresh dashboard and finishing,
 * because the dashboard finished itself when it opened this screen.
 */
package com.brimeria.aapkasadasya;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;

public class MemberListActivity extends Activity {
	int id_user;
	private final String MyPREFERENCES = "AAPSADASYA" ;
	private static final String SAMPLE_DB_NAME = "aks.sqlite" ;
	private SQLiteDatabase sampleDB = null;
	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memberlist_layout);
		
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
    	bar.setTitle(Html.fromHtml("<font color='#FFFFFF'> Member Listing </font>"));
    	
    	SharedPreferences prfs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
    	// Falls back to 0, the field's initial value, when the key is absent. The id_user extra
    	// sent by the dashboard is not read here.
    	id_user =  prfs.getInt("id_user", id_user);
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.memberlist, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	       
	       case android.R.id.home:
	       {
	    	Intent i = new Intent();
			i.setClass(MemberListActivity.this, DashBoardActivity.class);
			startActivity(i);
			finish();
	    	break;
	       }
	    }
	    return true;
	} 
	
	/**
	 * The new DashBoardActivity rebuilds its state from preferences, so nothing needs to be passed
	 * back.
	 */
	@Override public void onBackPressed() {
	   
	    super.onBackPressed();
	    Intent i = new Intent();
		i.setClass(MemberListActivity.this, DashBoardActivity.class);
		startActivity(i);
		finish();
	}

}
