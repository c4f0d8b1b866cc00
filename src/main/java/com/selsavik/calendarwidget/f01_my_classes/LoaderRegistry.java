/*
 * Keeps one EventLoader per widget id in a shared static list, found by linear scan. All methods
 * lock on the class, so setState, indexFor and getState do not interleave. indexFor creates a
 * missing entry with status -2, while hasEntry and getState only read.
 */
package com.selsavik.calendarwidget.f01_my_classes;

import com.selsavik.calendarwidget.EventLoader;

import java.util.ArrayList;

public class LoaderRegistry {

    /**
     * Indexes returned by indexFor point into this list.
     */
    public static ArrayList<RegistryEntry> widgetEntries = new ArrayList<>();

    /**
     * indexFor adds an entry for an unknown id, so setState always finds a slot and may register a
     * new widget.
     */
    synchronized static public void setState(int appWidgetId, EventLoader eventLoader) {
        // Looking up and writing inside one synchronized method keeps the other methods of this
        // class from adding an entry between the two steps.
        int index = indexFor(appWidgetId);
        widgetEntries.get(index).state = null;
        widgetEntries.get(index).state = eventLoader;
    }

    synchronized static public boolean hasEntry(int appWidgetId) {
        int index = -1;
        // The loop keeps the last match, so if an id is listed twice the later entry wins.
        for (int i = 0; i < widgetEntries.size(); i++) {
            index = widgetEntries.get(i).widgetId == appWidgetId ? i : index;
        }
        return index != -1;
    }

    synchronized static public int indexFor(int appWidgetId) {
        int index = -1;

        for (int i = 0; i < widgetEntries.size(); i++) {
            index = widgetEntries.get(i).widgetId == appWidgetId ? i : index;
        }

        // An unknown id gets a new entry with status -2, so this lookup can grow the list.
        if (index == -1) {
            RegistryEntry entry = new RegistryEntry(appWidgetId, -2);
            widgetEntries.add(entry);
            index = widgetEntries.size() - 1;
        }

        return index;
    }

    synchronized static public EventLoader getState(int widgetId) {
        int index = -1;
        for (int i = 0; i < widgetEntries.size(); i++) {
            index = widgetEntries.get(i).widgetId == widgetId ? i : index;
        }
        // Returns null for an unknown id and, unlike indexFor, adds no entry.
        return index == -1 ? null : widgetEntries.get(index).state;
    }
}
