/*
 * Stand-in for com.jrummyapps.android.colorpicker.ColorPreference (jrummyapps colorpicker).
 * The one served build (com.jrummyapps:colorpicker:2.1.7) persists an int and has none of the
 * members the app calls (e(boolean), c(int), ...), so it cannot hold the app's colour strings:
 * a "Y"/"N" use-this-colour flag followed by 8 hex digits ARGB, e.g. "Y64000000". Only the called
 * members, read from the app's callers; the picker is a plain dialog.
 */
package com.jrummyapps.android.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

public class ColorPreference extends Preference {

    private static final int[] DEFAULT_PALETTE = {0xFFFFFFFF, 0xFFDCDCDC, 0xFF9E9E9E, 0xFF595959, 0xFF000000,
            0xFFFF7878, 0xFFF0F214, 0xFFB2EC5D, 0xFF40AC4B, 0xFF8AADCE, 0xFF00A9FF, 0xFFD37B00};
    // free: black in several transparencies
    private static final int[] FREE_PALETTE = {0x00000000, 0x32000000, 0x64000000, 0x80000000, 0xB4000000, 0xFF000000};
    // premium: colours, half transparent
    private static final int[] PREMIUM_PALETTE = {0x64000000, 0x80000000, 0x80D4D4D4, 0x80707070, 0x8000A9FF,
            0x80009E12, 0x809E0000, 0x80D37B00, 0x80D2DD00, 0x64FFFFFF};

    private String value = "YFF000000";
    private boolean showSwitch = false;
    private int dialogType = 0;
    private boolean allowPresets = true;
    private boolean allowCustom = true;
    private boolean showAlpha = false;
    private boolean showShades = false;
    private int[] presets = DEFAULT_PALETTE;
    private String dialogTitle = null;
    private String dialogNote = "";

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the Y/N use-this-colour switch. */
    public void e(boolean show) {
        showSwitch = show;
    }

    /** 1: the dialog shows the preset palette, 0: free choice. */
    public void c(int type) {
        dialogType = type;
    }

    /** Presets offered besides free choice. */
    public void a(boolean allow) {
        allowPresets = allow;
    }

    /** Free choice offered besides the presets. */
    public void b(boolean allow) {
        allowCustom = allow;
    }

    /** Free choice takes alpha too (8 hex digits instead of 6). */
    public void c(boolean show) {
        showAlpha = show;
    }

    /** Each preset also offered as a darker shade. */
    public void d(boolean show) {
        showShades = show;
    }

    /** The free palette. */
    public void c() {
        presets = FREE_PALETTE;
    }

    /** The premium palette. */
    public void b() {
        presets = PREMIUM_PALETTE;
    }

    /** Back to the default palette. */
    public void d() {
        presets = DEFAULT_PALETTE;
    }

    /** Dialog title. */
    public void b(String title) {
        dialogTitle = title;
    }

    /** Dialog note. */
    public void c(String note) {
        dialogNote = note;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default is read as a string attribute; the library's ColorPreference reads an
        // integer there, with black when the attribute is absent.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            value = getPersistedString(value);
        } else {
            value = (String) defaultValue;
            persistString(value);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ViewGroup frame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
        if (frame != null) {
            frame.removeAllViews();
            View swatch = new View(getContext());
            swatch.setBackgroundColor(getColor());
            swatch.setVisibility(showSwitch && value.startsWith("N") ? View.INVISIBLE : View.VISIBLE);
            frame.addView(swatch, new ViewGroup.LayoutParams(dp(24), dp(24)));
            frame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onClick() {
        final Context context = getContext();
        final int color = getColor();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dp(16), dp(8), dp(16), dp(8));
        ScrollView scroll = new ScrollView(context);
        scroll.addView(layout);

        if (dialogNote.length() > 0) {
            TextView note = new TextView(context);
            note.setText(dialogNote);
            layout.addView(note);
        }
        final CheckBox useColor = new CheckBox(context);
        useColor.setText("Use this color");
        useColor.setChecked(value.startsWith("Y"));
        if (showSwitch) {
            layout.addView(useColor);
        }
        final boolean customShown = dialogType == 0 || allowCustom;
        final EditText hexText = new EditText(context);
        hexText.setSingleLine(true);
        hexText.setHint(showAlpha ? "AARRGGBB" : "RRGGBB");
        hexText.setText(showAlpha ? String.format(Locale.US, "%08X", color) : String.format(Locale.US, "%06X", color & 0xFFFFFF));
        if (customShown) {
            layout.addView(hexText);
        }

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(dialogTitle != null ? dialogTitle : getTitle())
                .setView(scroll)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        int picked = color;
                        if (customShown) {
                            String hex = hexText.getText().toString().trim();
                            // text that is no colour is not taken
                            if (hex.length() != (showAlpha ? 8 : 6) || !hex.matches("[0-9a-fA-F]+")) {
                                return;
                            }
                            picked = (int) Long.parseLong(hex, 16);
                            if (!showAlpha) {
                                picked = (color & 0xFF000000) | picked;
                            }
                        }
                        save(flag(useColor), picked);
                    }
                })
                .create();

        if (dialogType == 1 || allowPresets) {
            for (int preset : presets) {
                addPreset(layout, dialog, useColor, preset);
                if (showShades) {
                    addPreset(layout, dialog, useColor, (preset & 0xFF000000) | ((preset >> 1) & 0x7F7F7F));
                }
            }
        }
        dialog.show();
    }

    // one palette row: the colour as background, its hex as text; a click takes it
    private void addPreset(LinearLayout layout, final AlertDialog dialog, final CheckBox useColor, final int preset) {
        TextView swatch = new TextView(getContext());
        swatch.setText(String.format(Locale.US, "#%08X", preset));
        swatch.setBackgroundColor(preset);
        boolean dark = Color.alpha(preset) >= 0x80
                && (Color.red(preset) * 299 + Color.green(preset) * 587 + Color.blue(preset) * 114) / 1000 < 128;
        swatch.setTextColor(dark ? Color.WHITE : Color.BLACK);
        swatch.setPadding(dp(8), dp(12), dp(8), dp(12));
        swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(flag(useColor), preset);
                dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(4);
        layout.addView(swatch, params);
    }

    // the flag from the switch where it is shown, else the stored one
    private String flag(CheckBox useColor) {
        if (showSwitch) {
            return useColor.isChecked() ? "Y" : "N";
        }
        return value.substring(0, 1);
    }

    private void save(String flag, int color) {
        String newValue = flag + String.format(Locale.US, "%08X", color);
        if (callChangeListener(newValue)) {
            value = newValue;
            persistString(newValue);
            notifyChanged();
        }
    }

    private int getColor() {
        return (int) Long.parseLong(value.substring(1), 16);
    }

    private int dp(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }
}
