/*
 * Runs as a test to start the app's launcher screen against the portal and print it. start
 * resolves the launcher activity from the package's launch intent and builds it with that intent.
 * It then prints the portal address, the screen's action bar title and its visible text fields.
 */
package com.brimeria.aapkasadasya;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start: the stand-in portal, then the manifest's launcher screen, printed. Run: mvn -q test -Dtest=StartApp */
public class StartApp extends PortalTestSupport {

	@Test
	public void start() throws Exception {
		String name = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(name);
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Stand-in portal: " + portal.baseUrl());
		System.out.println("Screen " + launcher.getSimpleName() + ": " + screen.getActionBar().getTitle());
		print(screen.findViewById(android.R.id.content));
	}

	/**
	 * Walks the views depth first; each visible leaf TextView prints its class and trimmed text,
	 * or its hint in brackets when the text is empty.
	 */
	static void print(View view) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			TextView field = (TextView) view;
			String label = field.getText().length() > 0 ? field.getText().toString() : "[" + field.getHint() + "]";
			System.out.println("  " + view.getClass().getSimpleName() + " " + label.trim());
		}
	}
}
