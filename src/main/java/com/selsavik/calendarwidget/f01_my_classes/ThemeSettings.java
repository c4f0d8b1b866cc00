/*
 * Holds the widget's drawing settings (colors, text sizes, grid spacing, agenda line count and
 * color enable flags) and fills them with fixed defaults in the constructor. All fields are
 * public, so callers can read or change any of them directly; setAgendaLines and setColors change
 * the agenda count and the text color group.
 */
package com.selsavik.calendarwidget.f01_my_classes;

import android.graphics.Color;

public class ThemeSettings {
    public int shadowColor;                   // текущий цвет тени
    public int titleTextSize;
    public int defaultTextColor;
    public int markColor;
    public String defaultLabel;

    public int pendingCount = 0;
    public int gridSpacing;                 // отступ в сетке
    public int lineWidth;                     // ширина линии рамки сетки
    public int weekendColor;                  // цвет - выходные дни

    public int headerColor;
    public int agendaLines;
    public int todayColor;
    public int eventColor;

    public int highlightTextColor;
    public int customTextColor;
    public int headerTextColor;
    public int pastTextColor;

    /**
     * The enable flags are ints that default to 0; setColors stores whatever value it is given,
     * with no check.
     */
    public int customColorEnabled;
    public int headerColorEnabled;
    public int pastColorEnabled;
    public int textSize;

    public int footerTextSize;

    public ThemeSettings() {
        // Half-transparent black: alpha 128 out of 255, so the shadow blends with what is behind
        // it.
        shadowColor = Color.argb(128, 0, 0, 0);
        titleTextSize = 14;
        defaultTextColor = Color.WHITE;
        markColor = Color.argb(255,64,172,75);
        // Default label text is the digit zero, held as a string.
        defaultLabel = "0";
        pendingCount = 0;

        gridSpacing = 8;
        lineWidth = 1;
        weekendColor = Color.argb(255,138,173,206);

        headerColor = Color. WHITE;
        agendaLines = 3;
        // The today, event and text colors all start as the same opaque green as markColor, so
        // they look alike until setColors or direct writes change them.
        todayColor = Color.argb(255,64,172,75);
        eventColor = Color.argb(255,64,172,75);

        highlightTextColor = Color.argb(255,64,172,75);
        customTextColor = Color.argb(255,64,172,75);
        headerTextColor = Color.argb(255,64,172,75);
        pastTextColor = Color.argb(255,64,172,75);

        customColorEnabled = 0;
        headerColorEnabled = 0;
        pastColorEnabled = 0;
        textSize = 14;

        footerTextSize = 14;

    }

    /**
     * Stores the count as given, with no range check; zero or negative values pass through
     * unchanged.
     */
    public void setAgendaLines(int _agendaLines) {
        agendaLines = _agendaLines;
    }

    /**
     * The arguments alternate between colors and their enabled flags. All are int, so a swapped
     * pair still compiles; pass them in exactly this order.
     */
    public void setColors(int _customTextColor, int _customColorEnabled,
                          int _headerTextColor, int _headerColorEnabled,
                          int _pastTextColor, int _pastColorEnabled,
                          int _highlightTextColor) {
        // Each color is stored next to its flag in the same order as the parameters;
        // highlightTextColor has no flag.
        customTextColor = _customTextColor;
        customColorEnabled = _customColorEnabled;
        headerTextColor = _headerTextColor;
        headerColorEnabled = _headerColorEnabled;
        pastTextColor = _pastTextColor;
        pastColorEnabled = _pastColorEnabled;
        highlightTextColor = _highlightTextColor;

    }
}
