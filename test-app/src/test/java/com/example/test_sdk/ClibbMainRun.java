/*
 * Launches ClibbMainActivity under Robolectric and prints its title, the first view's text and
 * each options menu title, asserting nothing.
 */
package com.example.test_sdk;

import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** Starts the test app in its host: Robolectric launches ClibbMainActivity and this prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class ClibbMainRun {

	@Test
	public void run() {
		ClibbMainActivity activity = Robolectric.buildActivity(ClibbMainActivity.class).setup().get();
		// Assumes the content frame's first child is a ViewGroup whose first child is a TextView.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("Activity: " + activity.getTitle());
		System.out.println("Screen:   " + ((TextView) root.getChildAt(0)).getText());
		Menu menu = new RoboMenu(activity);
		// The return value is ignored; the RoboMenu lets the items the activity adds be listed.
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("Menu:     " + menu.getItem(i).getTitle());
		}
	}
}
