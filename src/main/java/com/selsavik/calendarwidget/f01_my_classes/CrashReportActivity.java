/*
 * Shows a stack trace passed in the "stackTrace" intent extra in an editable text field, and
 * closes when its close button is tapped.
 */
package com.selsavik.calendarwidget.f01_my_classes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selsavik.calendarwidget.R;

public class CrashReportActivity extends AppCompatActivity {
	// Members ////////////////////////////////////////////////////////////////
	private EditText reportView;
	private Button closeButton;
	private int widgetId;
	private Context context;

	// Methods ////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(final Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.activity_crash_report);

		// Show the action bar.
		final ActionBar actionBar = getSupportActionBar();
		actionBar.show();

		final Intent intent = getIntent();
        // The widget id defaults to 0 when the extra is absent.
        widgetId = intent.getIntExtra("widgetId", 0);
		final String stackTrace = intent.getStringExtra("stackTrace");

		reportView = (EditText) findViewById(R.id.report);
		// A missing extra gives null, and a TextView shows null as empty text.
		reportView.setText(stackTrace);
		closeButton = (Button)findViewById(R.id.btnclose);
		this.context = getBaseContext();
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closing only finishes this activity; the report text is not stored anywhere.
				finish();
			}
		});
	}
}
