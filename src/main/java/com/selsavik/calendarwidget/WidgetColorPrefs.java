/*
 * Turns per-widget color preferences into int colors and on/off flags, and pushes one widget's
 * agenda colors and sizes into PageRegistry. A stored color is a string with an optional leading Y
 * or N flag before a hex value. ensureWidgetColors calls applyWidgetColors only for a widget that
 * PageRegistry has no page for. applyWidgetColors reads its keys from the default
 * SharedPreferences, decoding colors through readColorPref, then parseColorPref, then hexToInt,
 * and flags through isColorPrefEnabled. Color keys are a prefix, an extra underscore and the
 * widget id, so prefix "font_color_v2_" with id 7 reads key "font_color_v2__7".
 */
package com.selsavik.calendarwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.selsavik.calendarwidget.f01_my_classes.PageRegistry;

public class WidgetColorPrefs {

    /**
     * Reads the stored string, or the default when the key is absent, and decodes it with
     * parseColorPref. Hex logging is switched on only for background_color_v2_ keys whose value
     * differs from "Y80000000".
     */
    public static int readColorPref(final SharedPreferences prefs, String pref_id, String default_pref) {
        int col = 0;
        String tmp = prefs.getString(pref_id, default_pref);
        boolean show_log = false;
        if (!tmp.equals("Y80000000")) {
            if (pref_id.contains("background_color_v2_")) {
                show_log = true;
            }
        }
        col = parseColorPref(tmp, show_log ? 1 : 0);
        return col;
    }

    // A stored color may start with a Y/N flag followed by the hex value
    public static int parseColorPref(String pref, int show_log) {
        int col = 0;
        String tmp = pref;
        // The flag is recognized only by the first character, and everything after it goes to
        // hexToInt, so "YFF40AC4B" and "FF40AC4B" decode to the same int. An empty string throws
        // StringIndexOutOfBoundsException here.
        if (tmp.substring(0, 1).equals("N") || tmp.substring(0, 1).equals("Y")) {
            tmp = tmp.substring(0, 1);
            col = hexToInt(pref.substring(1), show_log);
        } else {
            col = hexToInt(pref, show_log);
        }
        return col;

    }

    public static void ensureWidgetColors(final Context context, int widget_id) {

        // Colors are read and applied only when findPageIndex returns -1 for this widget;
        // otherwise the method does nothing.
        int page_index = PageRegistry.findPageIndex(widget_id);
        if (page_index == -1) {
            WidgetColorPrefs.applyWidgetColors(context, widget_id);
        }

    }

    // Returns 1 when the stored flag is Y or no flag is present
    public static int isColorPrefEnabled(final SharedPreferences prefs, String pref_id, String default_pref) {
        String tmp = prefs.getString(pref_id, default_pref);
        // Uses the same logging rule as readColorPref, but logs the raw stored value directly.
        if (!tmp.equals("Y80000000")) {
            if (pref_id.contains("background_color_v2_")) {
                Log.d("pref123", tmp);
            }
        }
        // Worked example: "NFFFFFFFF" yields 0, "YFF8AADCE" yields 1, and "FF8AADCE" has no flag,
        // is treated as Y and yields 1.
        if (tmp.substring(0, 1).equals("N") || tmp.substring(0, 1).equals("Y")) {
            tmp = tmp.substring(0, 1);
        } else {
            tmp = "Y";
        }
        return tmp.equals("Y") ? 1 : 0;
    }

    public static int hexToInt(String hex, int show_log) {
        // An optional "0x" prefix is stripped, so "0x1F" and "1F" both give 31.
        if ((hex.length() >= 2) && hex.substring(0, 2).equals("0x")) {
            hex = hex.substring(2);
        }
        // Parsing as a long accepts all eight hex digits. The cast to int keeps the low 32 bits,
        // so values from 80000000 up to FFFFFFFF come out negative; for example, FFFFFFFF becomes
        // -1. Non-hex text throws NumberFormatException.
        long v = Long.parseLong(hex, 16);
        if (show_log == 1) {
            Log.d("pref123_hexToInt", hex);
        }
        return (int) v;
    }

