/*
 * Wraps a public, changeable list of EventItem objects, empty on creation.
 */
package com.selsavik.calendarwidget.f01_my_classes;

import java.util.ArrayList;

public class CellList {
    public ArrayList<EventItem> items=new ArrayList<EventItem>();
}
