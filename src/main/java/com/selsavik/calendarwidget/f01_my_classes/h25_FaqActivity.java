/*
 * Shows the activity_faq layout and finishes when its close button is tapped.
 */
package com.selsavik.calendarwidget.f01_my_classes;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.selsavik.calendarwidget.R;

public class h25_FaqActivity extends AppCompatActivity {

	private Button closeButton;

	@Override
	protected void onCreate(final Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.activity_faq);
		
		// Show the action bar.
		final ActionBar actionBar = getSupportActionBar();
		// A null action bar from a theme without one throws here; the exception is logged and the
		// screen still opens.
		try {
			actionBar.show();
		} catch (Exception e) {
			Log.d("Exception", "ActionBar not found");
		}

		closeButton = (Button) findViewById(R.id.btn_faq_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