    public static void applyWidgetColors(final Context context, int widget_id) {

        // Each read falls back to the given default when the key is absent. Color defaults use the
        // flag-plus-hex form that parseColorPref expects.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int bg_color = WidgetColorPrefs.readColorPref(prefs, "background_color_v2_" + "_" + Integer.toString(widget_id), "Y64000000");
        int font_size = prefs.getInt("font_size_" + Integer.toString(widget_id), 14);
        int font_color = WidgetColorPrefs.readColorPref(prefs, "font_color_v2_" + "_" + Integer.toString(widget_id), "NFFFFFFFF");
        int font_selected_day_color = WidgetColorPrefs.readColorPref(prefs, "sel_day_color_v2_" + "_" + Integer.toString(widget_id), "YFF40AC4B");
        int font_month_header_color = WidgetColorPrefs.readColorPref(prefs, "font_header_month_color_" + "_" + Integer.toString(widget_id), "NFFFFFFFF");
        int bm_enabled2 = WidgetColorPrefs.isColorPrefEnabled(prefs, "font_header_month_color_" + "_" + Integer.toString(widget_id), "NFFFFFFFF");

        // The value is stored as a string and parsed with Integer.parseInt, so a non-numeric value
        // throws NumberFormatException.
        int animations_mode = Integer.parseInt(prefs.getString("animation_color_" + Integer.toString(widget_id), "0"));
        if (animations_mode == 5) {
        }
        // hints
        int hint_font_size = prefs.getInt("hint_font_size_" + Integer.toString(widget_id), 8);
        int hint_distance = prefs.getInt("hint_distance_" + Integer.toString(widget_id), 1);

        int hint_color = WidgetColorPrefs.readColorPref(prefs, "hint_color_v2_" + "_" + Integer.toString(widget_id), "YFF8AADCE");
        int hint_font_color = WidgetColorPrefs.readColorPref(prefs, "hint_font_color_v2_" + "_" + Integer.toString(widget_id), "YFFFFFFFF");
        // agenda
        int agenda_lines = prefs.getInt("agenda_lines_count_" + Integer.toString(widget_id), 3);
        int agenda_today_text_color = WidgetColorPrefs.readColorPref(prefs, "agenda_today_text_color_v22_" + "_" + Integer.toString(widget_id), "YFFF0F214");

        int agenda_text_color = WidgetColorPrefs.readColorPref(prefs, "agenda_text_color_v22_" + "_" + Integer.toString(widget_id), "NFF40AC4B");
        int agenda_text_color_bm_enabled = WidgetColorPrefs.isColorPrefEnabled(prefs, "agenda_text_color_v22_" + "_" + Integer.toString(widget_id), "NFF40AC4B");

        int agenda_text_color_header = WidgetColorPrefs.readColorPref(prefs, "agenda_header_text_color_v22_" + "_" + Integer.toString(widget_id), "NFFB2EC5D");
        int agenda_text_color_header_bm_enabled = WidgetColorPrefs.isColorPrefEnabled(prefs, "agenda_header_text_color_v22_" + "_" + Integer.toString(widget_id), "NFFB2EC5D");

        int agenda_text_color_prev_month = WidgetColorPrefs.readColorPref(prefs, "agenda_prev_month_text_color_v22_" + "_" + Integer.toString(widget_id), "NFF9E9E9E");
        int agenda_text_color_prev_month_bm_enabled = WidgetColorPrefs.isColorPrefEnabled(prefs, "agenda_prev_month_text_color_v22_" + "_" + Integer.toString(widget_id), "NFF9E9E9E");

        int agenda_font_size = prefs.getInt("agenda_text_size_" + Integer.toString(widget_id), 15);
        int agenda_header_font_size = prefs.getInt("agenda_header_text_size_" + Integer.toString(widget_id), 16);

        // draw_type is a global key with no widget id suffix, and like animation_color it must
        // hold an integer string.
        int agenda_bg_type = Integer.parseInt(prefs.getString("draw_type", String.valueOf(1)));

        // The update runs under the PageRegistry.sharedSettings lock, which serializes it with any
        // other block synchronized on that object. Only the font color and the agenda colors,
        // flags, line count, font size and today color are passed, with -1 as the second argument.
        synchronized (PageRegistry.sharedSettings) {
            PageRegistry.updatePageLayout(widget_id, -1, font_color, agenda_text_color, agenda_text_color_bm_enabled,
                    agenda_text_color_header, agenda_text_color_header_bm_enabled,
                    agenda_text_color_prev_month, agenda_text_color_prev_month_bm_enabled, agenda_lines, agenda_font_size, agenda_today_text_color);
        }

    }
}
