package com.selsavik.calendarwidget.f01_my_classes;

import android.graphics.Color;

/**
 * Plain holder of widget drawing settings. All fields are public and the constructor fills in the
 * defaults, so callers read and change the fields directly.
 */
public class ThemeSettings {
    public int shadowColor;                   // текущий цвет тени
    public int titleTextSize;
    public int titleColor;
    public int markColor;
    public String defaultLabel;

    public int pendingCount = 0;
    public int gridSpacing;                 // отступ в сетке
    public int lineWidth;                     // ширина линии рамки сетки
    public int weekendColor;                  // цвет - выходные дни

    public int headerColor;
    public int rowCount;
    public int todayColor;
    public int eventColor;

    public int holidayColor;
    public int sundayColor;
    public int saturdayColor;
    public int selectionColor;

    public int offsetX;
    public int offsetY;
    public int paddingTop;
    public int subtitleTextSize;

    public int footerTextSize;

    public ThemeSettings() {
        // Alpha 128 of 255 gives a half-transparent black shadow.
        shadowColor = Color.argb(128, 0, 0, 0);
        titleTextSize = 14;
        titleColor = Color.WHITE;
        markColor = Color.argb(255,64,172,75);
        defaultLabel = "0";
        pendingCount = 0;

        gridSpacing = 8;
        lineWidth = 1;
        weekendColor = Color.argb(255,138,173,206);

        headerColor = Color. WHITE;
        rowCount = 3;
        todayColor = Color.argb(255,64,172,75);
        eventColor = Color.argb(255,64,172,75);

        holidayColor = Color.argb(255,64,172,75);
        sundayColor = Color.argb(255,64,172,75);
        saturdayColor = Color.argb(255,64,172,75);
        selectionColor = Color.argb(255,64,172,75);

        offsetX = 0;
        offsetY = 0;
        paddingTop = 0;
        subtitleTextSize = 14;

        footerTextSize = 14;

    }

    public void setRowCount(int _rowCount) {
        rowCount = _rowCount;
    }

    /**
     * The arguments alternate between colors and positions. All are int, so a swapped pair still
     * compiles; pass them in exactly this order.
     */
    public void applyLayout(int _sundayColor, int _offsetX,
                            int _saturdayColor, int _offsetY,
                            int _selectionColor, int _paddingTop,
                            int _holidayColor) {
        sundayColor = _sundayColor;
        offsetX = _offsetX;
        saturdayColor = _saturdayColor;
        offsetY = _offsetY;
        selectionColor = _selectionColor;
        paddingTop = _paddingTop;
        holidayColor = _holidayColor;

    }
}
