/*
 * Shows the activity_search layout and finishes when its close button is tapped.
 */
package com.selsavik.calendarwidget.f01_my_classes;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.selsavik.calendarwidget.R;

public class h27_SearchActivity extends AppCompatActivity {
	// Members ////////////////////////////////////////////////////////////////
	private Button closeButton;

	// Methods ////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(final Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.activity_search);

		// Show the action bar.
		final ActionBar actionBar = getSupportActionBar();
		// getSupportActionBar returns null when the theme has no action bar. The exception from
		// show() is then caught and only logged, so the screen still opens.
		try {
			actionBar.show();
		} catch (Exception e) {
			Log.d("Exception", "ActionBar not found");
		}

		closeButton = (Button) findViewById(R.id.btn_search_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

}
