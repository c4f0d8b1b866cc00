/*
 * Holds one widget's page record: id, title, code, status, counters and flags, with its own
 * ThemeSettings created for each entry.
 */
package com.selsavik.calendarwidget.f01_my_classes;

public class PageEntry {
    public int widgetId;
    public String title;
    public int code;
    public int status = 1;
    public int mode = 1;
    public int refreshCount = -1;
    public int flagsG = -1;
    public int flagsH = -1;
    public ThemeSettings layout;

    public PageEntry(int realWidgetId,int defaultWidgetCode){
        widgetId=realWidgetId;
        code=defaultWidgetCode;
        layout=new ThemeSettings();
    }
}
