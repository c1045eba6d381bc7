package com.example.test_sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class ClibbMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set here, before anything in this activity looks up its views.
		setContentView(R.layout.clibb_main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.clibb_main, menu);
		// Returning true is what makes Android show the inflated menu.
		return true;
	}

}
