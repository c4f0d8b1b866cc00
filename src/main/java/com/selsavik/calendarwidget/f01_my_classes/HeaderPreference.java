/*
 * A preference row that shows its own header layout, set when it is built; binding runs the base
 * class binding first and then looks up the icon frame view.
 */
package com.selsavik.calendarwidget.f01_my_classes;

import android.content.Context;
import android.preference.Preference;
import android.view.View;

import com.selsavik.calendarwidget.R;

public class HeaderPreference extends Preference {
    public HeaderPreference(Context context)
    {
        super(context);
        setLayoutResource(R.layout.h19_header_preference_layout_2);

    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        view.findViewById(R.id.icon_frame);

    }

}
