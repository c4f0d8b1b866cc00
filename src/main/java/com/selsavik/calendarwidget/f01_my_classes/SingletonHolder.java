/*
 * Makes one shared SingletonHolder on the first getInstance call and returns that same object on
 * every later call.
 */
package com.selsavik.calendarwidget.f01_my_classes;

public final class SingletonHolder {
    private static SingletonHolder instance;

    public static SingletonHolder getInstance() {
        if (instance == null) {
            instance = new SingletonHolder();
        }
        return instance;
    }

}
