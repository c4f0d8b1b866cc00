/*
 * A plain mutable record per widget: the constructor sets only id and status, the other fields
 * start at 0 or null, and cellList starts as a new CellList.
 */
package com.selsavik.calendarwidget.f01_my_classes;

/**
 * One WidgetRegistry entry: a widget's loaded label, its header/footer texts and its cached cells.
 */
public class WidgetLink {

    public int widgetId;
    public int status;
    public int state;
    public String label;
    public String detail;
    public String extra;
    public int hitCount;
    public CellList cellList = new CellList();

    public WidgetLink(int _widgetId, int _status) {
        widgetId = _widgetId;
        status = _status;
    }
}
