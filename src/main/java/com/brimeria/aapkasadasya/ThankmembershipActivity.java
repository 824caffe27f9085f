/*
 * Displays the membership thank-you layout with its options menu and does nothing else; it reads
 * no extras.
 */
package com.brimeria.aapkasadasya;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class ThankmembershipActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thankmembership);
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.thankmembership, menu);
		// Returning true lets the inflated menu display.
		return true;
	}

}
