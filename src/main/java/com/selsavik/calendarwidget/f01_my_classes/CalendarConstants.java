/*
 * Gives the widget's shared date formats, numeric codes, grid view ids and colors as static fields
 * that other classes read directly. The formats and int codes are not final, so any assignment to
 * them changes the value seen by every reader in the process. The three id tables have the same
 * shape, six rows of seven, indexed [row][column] as in the id names, so code can walk one row and
 * column pair across all three.
 */
package com.selsavik.calendarwidget.f01_my_classes;

import android.graphics.Color;

import com.selsavik.calendarwidget.R;

import java.text.SimpleDateFormat;

/** Holds the static formats, values, view ids and colors of the widget */
public class CalendarConstants {

    /**
     * Each SimpleDateFormat is one shared instance and keeps state while it formats, so two
     * threads should not use the same one at once; the month names follow the default locale at
     * class load.
     */
    public static SimpleDateFormat dayMonthFormat=new SimpleDateFormat("d MMM");
    public static SimpleDateFormat dayMonthTimeFormat=new SimpleDateFormat("d MMM HH:mm");
    public static SimpleDateFormat dayMonthTime12Format=new SimpleDateFormat("d MMM h:mm a");
    public static SimpleDateFormat timeFormat24=new SimpleDateFormat("HH:mm");
    public static SimpleDateFormat timeFormat12=new SimpleDateFormat("h:mm a");

    /**
     * A boxed Boolean, unlike its neighbours, so it can also hold null; unboxing a null throws.
     */
    public static Boolean hasPendingUpdate=false;
    public static boolean isLightTheme=false;
    public static boolean isCompactMode=false;
    public static int themeStyle=1;
    public static int defaultState=0;
    /**
     * noneValue and dateAfter share -1, and invalidValue and dayInvalid share -2. The same two
     * values appear as literals in WidgetRegistry and PageRegistry.
     */
    public static int noneValue=-1;
    public static int invalidValue=-2;
    /**
     * The three date values are 1, 0 and -1, each different, so code can tell them apart with a
     * plain equality test.
     */
    public static int dateBefore=1;
    public static int dateSame=0;
    public static int dateAfter=-1;
    public static int dayInvalid=-2;
    public static int typeOne=1;
    public static int typeTwo=2;
    public static int typeThree=3;
    /**
     * typeThreeAlt has the same value as typeThree, so a value of 3 cannot show which of the two
     * was meant.
     */
    public static int typeThreeAlt=3;
    public static int typeFour=4;
    /**
     * The month values 1 to 3 reuse numbers from the type and row groups, so a value alone does
     * not show its group.
     */
    public static int monthBefore=1;
    public static int monthSame=2;
    public static int monthAfter=3;
    /**
     * The row values are 1, 2, 3, 5 and 7, with layoutFour taking 4 and nothing taking 6.
     */
    public static int rowPast=1;
    public static int rowPastHeader=2;
    public static int rowToday=3;
    public static int layoutFour=4;
    public static int rowFuture=5;
    public static int rowCreate=7;
    public static int gravityOne=1;
    public static int gravityZero=0;
    public static int offsetZero=0;
    public static int offsetOne=1;
    public static int offsetTwo=2;
    public static int offsetThree=3;

    /**
     * final fixes only the array reference; its elements can still be reassigned. Row r and column
     * c hold hint_cell_image_hint_r_c.
     */
    public final static int[][] hintImageIds=new int[][] {
            { R.id.hint_cell_image_hint_0_0 ,R.id.hint_cell_image_hint_0_1 ,R.id.hint_cell_image_hint_0_2 ,R.id.hint_cell_image_hint_0_3 ,R.id.hint_cell_image_hint_0_4 ,R.id.hint_cell_image_hint_0_5 ,R.id.hint_cell_image_hint_0_6},
            { R.id.hint_cell_image_hint_1_0 ,R.id.hint_cell_image_hint_1_1 ,R.id.hint_cell_image_hint_1_2 ,R.id.hint_cell_image_hint_1_3 ,R.id.hint_cell_image_hint_1_4 ,R.id.hint_cell_image_hint_1_5 ,R.id.hint_cell_image_hint_1_6},
            { R.id.hint_cell_image_hint_2_0 ,R.id.hint_cell_image_hint_2_1 ,R.id.hint_cell_image_hint_2_2 ,R.id.hint_cell_image_hint_2_3 ,R.id.hint_cell_image_hint_2_4 ,R.id.hint_cell_image_hint_2_5 ,R.id.hint_cell_image_hint_2_6},
            { R.id.hint_cell_image_hint_3_0 ,R.id.hint_cell_image_hint_3_1 ,R.id.hint_cell_image_hint_3_2 ,R.id.hint_cell_image_hint_3_3 ,R.id.hint_cell_image_hint_3_4 ,R.id.hint_cell_image_hint_3_5 ,R.id.hint_cell_image_hint_3_6},
            { R.id.hint_cell_image_hint_4_0 ,R.id.hint_cell_image_hint_4_1 ,R.id.hint_cell_image_hint_4_2 ,R.id.hint_cell_image_hint_4_3 ,R.id.hint_cell_image_hint_4_4 ,R.id.hint_cell_image_hint_4_5 ,R.id.hint_cell_image_hint_4_6},
            { R.id.hint_cell_image_hint_5_0 ,R.id.hint_cell_image_hint_5_1 ,R.id.hint_cell_image_hint_5_2 ,R.id.hint_cell_image_hint_5_3 ,R.id.hint_cell_image_hint_5_4 ,R.id.hint_cell_image_hint_5_5 ,R.id.hint_cell_image_hint_5_6} };

