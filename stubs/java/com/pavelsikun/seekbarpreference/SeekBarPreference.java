/*
 * Stand-in for com.pavelsikun.seekbarpreference.SeekBarPreference (pavelsikun
 * material-seekbar-preference), which no registry serves. Only the members the app calls:
 * an int chosen on a seek bar in a dialog, between c(int) and b(int), shown with a(String).
 */
package com.pavelsikun.seekbarpreference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Keeps one int setting, saved through the Preference int store and shown with its unit beside the
 * title. A click opens a dialog whose seek bar spans the minimum to the maximum read at that
 * moment. OK saves the chosen value only if the change listener accepts it, and Cancel keeps the
 * old one.
 */
public class SeekBarPreference extends Preference {

    private int value;
    private int minValue = 0;
    private int maxValue = 100;
    private String unit = "";

    public SeekBarPreference(Context context, int defaultValue) {
        super(context);
        value = defaultValue;
    }

    /** Minimum. */
    public void c(int min) {
        minValue = min;
    }

    /** Maximum. */
    public void b(int max) {
        maxValue = max;
    }

    /** Unit shown after the value. */
    public void a(String unit) {
        this.unit = unit;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, value);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            value = getPersistedInt(value);
        } else {
            value = (Integer) defaultValue;
            persistInt(value);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ViewGroup frame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
        if (frame != null) {
            frame.removeAllViews();
            TextView shown = new TextView(getContext());
            shown.setText(label(value));
            frame.addView(shown);
            frame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onClick() {
        Context context = getContext();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        final TextView shown = new TextView(context);
        shown.setText(label(value));
        layout.addView(shown);
        // SeekBar counts from 0, so the bar holds value - minValue
        final SeekBar seekBar = new SeekBar(context);
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(value - minValue);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                shown.setText(label(minValue + progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        layout.addView(seekBar);

        new AlertDialog.Builder(context)
                .setTitle(getTitle())
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int newValue = minValue + seekBar.getProgress();
                        if (callChangeListener(newValue)) {
                            value = newValue;
                            persistInt(newValue);
                            notifyChanged();
                        }
                    }
                })
                .show();
    }

    private String label(int v) {
        return v + " " + unit;
    }
}
