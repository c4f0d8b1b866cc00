/*
 * Displays the contents of the app-private file log.txt in a text field and offers close, clear
 * and edit buttons. onCreate reads the whole file line by line before wiring the views, so a
 * missing or unreadable file is only logged and leaves the field empty. The clear button delegates
 * to CalendarUtils.clearLog and then closes the screen. The edit button toggles the field between
 * read-only and multi-line editing, with the current mode tracked by editMode.
 */
package com.selsavik.calendarwidget.f01_my_classes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selsavik.calendarwidget.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class h23_LogActivity extends AppCompatActivity {
	// Members ////////////////////////////////////////////////////////////////
	private TextView logView;
	private EditText logText;
	private Button closeButton;
	private Button clearButton;
    private Button editButton;

	private int widgetId;
	private Context context;

	/**
	 * This is false while the field is read-only, and each tap on the edit button flips it.
	 */
	private boolean editMode = false;
	String stackTrace = "";

	// Methods ////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(final Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.activity_log);

		// Show the action bar.
		final ActionBar actionBar = getSupportActionBar();
		actionBar.show();

		final Intent intent = getIntent();
        widgetId = intent.getIntExtra("widgetId", 0);
		stackTrace = intent.getStringExtra("stackTrace");

		String results = "";
		try {
			// openFileInput reads from the app's private files directory and throws
			// FileNotFoundException when the file does not exist; that case is caught below.
			InputStream inputStream = this.openFileInput("log.txt");
			final String newLine = System.getProperty("line.separator");

			if ( inputStream != null ) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				StringBuilder stringBuilder = new StringBuilder();
				String receiveString = "";
				// readLine drops each line terminator, so every line is joined with "\n". A file
				// holding "a\r\nb" becomes "a\nb\n", and any non-empty result ends with a newline.
				while ( (receiveString = bufferedReader.readLine()) != null ) {
					stringBuilder.append(receiveString);
                    stringBuilder.append("\n");
				}
				inputStream.close();
				results = stringBuilder.toString();
			}
		}
		catch (FileNotFoundException e)
		{
			Log.e("login activity", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e("login activity", "Can not read file: " + e.toString());
		}

		logView = (TextView)findViewById(R.id.text_view);
		logText = (EditText) findViewById(R.id.report);
		logText.setText(results);

		closeButton = (Button)findViewById(R.id.btnclose);
        clearButton = (Button)findViewById(R.id.btnclear);
        editButton = (Button)findViewById(R.id.btnedit);
		this.context = getBaseContext();
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing uses the base context saved above, then closes the screen without
                // reloading the text.
                CalendarUtils.clearLog(context);
				finish();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				if (editMode) {
					// TYPE_NULL stops keyboard input, and setSingleLine(false) keeps the text
					// wrapping over several lines in both modes.
					logText.setInputType(InputType.TYPE_NULL);
					logText.setSingleLine(false);
					editMode = false;
					logText.setText(logText.getText());
				}
				else {
					// Editing mode accepts multi-line plain text from the keyboard.
					logText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
					logText.setSingleLine(false);
					editMode = true;
					logText.setText(logText.getText());
				}
            }
        });
	}
}