    /**
     * Same six-by-seven layout as hintImageIds, so [r][c] here and there name the text and hint
     * image of one cell.
     */
    public final static int[][] cellTextIds=new int[][] {
            { R.id.cell_text_0_0, R.id.cell_text_0_1, R.id.cell_text_0_2, R.id.cell_text_0_3, R.id.cell_text_0_4, R.id.cell_text_0_5, R.id.cell_text_0_6 },
            { R.id.cell_text_1_0, R.id.cell_text_1_1, R.id.cell_text_1_2, R.id.cell_text_1_3, R.id.cell_text_1_4, R.id.cell_text_1_5, R.id.cell_text_1_6 },
            { R.id.cell_text_2_0, R.id.cell_text_2_1, R.id.cell_text_2_2, R.id.cell_text_2_3, R.id.cell_text_2_4, R.id.cell_text_2_5, R.id.cell_text_2_6 },
            { R.id.cell_text_3_0, R.id.cell_text_3_1, R.id.cell_text_3_2, R.id.cell_text_3_3, R.id.cell_text_3_4, R.id.cell_text_3_5, R.id.cell_text_3_6 },
            { R.id.cell_text_4_0, R.id.cell_text_4_1, R.id.cell_text_4_2, R.id.cell_text_4_3, R.id.cell_text_4_4, R.id.cell_text_4_5, R.id.cell_text_4_6 },
            { R.id.cell_text_5_0, R.id.cell_text_5_1, R.id.cell_text_5_2, R.id.cell_text_5_3, R.id.cell_text_5_4, R.id.cell_text_5_5, R.id.cell_text_5_6 } };


    /**
     * The image view for each cell, with the same [row][column] order as the text ids above.
     */
    public final static int[][] cellImageIds=new int[][] {
            { R.id.cell_image_0_0, R.id.cell_image_0_1, R.id.cell_image_0_2, R.id.cell_image_0_3, R.id.cell_image_0_4, R.id.cell_image_0_5, R.id.cell_image_0_6 },
            { R.id.cell_image_1_0, R.id.cell_image_1_1, R.id.cell_image_1_2, R.id.cell_image_1_3, R.id.cell_image_1_4, R.id.cell_image_1_5, R.id.cell_image_1_6 },
            { R.id.cell_image_2_0, R.id.cell_image_2_1, R.id.cell_image_2_2, R.id.cell_image_2_3, R.id.cell_image_2_4, R.id.cell_image_2_5, R.id.cell_image_2_6 },
            { R.id.cell_image_3_0, R.id.cell_image_3_1, R.id.cell_image_3_2, R.id.cell_image_3_3, R.id.cell_image_3_4, R.id.cell_image_3_5, R.id.cell_image_3_6 },
            { R.id.cell_image_4_0, R.id.cell_image_4_1, R.id.cell_image_4_2, R.id.cell_image_4_3, R.id.cell_image_4_4, R.id.cell_image_4_5, R.id.cell_image_4_6 },
            { R.id.cell_image_5_0, R.id.cell_image_5_1, R.id.cell_image_5_2, R.id.cell_image_5_3, R.id.cell_image_5_4, R.id.cell_image_5_5, R.id.cell_image_5_6 } };

    /**
     * Black at alpha 128 of 255, about half transparent.
     */
    public final static int shadowColor = Color.argb(128,0,0,0);
    public final static int accentGreen = Color.argb(255,64,172,75);// 40ac4b
    public final static int accentBlue = Color.argb(255,138,173,206);// 8aadce
    /**
     * Same ARGB value as accentGreen, so the two compare equal.
     */
    public final static int primaryGreen = Color.argb(255,64,172,75);
    public final static int accentLime = Color.argb(255,178,236,93);// b2ec5d
    /**
     * An opaque gray with 220 in each of red, green and blue; mediumGray below uses 158.
     */
    public final static int lightGray = Color.argb(255,220,220,220);
    public final static int mediumGray = Color.argb(255,158,158,158);
}
