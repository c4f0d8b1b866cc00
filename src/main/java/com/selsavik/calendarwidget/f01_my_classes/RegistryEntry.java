package com.selsavik.calendarwidget.f01_my_classes;

import com.selsavik.calendarwidget.EventLoader;

public class RegistryEntry {

    public int widgetId;
    public int status;
    /**
     * Package-private; it is reached through LoaderRegistry's synchronized methods.
     */
    EventLoader state;


    public RegistryEntry(int _widgetId, int _status) {
        widgetId = _widgetId;
        status = _status;
    }
}
