package com.selsavik.calendarwidget;

import android.Manifest.permission;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.belsaren.BelsaRen;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.selsavik.calendarwidget.f01_my_classes.CalendarConstants;
import com.selsavik.calendarwidget.f01_my_classes.PageRegistry;
import com.selsavik.calendarwidget.f01_my_classes.HeaderPreference;
import com.selsavik.calendarwidget.f01_my_classes.SingletonHolder;
import com.selsavik.calendarwidget.f01_my_classes.CalendarUtils;
import com.jrummyapps.android.colorpicker.ColorPreference;
import com.pavelsikun.seekbarpreference.SeekBarPreference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CalendarWidgetSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, BillingClientStateListener, PurchasesUpdatedListener
{
    public static final SingletonHolder settings = SingletonHolder.getInstance();
    private static final String[] calendarProjection = new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.CALENDAR_COLOR, CalendarContract.Calendars.ACCOUNT_NAME};
    private static final String TAG = CalendarWidgetSettingsFragment.class.toString();
    private HashMap<String, String> weekStartLabels;
    private TreeMap<String, String> drawTypeLabels;
    private TreeMap<String, String> widgetTypeLabels;
    private TreeMap<String, String> agendaItemTypeLabels;
    private TreeMap<String, String> eventsWindowTypeLabels;
    public Activity activity;
    private Resources resources;
    public boolean gridPreferencesAdded = false;
    Preference upgradePreference;
    public static int backgroundMode = 0;
    int[] colorValues = {13948116, 14540253, 12566463, 10526880, 7368816, 43519, 40466, 10354688, 13859584, 13819136};
    String[] colorNames = {"D4D4D4", "DDDDDD", "BFBFBF", "A0A0A0", "707070", "00A9FF", "009E12", "9E0000", "D37B00", "D2DD00"};
    int premium = 0;
    PreferenceScreen gridScreen;
    CheckBoxPreference fastRefreshPreference;
    EditTextPreference gridRowsPreference;
    EditTextPreference gridColumnsPreference;
    SeekBarPreference eventFontSizeGridPreference;
    SeekBarPreference eventFontSizeMonthPreference;
    SeekBarPreference dayNumberSizeGridPreference;
    SeekBarPreference dayNumberSizeMonthPreference;
    CheckBoxPreference dayOfWeekHeaderPreference;
    private int widgetId;
    private String widgetIdSuffix;
    Context context;
    private BillingClient billingClient;
    private String transparencyHint = "Transparency, color(in premium).";
    private String backgroundHint = "Background color and transparency.";
    private String transparencyHintRu = "Прозрачность,(и цвет только в premium)";
    private String backgroundHintRu = "Цвет фона и прозрачность";
    private String upgradeTitle = "Upgrade to premium";
    private String premiumDescription = "Functions of premium: setting the colors of the background, font colors and other";
    private String upgradeTitleRu = "Перейти на Premium-версию";
    private String premiumDescriptionRu = "Функции premium-версии: Изменение цвета фона, цвета текста и другие";
    public static int languageMode = 0;

    public CalendarWidgetSettingsFragment()
    {
    }

    public static CalendarWidgetSettingsFragment newInstance(int index)
    {
        CalendarWidgetSettingsFragment f = new CalendarWidgetSettingsFragment();
        Bundle args = new Bundle();
        args.putInt("widget_id", index);
        f.setArguments(args);
        return f;
    }

    public String getDescription(int languageMode, int mode)
    {
        if ((languageMode == 0) && (mode == 0))
        {
            return backgroundHint;
        }
        else if ((languageMode == 0) && (mode == 1))
        {
            return transparencyHint;
        }
        else if ((languageMode == 3) && (mode == 0))
        {
            return backgroundHintRu;
        }
        else if ((languageMode == 3) && (mode == 1))
        {
            return transparencyHintRu;
        }
        else if (mode == 0)
            return backgroundHint;
        else if (mode == 1)
            return transparencyHint;
        else
            return transparencyHint;
    }

    private TreeMap<String, String> buildSortedLabelMap(Resources resources, int drawTypeLabelsId, int drawTypeValuesId)
    {
        TreeMap<String, String> labels = new TreeMap<String, String>();
        String[] labelsArray = resources.getStringArray(drawTypeLabelsId);
        String[] valuesArray = resources.getStringArray(drawTypeValuesId);
        for (int i = 0; i < labelsArray.length; i++)
        {
            labels.put(valuesArray[i], labelsArray[i]);
        }
        return labels;
    }

    private HashMap<String, String> buildLabelMap(Resources resources, int weekStartDayId, int values)
    {
        HashMap<String, String> labels = new HashMap<String, String>();
        String[] labelsArray = resources.getStringArray(weekStartDayId);
        String[] valuesArray = resources.getStringArray(values);
        for (int i = 0; i < labelsArray.length; i++)
        {
            labels.put(valuesArray[i], labelsArray[i]);
        }
        return labels;
    }

    private void updateMappedSummary(PreferenceManager pm, SharedPreferences prefs,
                                     HashMap<String, String> labels, String key)
    {
        String value = prefs.getString(key, null);
        assert value != null;
        setPreferenceSummary(pm, key, labels.get(value).toString());
    }

    private void updateDrawTypeSummary(PreferenceManager pm, SharedPreferences prefs)
    {
        String value = prefs.getString("draw_type", "1");
        Preference connectionPref = pm.findPreference("draw_type");
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
        {
            connectionPref.setSummary(drawTypeLabels.get("2"));
        }
        else
        {
            connectionPref.setSummary(drawTypeLabels.get(value));
        }
    }

    private void updateWidgetTypeSummary(PreferenceManager pm, SharedPreferences prefs)
    {
        String value = prefs.getString("widget_type_" + widgetIdSuffix, "1");
        Preference connectionPref = pm.findPreference("widget_type_" + widgetIdSuffix);
        connectionPref.setSummary(widgetTypeLabels.get(value));
    }

    private void updateAgendaItemTypeSummary(PreferenceManager pm, SharedPreferences prefs)
    {
        String value = prefs.getString("agenda_item_type_" + widgetIdSuffix, "1");
        Preference connectionPref = pm.findPreference("agenda_item_type_" + widgetIdSuffix);
        connectionPref.setSummary(agendaItemTypeLabels.get(value));
    }

    private void updateEventsWindowSummary(PreferenceManager pm, SharedPreferences prefs)
    {
        String value = prefs.getString("events_window_type_" + widgetIdSuffix, "1");
        Preference connectionPref = pm.findPreference("events_window_type_" + widgetIdSuffix);
        CalendarUtils.log(7, "setSummary_EventsWindowType", eventsWindowTypeLabels.get(value));
        connectionPref.setSummary(eventsWindowTypeLabels.get(value));
    }

    private void setPreferenceSummary(PreferenceManager pm, String key, String value)
    {
        Preference connectionPref = pm.findPreference(key);
        connectionPref.setSummary(value);
    }

    private Drawable getCalendarIcon(int color)
    {
        Drawable icon = getResources().getDrawable(R.drawable.prefs_calendar_entry);
        icon.setColorFilter(new LightingColorFilter(0, color));
        return icon;
    }

    private void addCalendarPreferences(final PreferenceScreen cashScreen)
    {
        Cursor cursor = queryCalendars();
        if (cursor != null)
        {
            HeaderPreference ajxrPreference = new HeaderPreference(activity);
            ajxrPreference.setIcon(R.drawable.arrow_back9);
            ajxrPreference.setKey("calendar_back");
            ajxrPreference.setTitle("Calendars");
            ajxrPreference.setSummary("");
            cashScreen.addPreference(ajxrPreference);
            ajxrPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                public boolean onPreferenceClick(Preference preference)
                {
                    cashScreen.getDialog().dismiss();
                    return false;
                }
            });

            for (int i = 0; i < cursor.getCount(); i++)
            {
                cursor.moveToPosition(i);
                CheckBoxPreference checkBoxPreference = new CheckBoxPreference(activity);
                checkBoxPreference.setTitle(cursor.getString(1));
                checkBoxPreference.setSummary(cursor.getString(3));
                checkBoxPreference.setIcon(getCalendarIcon(cursor.getInt(2)));
                int calendarId = cursor.getInt(0);
                checkBoxPreference.getExtras().putInt("calendarId", calendarId);
                checkBoxPreference.setDefaultValue(true);
                checkBoxPreference.setKey("pref_calendar_visible_" + Integer.toString(calendarId).trim());
                cashScreen.addPreference(checkBoxPreference);
            }
            cursor.close();
        }
    }

    private void savePrefParam(Context context, String prefParam)
    {
        SharedPreferences sp = context.getSharedPreferences("prefs5", Activity.MODE_PRIVATE);
        sp.edit().putString("prefParam", prefParam).apply();

    }

    private String loadPrefParam(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences("prefs5", Activity.MODE_PRIVATE);
        String prefParam;
        prefParam = sp.getString("prefParam", "0");
        return prefParam;

    }

    private Cursor queryCalendars()
    {
        Uri.Builder uriBuilder = CalendarContract.Calendars.CONTENT_URI.buildUpon();
        ContentResolver contentResolver = activity.getContentResolver();
        return contentResolver.query(uriBuilder.build(), CalendarWidgetSettingsFragment.calendarProjection, null, null, null);
    }

    private void readWidgetId(Bundle args)
    {
        if (args != null)
        {
            widgetId = args.getInt("widget_id");
            widgetIdSuffix = Integer.toString(args.getInt("widget_id"));
        }
    }

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);
        this.activity = activity;
        resources = getResources();
        weekStartLabels = buildLabelMap(resources, R.array.week_start_day, R.array.week_start_day_values);
        drawTypeLabels = buildSortedLabelMap(resources, R.array.draw_type, R.array.draw_type_values);
        widgetTypeLabels = buildSortedLabelMap(resources, R.array.widget_type, R.array.widget_type_values);
        agendaItemTypeLabels = buildSortedLabelMap(resources, R.array.agenda_item_type, R.array.agenda_item_type_values);
        eventsWindowTypeLabels = buildSortedLabelMap(resources, R.array.events_window_type, R.array.events_window_type_values);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        context = getActivity();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Boolean flag = false;
        String language = Locale.getDefault().getLanguage();
        if (language.equals("ru"))
        {
            languageMode = 3;
        }

        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        billingClient.startConnection(this);
        readWidgetId(getArguments());
        final Activity activity = this.activity;
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(activity);
        setPreferenceScreen(root);
        final String str = "_" + widgetIdSuffix;

        PreferenceCategory category = new PreferenceCategory(activity);
        category.setKey("appearance");
        category.setTitle(getString2(R.string.appearance_s1));
        category.setSummary(getString2(R.string.appearance_s2));
        root.addPreference(category);

        upgradePreference = new Preference(activity);
        upgradePreference.setKey("upgrade");
        upgradePreference.setTitle(getString2(R.string.upgrade_s1));
        upgradePreference.setSummary(getString2(R.string.upgrade_s2));
        category.addPreference(upgradePreference);
        upgradePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            public boolean onPreferenceClick(Preference preference)
            {
                launchPurchaseFlow();
                return true;
            }
        });

        // Advance the parser to the first tag so its attributes can back the color preferences
        XmlPullParser parser = activity.getResources().getXml(R.xml.attrs);
        int type = 0;
        while (type != XmlPullParser.END_DOCUMENT && type != XmlPullParser.START_TAG)
        {
            try
            {
                type = parser.next();
            }
            catch (XmlPullParserException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        final AttributeSet attrs1 = Xml.asAttributeSet(parser);

        //Этот контекст- "Цвет фона"
        ColorPreference dayBackground = new ColorPreference(activity, attrs1);
        dayBackground.setKey("background_color_v2_" + str);
        dayBackground.setTitle(getString2(R.string.background_color_v2_s1));
        dayBackground.setSummary(getString2(R.string.background_color_v2_s2));
        dayBackground.setDefaultValue("Y64000000");
        dayBackground.e(false);
        dayBackground.c(1);
        dayBackground.a(true);
        dayBackground.b(false);
        dayBackground.c(true);
        dayBackground.d(false);
        dayBackground.d();
        dayBackground.c();
        dayBackground.b("More colors in Premium");
        dayBackground.c("More colors in Premium version");
        backgroundMode = 0;
        category.addPreference(dayBackground);

        Context context = this.activity;
        SeekBarPreference dayBackgroundTransparency = new SeekBarPreference(context, 14);
        dayBackgroundTransparency.setKey("font_size" + str);
        dayBackgroundTransparency.setTitle(getString2(R.string.font_size_s1));
        dayBackgroundTransparency.setSummary(getString2(R.string.font_size_s2));
        dayBackgroundTransparency.c(10);
        dayBackgroundTransparency.b(70);
        dayBackgroundTransparency.setDefaultValue(14);
        dayBackgroundTransparency.a("pt");
        category.addPreference(dayBackgroundTransparency);

        //Этот контекст- "Параметры внешнего вида"
        final PreferenceScreen cashScreen = getPreferenceManager().createPreferenceScreen(activity);
        cashScreen.setKey("ps_others1");
        cashScreen.setTitle(getString2(R.string.ps_others1_s1));
        cashScreen.setSummary(getString2(R.string.ps_others1_s2));
        category.addPreference(cashScreen);
        HeaderPreference ajxrPreference = new HeaderPreference(context);
        ajxrPreference.setIcon(R.drawable.arrow_back9);
        ajxrPreference.setKey("calendar_back_2");
        ajxrPreference.setTitle(getString2(R.string.calendar_back_2_s1));
        ajxrPreference.setSummary("");
        cashScreen.addPreference(ajxrPreference);


        ajxrPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            public boolean onPreferenceClick(Preference preference)
            {
                cashScreen.getDialog().dismiss();
                return false;
            }
        });
        ColorPreference font_color = new ColorPreference(activity, attrs1);
        font_color.setKey("font_color_v2_" + str);
        font_color.setTitle(getString2(R.string.font_color_v2_s1));
        font_color.setSummary(getString2(R.string.font_color_v2_s2));
        font_color.setDefaultValue("NFFFFFFFF");
        cashScreen.addPreference(font_color);

        ColorPreference weekendFontColor = new ColorPreference(activity, attrs1);
        weekendFontColor.setKey("weekend_text_color_v2_" + str);
        weekendFontColor.setTitle(getString2(R.string.weekend_text_color_v2_s1));
        weekendFontColor.setSummary(getString2(R.string.weekend_text_color_v2_s2));
        weekendFontColor.setDefaultValue("YFFFF7878");
        cashScreen.addPreference(weekendFontColor);

        ColorPreference prevMonthFontColor = new ColorPreference(activity, attrs1);
        prevMonthFontColor.setKey("prev_month_text_color_v2_" + str);
        prevMonthFontColor.setTitle(getString2(R.string.prev_month_text_color_v2_s1));
        prevMonthFontColor.setSummary(getString2(R.string.prev_month_text_color_v2_s2));
        prevMonthFontColor.setDefaultValue("YFF595959");
        cashScreen.addPreference(prevMonthFontColor);

        ColorPreference selectDayBackground = new ColorPreference(activity, attrs1);
        selectDayBackground.setKey("sel_day_color_v2_" + str);
        selectDayBackground.setTitle(getString2(R.string.sel_day_color_v2_s1));
        selectDayBackground.setSummary(getString2(R.string.sel_day_color_v2_s2));
        selectDayBackground.setDefaultValue("YFF40AC4B");
        cashScreen.addPreference(selectDayBackground);

        ColorPreference fontHeaderColor = new ColorPreference(activity, attrs1);
        fontHeaderColor.setKey("font_header_month_color_" + str);
        fontHeaderColor.setTitle(getString2(R.string.font_header_month_color_s1));
        fontHeaderColor.setSummary(getString2(R.string.font_header_month_color_s2));
        fontHeaderColor.setDefaultValue("NFFFFFFFF");
        fontHeaderColor.e(true);
        cashScreen.addPreference(fontHeaderColor);

        BelsaRen animationColorListPreference = new BelsaRen(activity);
        animationColorListPreference.setKey("animation_color" + str);
        animationColorListPreference.setTitle(getString2(R.string.animation_color_s1));
        animationColorListPreference.setSummary(getString2(R.string.animation_color_s2));
        animationColorListPreference.setDefaultValue("0");
        animationColorListPreference.setEntries(R.array.animation_color);
        animationColorListPreference.setEntryValues(R.array.animation_color_values);
        animationColorListPreference.setColorsFromResource(R.array.animation_color_array);
        cashScreen.addPreference(animationColorListPreference);

        Context context1 = this.activity;
        SeekBarPreference nextPrivateSizePreference = new SeekBarPreference(context1, 8);
        nextPrivateSizePreference.setKey("hint_font_size" + str);
        nextPrivateSizePreference.setTitle(getString2(R.string.hint_font_size_s1));
        nextPrivateSizePreference.setSummary(getString2(R.string.hint_font_size_s2));
        nextPrivateSizePreference.c(5);
        nextPrivateSizePreference.b(30);
        nextPrivateSizePreference.setDefaultValue(8);
        nextPrivateSizePreference.a("px");
        cashScreen.addPreference(nextPrivateSizePreference);

        Context context2 = this.activity;
        SeekBarPreference nextDistancePreference = new SeekBarPreference(context2, 1);
        nextDistancePreference.setKey("hint_distance" + str);
        nextDistancePreference.setTitle(getString2(R.string.hint_distance_s1));
        nextDistancePreference.setSummary(getString2(R.string.hint_distance_s2));
        nextDistancePreference.setDefaultValue(1);
        nextDistancePreference.c(0);
        nextDistancePreference.b(10);
        nextDistancePreference.a("pt");
        cashScreen.addPreference(nextDistancePreference);

        ColorPreference hintSeparatorColor = new ColorPreference(activity, attrs1);
        hintSeparatorColor.setKey("hint_color_v2_" + str);
        hintSeparatorColor.setTitle(getString2(R.string.hint_color_v2_s1));
        hintSeparatorColor.setSummary(getString2(R.string.hint_color_v2_s2));
        hintSeparatorColor.setDefaultValue("YFF8AADCE");
        cashScreen.addPreference(hintSeparatorColor);

        ColorPreference hintSeparatorColor2 = new ColorPreference(activity, attrs1);
        hintSeparatorColor2.setKey("hint_font_color_v2_" + str);
        hintSeparatorColor2.setTitle(getString2(R.string.hint_font_color_v2_s1));
        hintSeparatorColor.setSummary(getString2(R.string.hint_font_color_v2_s2));
        hintSeparatorColor2.setDefaultValue("YFFFFFFFF");
        cashScreen.addPreference(hintSeparatorColor2);

        ColorPreference actionIconsfontColor = new ColorPreference(activity, attrs1);
        actionIconsfontColor.setKey("color_action_icons_v2_" + str);
        actionIconsfontColor.setTitle(getString2(R.string.color_action_icons_v2_s1));
        actionIconsfontColor.setSummary(getString2(R.string.color_action_icons_v2_s2));
        actionIconsfontColor.setDefaultValue("NFFDCDCDC");
        cashScreen.addPreference(actionIconsfontColor);

        BelsaRen agendaHeaderBorderColorImagePreference = new BelsaRen(activity);
        agendaHeaderBorderColorImagePreference.setKey("agenda_header_border_color" + str);
        agendaHeaderBorderColorImagePreference.setTitle(getString2(R.string.agenda_header_border_color_s1));
        agendaHeaderBorderColorImagePreference.setSummary(getString2(R.string.agenda_header_border_color_s2));
        agendaHeaderBorderColorImagePreference.setDefaultValue("0");
        agendaHeaderBorderColorImagePreference.setEntries(R.array.agenda_header_border_color);
        agendaHeaderBorderColorImagePreference.setEntryValues(R.array.agenda_header_border_color_values);
        agendaHeaderBorderColorImagePreference.setColorsFromHex(colorNames);
        cashScreen.addPreference(agendaHeaderBorderColorImagePreference);

        ColorPreference dayOfWeekFontColor = new ColorPreference(activity, attrs1);
        dayOfWeekFontColor.setKey("day_of_week_text_color_v2_" + str);
        dayOfWeekFontColor.setTitle(getString2(R.string.day_of_week_text_color_v2_s1));
        dayOfWeekFontColor.setSummary(getString2(R.string.day_of_week_text_color_v2_s2));
        dayOfWeekFontColor.setDefaultValue("Y64FFFFFF");
        cashScreen.addPreference(dayOfWeekFontColor);

        CheckBoxPreference showSelectNowButton = new CheckBoxPreference(activity);
        showSelectNowButton.setKey("show_select_now_button" + str);
        showSelectNowButton.setDefaultValue(false);
        showSelectNowButton.setTitle(getString2(R.string.show_select_now_button_s1));
        showSelectNowButton.setSummary(getString2(R.string.show_select_now_button_s2));
        cashScreen.addPreference(showSelectNowButton);

        CheckBoxPreference shadwwGone = new CheckBoxPreference(activity);
        shadwwGone.setKey("show_points_shadows" + str);
        shadwwGone.setDefaultValue(true);
        shadwwGone.setTitle(getString2(R.string.show_point_shadows_s1));
        shadwwGone.setSummary(getString2(R.string.show_point_shadows_s2));
        cashScreen.addPreference(shadwwGone);

        //Этот контекст- "Параметры внешнего вида 2"
        final PreferenceScreen cashScreen2 = getPreferenceManager().createPreferenceScreen(activity);
        cashScreen2.setKey("ps_others2");
        cashScreen2.setTitle(getString2(R.string.ps_others2_s1));
        cashScreen2.setSummary(getString2(R.string.ps_others2_s2));
        category.addPreference(cashScreen2);
        HeaderPreference ajxrPreference2 = new HeaderPreference(context);
        ajxrPreference2.setIcon(R.drawable.arrow_back9);
        ajxrPreference2.setKey("calendar_back_3");
        ajxrPreference2.setTitle(getString2(R.string.calendar_back_3_s1));
        ajxrPreference2.setSummary("");
        cashScreen2.addPreference(ajxrPreference2);

        ajxrPreference2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            public boolean onPreferenceClick(Preference preference)
            {
                cashScreen2.getDialog().dismiss();
                return false;
            }
        });

        final ListPreference agendaItemTypePreference = new ListPreference(activity);
        agendaItemTypePreference.setKey("agenda_item_type" + str);
        agendaItemTypePreference.setTitle(getString2(R.string.agenda_item_type_s1));
        agendaItemTypePreference.setEntries(R.array.agenda_item_type);
        agendaItemTypePreference.setEntryValues(R.array.agenda_item_type_values);
        agendaItemTypePreference.setDefaultValue("1");
        cashScreen2.addPreference(agendaItemTypePreference);

        final CheckBoxPreference showFullBackgroundPreference = new CheckBoxPreference(activity);
        showFullBackgroundPreference.setKey("use_full_background" + str);
        showFullBackgroundPreference.setDefaultValue(true);
        showFullBackgroundPreference.setTitle(getString2(R.string.use_full_background_s1));
        showFullBackgroundPreference.setSummary(getString2(R.string.use_full_background_s2));
        cashScreen2.addPreference(showFullBackgroundPreference);

        ColorPreference agendaTodayTextColorPreference = new ColorPreference(activity, attrs1);
        agendaTodayTextColorPreference.setKey("agenda_today_text_color_v22_" + str);
        agendaTodayTextColorPreference.setTitle(getString2(R.string.agenda_today_text_color_v22_s1));
        agendaTodayTextColorPreference.setSummary(getString2(R.string.agenda_today_text_color_v22_s2));
        agendaTodayTextColorPreference.setDefaultValue("YFFF0F214");
        cashScreen2.addPreference(agendaTodayTextColorPreference);

        ColorPreference agendaTextColorPreference = new ColorPreference(activity, attrs1);
        agendaTextColorPreference.setKey("agenda_text_color_v22_" + str);
        agendaTextColorPreference.setTitle(getString2(R.string.agenda_text_color_v22_s1));
        agendaTextColorPreference.setSummary(getString2(R.string.agenda_text_color_v22_s2));
        agendaTextColorPreference.setDefaultValue("NFF40AC4B");
        agendaTextColorPreference.e(true);
        cashScreen2.addPreference(agendaTextColorPreference);

        ColorPreference agendaDateColorPreference = new ColorPreference(activity, attrs1);
        agendaDateColorPreference.setKey("agenda_date_color_v22_" + str);
        agendaDateColorPreference.setTitle(getString2(R.string.agenda_date_color_v22_s1));
        agendaDateColorPreference.setSummary(getString2(R.string.agenda_date_color_v22_s2));
        agendaDateColorPreference.setDefaultValue("NFF40AC4B");
        agendaDateColorPreference.e(true);
        cashScreen2.addPreference(agendaDateColorPreference);

        ColorPreference agendaTimeColorPreference = new ColorPreference(activity, attrs1);
        agendaTimeColorPreference.setKey("agenda_time_color_v22_" + str);
        agendaTimeColorPreference.setTitle(getString2(R.string.agenda_time_color_v22_s1));
        agendaTimeColorPreference.setSummary(getString2(R.string.agenda_time_color_v22_s2));
        agendaTimeColorPreference.setDefaultValue("NFF40AC4B");
        agendaTimeColorPreference.e(true);
        cashScreen2.addPreference(agendaTimeColorPreference);

        Context context22 = this.activity;
        SeekBarPreference agendaBackTransparencyPreference = new SeekBarPreference(context22, 50);
        agendaBackTransparencyPreference.setKey("agenda_back_transp" + str);
        agendaBackTransparencyPreference.setTitle(getString2(R.string.agenda_back_transp_s1));
        agendaBackTransparencyPreference.setSummary(getString2(R.string.agenda_back_transp_s2));
        agendaBackTransparencyPreference.setDefaultValue(50);
        agendaBackTransparencyPreference.c(0);
        agendaBackTransparencyPreference.b(100);
        agendaBackTransparencyPreference.a("per.");
        cashScreen2.addPreference(agendaBackTransparencyPreference);

        CheckBoxPreference agendaIsEventColorPreference = new CheckBoxPreference(activity);
        agendaIsEventColorPreference.setKey("agenda_is_event_background_color" + str);
        agendaIsEventColorPreference.setDefaultValue(false);
        agendaIsEventColorPreference.setTitle(getString2(R.string.agenda_is_event_color_v22_s1));
        agendaIsEventColorPreference.setSummary(getString2(R.string.agenda_is_event_color_v22_s2));
        cashScreen2.addPreference(agendaIsEventColorPreference);

        ColorPreference agendaEventColorPreference = new ColorPreference(activity, attrs1);
        agendaEventColorPreference.setKey("agenda_event_background_color_v22_" + str);
        agendaEventColorPreference.setTitle(getString2(R.string.agenda_event_background_color_s1));
        agendaEventColorPreference.setSummary(getString2(R.string.agenda_event_background_color_s1));
        agendaEventColorPreference.setDefaultValue("N64000000");
        agendaEventColorPreference.e(true);
        cashScreen2.addPreference(agendaEventColorPreference);

        ColorPreference agendaHeaderTextColorPreference = new ColorPreference(activity, attrs1);
        agendaHeaderTextColorPreference.setKey("agenda_header_text_color_v22_" + str);
        agendaHeaderTextColorPreference.setTitle(getString2(R.string.agenda_header_text_color_v22_s1));
        agendaHeaderTextColorPreference.setSummary(getString2(R.string.agenda_header_text_color_v22_s2));
        agendaHeaderTextColorPreference.setDefaultValue("NFFB2EC5D");
        agendaHeaderTextColorPreference.e(true);
        cashScreen2.addPreference(agendaHeaderTextColorPreference);

        ColorPreference agendaPrevMonthTextColorPreference = new ColorPreference(activity, attrs1);
        agendaPrevMonthTextColorPreference.setKey("agenda_prev_month_text_color_v22_" + str);
        agendaPrevMonthTextColorPreference.setTitle(getString2(R.string.agenda_prev_month_text_color_v22_s1));
        agendaPrevMonthTextColorPreference.setSummary(getString2(R.string.agenda_prev_month_text_color_v22_s2));
        agendaPrevMonthTextColorPreference.setDefaultValue("NFF9E9E9E");
        agendaPrevMonthTextColorPreference.e(true);
        agendaPrevMonthTextColorPreference.setSummary(getString2(R.string.agenda_prev_month_text_color_v22_s2));
        cashScreen2.addPreference(agendaPrevMonthTextColorPreference);

        Context context3 = this.activity;
        SeekBarPreference agendaTextSizePreference = new SeekBarPreference(context3, 15);
        agendaTextSizePreference.setKey("agenda_text_size" + str);
        agendaTextSizePreference.setTitle(getString2(R.string.agenda_text_size_s1));
        agendaTextSizePreference.setSummary(getString2(R.string.agenda_text_size_s2));
        agendaTextSizePreference.setDefaultValue(15);
        agendaTextSizePreference.c(10);
        agendaTextSizePreference.b(30);
        agendaTextSizePreference.a("pt");
        cashScreen2.addPreference(agendaTextSizePreference);

        context3 = this.activity;
        SeekBarPreference agendaHeaderTextSizePreference = new SeekBarPreference(context3, 16);
        agendaHeaderTextSizePreference.setKey("agenda_header_text_size" + str);
        agendaHeaderTextSizePreference.setTitle(getString2(R.string.agenda_header_text_size_s1));
        agendaHeaderTextSizePreference.setSummary(getString2(R.string.agenda_header_text_size_s2));
        agendaHeaderTextSizePreference.setDefaultValue(16);
        agendaHeaderTextSizePreference.c(10);
        agendaHeaderTextSizePreference.b(30);
        agendaHeaderTextSizePreference.a("pt");
        cashScreen2.addPreference(agendaHeaderTextSizePreference);

        CheckBoxPreference amPmFortmatPreference = new CheckBoxPreference(activity);
        amPmFortmatPreference.setKey("am_pm_time_format" + str);
        amPmFortmatPreference.setDefaultValue(false);
        amPmFortmatPreference.setTitle(getString2(R.string.am_pm_time_format_s1));
        amPmFortmatPreference.setSummary(getString2(R.string.am_pm_time_format_s2));
        cashScreen2.addPreference(amPmFortmatPreference);

        EditTextPreference agendaPeriodPreference = new EditTextPreference(activity);
        agendaPeriodPreference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        agendaPeriodPreference.setKey("period_of_events" + str);
        agendaPeriodPreference.setDefaultValue("30");
        agendaPeriodPreference.setTitle(getString2(R.string.period_to_events_s1));
        agendaPeriodPreference.setSummary(getString2(R.string.period_to_events_s2));
        cashScreen2.addPreference(agendaPeriodPreference);

        final CheckBoxPreference showDayOfWeekInAgendaPreference = new CheckBoxPreference(activity);
        showDayOfWeekInAgendaPreference.setKey("show_day_of_week_in_agenda" + str);
        showDayOfWeekInAgendaPreference.setDefaultValue(false);
        CalendarUtils.applyPreferenceText(showDayOfWeekInAgendaPreference, 211, 0, getResources());
        cashScreen2.addPreference(showDayOfWeekInAgendaPreference);

        final CheckBoxPreference hideOldEventsAgendaInDayModePreference = new CheckBoxPreference(activity);
        hideOldEventsAgendaInDayModePreference.setKey("hide_events_before_now__day" + str);
        hideOldEventsAgendaInDayModePreference.setDefaultValue(false);
        CalendarUtils.applyPreferenceText(hideOldEventsAgendaInDayModePreference, 214, 0, getResources());
        cashScreen2.addPreference(hideOldEventsAgendaInDayModePreference);

        final CheckBoxPreference hideOldEventsAgendaInMonthModePreference = new CheckBoxPreference(activity);
        hideOldEventsAgendaInMonthModePreference.setKey("hide_events_before_now__month" + str);
        hideOldEventsAgendaInMonthModePreference.setDefaultValue(false);
        CalendarUtils.applyPreferenceText(hideOldEventsAgendaInMonthModePreference, 215, 0, getResources());
        cashScreen2.addPreference(hideOldEventsAgendaInMonthModePreference);









        Context context4 = this.activity;
        SeekBarPreference agendaLinesCountPreference = new SeekBarPreference(context4, 3);
        agendaLinesCountPreference.setKey("agenda_lines_count" + str);
        agendaLinesCountPreference.setTitle(getString2(R.string.agenda_lines_count_s1));
        agendaLinesCountPreference.setSummary(getString2(R.string.agenda_lines_count_s2));
        agendaLinesCountPreference.c(3);
        agendaLinesCountPreference.b(25);
        agendaLinesCountPreference.setDefaultValue(3);
        agendaLinesCountPreference.a("count");
        category.addPreference(agendaLinesCountPreference);

        //Здесь начинается контекст "Варианты сетки"
        gridScreen = getPreferenceManager().createPreferenceScreen(activity);
        gridScreen.setKey("ps_others3");
        gridScreen.setTitle(getString2(R.string.ps_others3_s1));
        gridScreen.setSummary(getString2(R.string.ps_others3_s2));
        category.addPreference(gridScreen);
        HeaderPreference ajxrPreference33 = new HeaderPreference(context);
        ajxrPreference33.setIcon(R.drawable.arrow_back9);
        ajxrPreference33.setKey("calendar_back_3");
        ajxrPreference33.setTitle(getString2(R.string.calendar_back_4_s1));
        ajxrPreference33.setSummary("");
        gridScreen.addPreference(ajxrPreference33);
        ajxrPreference33.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            public boolean onPreferenceClick(Preference preference)
            {
                gridScreen.getDialog().dismiss();
                return false;
            }
        });

        final ListPreference eventsWindowTypePreference = new ListPreference(activity);
        eventsWindowTypePreference.setKey("events_window_type" + str);
        eventsWindowTypePreference.setTitle(getString2(R.string.events_window_type_s1));
        eventsWindowTypePreference.setEntries(R.array.events_window_type);
        eventsWindowTypePreference.setEntryValues(R.array.events_window_type_values);
        eventsWindowTypePreference.setDefaultValue("1");
        gridScreen.addPreference(eventsWindowTypePreference);

        gridScreen.setOnPreferenceClickListener(new PreferenceScreen.OnPreferenceClickListener()
        {

            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                if (!gridPreferencesAdded)
                    addGridPreferences(gridScreen, context, str, activity, attrs1);
                updateGridPreferenceVisibility();
                return false;
            }

        });


        //Здесь начинается контекст "Календарь и напоминания"
        PreferenceCategory mainCategory = new PreferenceCategory(activity);
        mainCategory.setKey("calendar_and_agenda");
        mainCategory.setTitle(getString2(R.string.calendar_and_agenda_s1));
        mainCategory.setSummary(getString2(R.string.calendar_and_agenda_s2));
        root.addPreference(mainCategory);


        final ListPreference widgetTypePreference = new ListPreference(activity);
        widgetTypePreference.setKey("widget_type" + str);
        widgetTypePreference.setTitle(getString2(R.string.widget_type_s1));
        widgetTypePreference.setEntries(R.array.widget_type);
        widgetTypePreference.setEntryValues(R.array.widget_type_values);
        widgetTypePreference.setDefaultValue("1");
        mainCategory.addPreference(widgetTypePreference);

        final ListPreference drawTypePreference = new ListPreference(activity);
        drawTypePreference.setKey("draw_type");
        drawTypePreference.setTitle(getString2(R.string.draw_type_s1));
        drawTypePreference.setEntries(R.array.draw_type);
        drawTypePreference.setEntryValues(R.array.draw_type_values);
        String model = (Build.MODEL).trim();
        boolean isSamsungT705 = false;
        if (CalendarConstants.isCompactMode && model.equals("SM-T705"))
        {
            isSamsungT705 = true;
        }

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M && !isSamsungT705)
        {
            drawTypePreference.setDefaultValue("2");
            drawTypePreference.setValue("2");
            drawTypePreference.setEnabled(false);
            drawTypePreference.setTitle(getString2(R.string.draw_type_s1_Ext));
        }
        else
        {
            drawTypePreference.setDefaultValue("1");
            drawTypePreference.setEnabled(true);
        }
        mainCategory.addPreference(drawTypePreference);

        CheckBoxPreference canParallelNotes = new CheckBoxPreference(activity);
        canParallelNotes.setKey("show_all_calendars");
        canParallelNotes.setDefaultValue(true);
        canParallelNotes.setTitle(getString2(R.string.ps_show_all_s1));
        canParallelNotes.setSummary(getString2(R.string.ps_show_all_s2));
        mainCategory.addPreference(canParallelNotes);

        final PreferenceScreen cashScreen3 = getPreferenceManager().createPreferenceScreen(activity);
        cashScreen3.setKey("ps_calendars");
        cashScreen3.setTitle(getString2(R.string.ps_calendars_s1));
        cashScreen3.setSummary(getString2(R.string.ps_calendars_s2));
        mainCategory.addPreference(cashScreen3);

        if (ContextCompat.checkSelfPermission(this.activity, permission.READ_CALENDAR) == android.content.pm.PackageManager.PERMISSION_GRANTED)
        {
            addCalendarPreferences(cashScreen3);
        }

        ListPreference weekStartDayPreference = new ListPreference(activity);
        weekStartDayPreference.setKey("week_start_day");
        weekStartDayPreference.setTitle(getString2(R.string.week_start_day_s1));
        weekStartDayPreference.setDefaultValue("1");
        weekStartDayPreference.setEntries(R.array.week_start_day);
        weekStartDayPreference.setEntryValues(R.array.week_start_day_values);
        mainCategory.addPreference(weekStartDayPreference);


        //Здесь начинается раздел "Информация"
        PreferenceCategory othersCategory = new PreferenceCategory(activity);
        othersCategory.setKey("info");
        othersCategory.setTitle(getString2(R.string.info_s1));
        othersCategory.setSummary(getString2(R.string.info_s2));
        root.addPreference(othersCategory);

        Preference stickToMark = new Preference(activity);
        stickToMark.setKey("rate_app");
        stickToMark.setTitle(getString2(R.string.rate_app_s1));
        stickToMark.setSummary(getString2(R.string.rate_app_s2));
        othersCategory.addPreference(stickToMark);
        stickToMark.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                try
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.selsavik.calendarwidget")));
                }
                catch (ActivityNotFoundException anfe)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.selsavik.calendarwidget")));
                }
                return true;
            }
        });
        Preference sendEmail = new Preference(activity);
        sendEmail.setKey("send_mail");
        sendEmail.setTitle(getString2(R.string.send_mail_s1));
        sendEmail.setSummary(getString2(R.string.send_mail_s2));
        othersCategory.addPreference(sendEmail);
        sendEmail.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {

            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                sendSupportEmail();
                return true;
            }

        });

        final Preference findAppPreference = new Preference(activity);
        findAppPreference.setKey("find_app");
        findAppPreference.setTitle(getString2(R.string.find_app_s1));
        findAppPreference.setSummary(getString2(R.string.find_app_s2));
        othersCategory.addPreference(findAppPreference);
        findAppPreference.setOnPreferenceClickListener(new PreferenceScreen.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                CalendarUtils.openFindApp(CalendarWidgetSettingsFragment.this.activity);
                return true;
            }
        });

        final Preference shateItPreference = new Preference(activity);
        shateItPreference.setKey("share_it");
        shateItPreference.setTitle(getString2(R.string.share_it_s1));
        shateItPreference.setSummary(getString2(R.string.share_it_s2));
        othersCategory.addPreference(shateItPreference);
        shateItPreference.setOnPreferenceClickListener(new PreferenceScreen.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.selsavik.calendarwidget";
                String shareSub = "Calendar Widget";
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Calendar Widget Link: " + shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share using"));
                return true;
            }
        });

        if (flag)
        {
            Preference mDebugPref = new Preference(activity);
            mDebugPref.setKey("debug");
            mDebugPref.setTitle("Show debug form");
            mDebugPref.setSummary("show debug");
            othersCategory.addPreference(mDebugPref);
            mDebugPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    CalendarUtils.showDebugForm(CalendarWidgetSettingsFragment.this.activity);
                    return true;
                }
            });
        }

        Preference faqPreference = new Preference(activity);
        faqPreference.setKey("faq");
        faqPreference.setTitle(getString2(R.string.faq_s1));
        faqPreference.setSummary(getString2(R.string.faq_s2));
        othersCategory.addPreference(faqPreference);
        faqPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                CalendarUtils.showFaq(CalendarWidgetSettingsFragment.this.activity);
                return true;
            }
        });

        PreferenceScreen cashScreen4 = getPreferenceManager().createPreferenceScreen(activity);
        cashScreen4.setKey("ps_ps_about");
        cashScreen4.setTitle(getString2(R.string.ps_ps_about_s1));
        cashScreen4.setSummary(getString2(R.string.ps_ps_about_s2));
        othersCategory.addPreference(cashScreen4);

        Preference versionAboutPreference = new Preference(activity);
        versionAboutPreference.setKey("about_version");
        versionAboutPreference.setTitle(getString2(R.string.about_version_s1));
        versionAboutPreference.setSummary(getString2(R.string.about_version_s2));
        cashScreen4.addPreference(versionAboutPreference);

        Preference lincensePreference = new Preference(activity);
        lincensePreference.setKey("open_lic");
        lincensePreference.setTitle(getString2(R.string.open_lic_s1));
        lincensePreference.setSummary(getString2(R.string.open_lic_s2));
        cashScreen4.addPreference(lincensePreference);
        lincensePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                CalendarUtils.showOpenLicenses(CalendarWidgetSettingsFragment.this.activity);
                return true;
            }
        });

        Preference mVersionPref = new Preference(activity);
        mVersionPref.setKey("version");
        mVersionPref.setTitle(getString2(R.string.version_s1));
        mVersionPref.setSummary("1.0.38");
        cashScreen4.addPreference(mVersionPref);
        if (CalendarConstants.isLightTheme && model.equals("SM-N910C"))
        {
            mVersionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    ColorPreference dayBackground = (ColorPreference) findPreference("background_color_v2_" + str);
                    if (backgroundMode == 0)
                    {
                        setPremiumMode(CalendarWidgetSettingsFragment.this.activity);
                        backgroundMode = 1;
                    }
                    else
                    {
                        setFreeMode(CalendarWidgetSettingsFragment.this.activity);
                        backgroundMode = 0;
                    }
                    return true;
                }
            });
        }

        SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
        prefs.registerOnSharedPreferenceChangeListener(this);
        PreferenceManager pm = getPreferenceManager();
        updateMappedSummary(pm, prefs, weekStartLabels, "week_start_day");
        updateDrawTypeSummary(pm, prefs);
        updateWidgetTypeSummary(pm, prefs);
        updateAgendaItemTypeSummary(pm, prefs);
        updateEventsWindowSummary(pm, prefs);


        if (loadPrefParam(activity).equals("1"))
        {
            setPremiumMode(activity);
        }
        else
        {
            setFreeMode(activity);
        }

    }

    public void setPremiumMode(Context context)
    {
        synchronized (PageRegistry.sharedSettings)
        {
            savePrefParam(MyApplication.getAppContext(), "1");
            String str = "_" + widgetIdSuffix;
            ColorPreference bc = (ColorPreference) findPreference("background_color_v2_" + str);
            bc.c(0);
            bc.b(true);
            bc.a(false);
            bc.b();
            bc.b("Select color");
            bc.c("");

            ColorPreference fontColor = (ColorPreference) findPreference("font_color_v2_" + str);
            ColorPreference weekendTextColor = (ColorPreference) findPreference("weekend_text_color_v2_" + str);
            ColorPreference prevMonthTextColor = (ColorPreference) findPreference("prev_month_text_color_v2_" + str);
            ColorPreference selDayBackColor = (ColorPreference) findPreference("sel_day_color_v2_" + str);
            ColorPreference fontHeaderMonthColor = (ColorPreference) findPreference("font_header_month_color_" + str);
            ListPreference animationColorPref = (ListPreference) findPreference("animation_color" + str);
            ColorPreference hintSeparatorColor = (ColorPreference) findPreference("hint_color_v2_" + str);
            ColorPreference hintSeparatorFontColor = (ColorPreference) findPreference("hint_font_color_v2_" + str);
            ColorPreference actionIconsfontColor = (ColorPreference) findPreference("color_action_icons_v2_" + str);

            fontColor.setSummary("");
            weekendTextColor.setSummary("");
            prevMonthTextColor.setSummary("");
            selDayBackColor.setSummary("");
            fontHeaderMonthColor.setSummary("");
            animationColorPref.setSummary("");
            hintSeparatorColor.setSummary("");
            hintSeparatorFontColor.setSummary("");
            actionIconsfontColor.setSummary("");

            fontColor.setEnabled(true);
            weekendTextColor.setEnabled(true);
            prevMonthTextColor.setEnabled(true);
            selDayBackColor.setEnabled(true);
            fontHeaderMonthColor.setEnabled(true);
            animationColorPref.setEnabled(true);
            hintSeparatorColor.setEnabled(true);
            hintSeparatorFontColor.setEnabled(true);
            actionIconsfontColor.setEnabled(true);

            bc.setTitle(getDescription(languageMode, 0));
            backgroundMode = 1;
        }
    }

    public void setFreeMode(Context context)
    {
        synchronized (PageRegistry.sharedSettings)
        {
            String str = "_" + widgetIdSuffix;
            savePrefParam(MyApplication.getAppContext(), "0");
            ColorPreference bc = (ColorPreference) findPreference("background_color_v2_" + str);
            bc.c(1);
            bc.b(false);
            bc.a(true);
            bc.c();
            bc.b("More colors in Premium");
            bc.c("More colors in Premium version");

            ColorPreference fontColor = (ColorPreference) findPreference("font_color_v2_" + str);
            ColorPreference weekendTextColor = (ColorPreference) findPreference("weekend_text_color_v2_" + str);
            ColorPreference prevMonthTextColor = (ColorPreference) findPreference("prev_month_text_color_v2_" + str);
            ColorPreference selDayBackColor = (ColorPreference) findPreference("sel_day_color_v2_" + str);
            ColorPreference fontHeaderMonthColor = (ColorPreference) findPreference("font_header_month_color_" + str);
            ListPreference animationColorPref = (ListPreference) findPreference("animation_color" + str);
            ColorPreference hintSeparatorColor = (ColorPreference) findPreference("hint_color_v2_" + str);
            ColorPreference hintSeparatorFontColor = (ColorPreference) findPreference("hint_font_color_v2_" + str);
            ColorPreference actionIconsfontColor = (ColorPreference) findPreference("color_action_icons_v2_" + str);

            fontColor.setSummary("Only in Premium");
            weekendTextColor.setSummary("Only in Premium");
            prevMonthTextColor.setSummary("Only in Premium");
            selDayBackColor.setSummary("Only in Premium");
            fontHeaderMonthColor.setSummary("Only in Premium");
            animationColorPref.setSummary("Only in Premium");
            hintSeparatorColor.setSummary("Only in Premium");
            hintSeparatorFontColor.setSummary("Only in Premium");
            actionIconsfontColor.setSummary("Only in Premium");

            fontColor.setEnabled(false);
            weekendTextColor.setEnabled(false);
            prevMonthTextColor.setEnabled(false);
            selDayBackColor.setEnabled(false);
            fontHeaderMonthColor.setEnabled(false);
            animationColorPref.setEnabled(false);
            hintSeparatorColor.setEnabled(false);
            hintSeparatorFontColor.setEnabled(false);
            actionIconsfontColor.setEnabled(false);

            bc.setTitle(getDescription(languageMode, 1));
            backgroundMode = 0;
        }
    }

    public void addGridPreferences(PreferenceScreen cashScreen, Context contex, String str, Activity activity, AttributeSet attrs1)
    {
        gridPreferencesAdded = true;
        fastRefreshPreference = new CheckBoxPreference(activity);
        fastRefreshPreference.setKey("grid_fast_refresh_on_lick" + str);
        fastRefreshPreference.setDefaultValue(false);
        CalendarUtils.applyPreferenceText(fastRefreshPreference, 210, 0, getResources());
        cashScreen.addPreference(fastRefreshPreference);

        gridRowsPreference = new EditTextPreference(activity);
        gridRowsPreference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        gridRowsPreference.setKey("grid_rows_count" + str);
        gridRowsPreference.setDefaultValue("4");
        gridRowsPreference.setTitle(getString2(R.string.grid_rows_count_s1));
        gridRowsPreference.setSummary(getString2(R.string.grid_rows_count_s2));
        cashScreen.addPreference(gridRowsPreference);

        gridColumnsPreference = new EditTextPreference(activity);
        gridColumnsPreference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        gridColumnsPreference.setKey("grid_columns_count" + str);
        gridColumnsPreference.setDefaultValue("4");
        gridColumnsPreference.setTitle(getString2(R.string.grid_columns_count_s1));
        gridColumnsPreference.setSummary(getString2(R.string.grid_columns_count_s2));
        cashScreen.addPreference(gridColumnsPreference);

        eventFontSizeGridPreference = new SeekBarPreference(contex, 12);
        eventFontSizeGridPreference.setKey("grid_event_font_size_grid" + str);
        CalendarUtils.applyPreferenceText(eventFontSizeGridPreference, 203, 0, getResources());
        eventFontSizeGridPreference.setDefaultValue(12);
        eventFontSizeGridPreference.c(5);
        eventFontSizeGridPreference.b(20);
        eventFontSizeGridPreference.a("pt");
        cashScreen.addPreference(eventFontSizeGridPreference);

        eventFontSizeMonthPreference = new SeekBarPreference(contex, 8);
        eventFontSizeMonthPreference.setKey("grid_event_font_size_month" + str);
        CalendarUtils.applyPreferenceText(eventFontSizeMonthPreference, 204, 0, getResources());
        eventFontSizeMonthPreference.setDefaultValue(8);
        eventFontSizeMonthPreference.c(5);
        eventFontSizeMonthPreference.b(20);
        eventFontSizeMonthPreference.a("pt");
        cashScreen.addPreference(eventFontSizeMonthPreference);

        dayNumberSizeGridPreference = new SeekBarPreference(contex, 18);
        dayNumberSizeGridPreference.setKey("grid_day_number_size_grid" + str);
        CalendarUtils.applyPreferenceText(dayNumberSizeGridPreference, 205, 0, getResources());
        dayNumberSizeGridPreference.setDefaultValue(18);
        dayNumberSizeGridPreference.c(5);
        dayNumberSizeGridPreference.b(30);
        dayNumberSizeGridPreference.a("pt");
        cashScreen.addPreference(dayNumberSizeGridPreference);

        dayNumberSizeMonthPreference = new SeekBarPreference(contex, 12);
        dayNumberSizeMonthPreference.setKey("grid_day_number_size_month" + str);
        CalendarUtils.applyPreferenceText(dayNumberSizeMonthPreference, 206, 0, getResources());
        dayNumberSizeMonthPreference.setDefaultValue(12);
        dayNumberSizeMonthPreference.c(5);
        dayNumberSizeMonthPreference.b(30);
        dayNumberSizeMonthPreference.a("pt");
        cashScreen.addPreference(dayNumberSizeMonthPreference);


        ColorPreference dayBack = new ColorPreference(activity, attrs1);
        dayBack.setKey("grid_day_background" + str);
        CalendarUtils.applyPreferenceText(dayBack, 207, 0, getResources());
        dayBack.setDefaultValue("Y80000000");
        cashScreen.addPreference(dayBack);

        ColorPreference weekendBack = new ColorPreference(activity, attrs1);
        weekendBack.setKey("grid_weekend_background" + str);
        CalendarUtils.applyPreferenceText(weekendBack, 208, 0, getResources());
        weekendBack.setDefaultValue("YB13A0B00");
        cashScreen.addPreference(weekendBack);

        ColorPreference todayBack = new ColorPreference(activity, attrs1);
        todayBack.setKey("grid_today_background" + str);
        CalendarUtils.applyPreferenceText(todayBack, 209, 0, getResources());
        todayBack.setDefaultValue("YB5C56B00");
        cashScreen.addPreference(todayBack);


        dayOfWeekHeaderPreference = new CheckBoxPreference(activity);
        dayOfWeekHeaderPreference.setKey("grid_show_day_of_week_in_widget_header" + str);
        dayOfWeekHeaderPreference.setDefaultValue(false);
        CalendarUtils.applyPreferenceText(dayOfWeekHeaderPreference, 212, 0, getResources());
        cashScreen.addPreference(dayOfWeekHeaderPreference);

        CheckBoxPreference dayOfWeekPopupHeaderPreference = new CheckBoxPreference(activity);
        dayOfWeekPopupHeaderPreference.setKey("grid_show_day_of_week_in_popup_header" + str);
        dayOfWeekPopupHeaderPreference.setDefaultValue(false);
        CalendarUtils.applyPreferenceText(dayOfWeekPopupHeaderPreference, 213, 0, getResources());
        cashScreen.addPreference(dayOfWeekPopupHeaderPreference);
        gridPreferencesAdded = true;
    }

    public int getWidgetType()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String widgetTypeStr = prefs.getString("widget_type_" + widgetIdSuffix, "1");
        int widgetType = Integer.parseInt(widgetTypeStr);
        return widgetType;
    }

    public void updateGridPreferenceVisibility()
    {
        int widgetType = getWidgetType();
        CalendarUtils.log(7, "widget_type", "widget_type:" + Integer.toString(widgetType) + "; widget_id_str:" + widgetIdSuffix);

        gridScreen.removePreference(fastRefreshPreference);
        gridScreen.removePreference(eventFontSizeMonthPreference);
        gridScreen.removePreference(dayNumberSizeMonthPreference);
        gridScreen.removePreference(gridRowsPreference);
        gridScreen.removePreference(gridColumnsPreference);
        gridScreen.removePreference(eventFontSizeGridPreference);
        gridScreen.removePreference(dayNumberSizeGridPreference);
        gridScreen.removePreference(dayOfWeekHeaderPreference);

        if (widgetType == 4)
        {
            gridScreen.addPreference(gridRowsPreference);
            gridScreen.addPreference(gridColumnsPreference);
            gridScreen.addPreference(eventFontSizeGridPreference);
            gridScreen.addPreference(dayNumberSizeGridPreference);
            gridScreen.addPreference(dayOfWeekHeaderPreference);
        }
        if (widgetType == 5)
        {
            gridScreen.addPreference(fastRefreshPreference);
            gridScreen.addPreference(eventFontSizeMonthPreference);
            gridScreen.addPreference(dayNumberSizeMonthPreference);
        }
    }

    public String getString2(int id)
    {
        return getResources().getString(id);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String str)
    {
        PreferenceManager pm = getPreferenceManager();
        Preference pref = pm.findPreference(str);
        assert pref != null;
        String state = "";
        assert state != null;
        if (str.equals("theme"))
        {
        }
        else if (str.equals("week_start_day"))
        {
            updateMappedSummary(pm, prefs, weekStartLabels, str);
        }

        else if (str.equals("on_day_click"))
        {
        }

        if (str.equals("draw_type"))
            updateDrawTypeSummary(pm, prefs);

        String widgetTypePref = "widget_type" + "_" + widgetIdSuffix;
        if (str.equals(widgetTypePref))
        {
            updateWidgetTypeSummary(pm, prefs);
        }

        String agendaItemTypePref = "agenda_item_type" + "_" + widgetIdSuffix;
        if (str.equals(agendaItemTypePref))
        {
            updateAgendaItemTypeSummary(pm, prefs);
        }

        String eventWindowTypePref = "events_window_type" + "_" + widgetIdSuffix;
        if (str.equals(eventWindowTypePref))
        {
            updateEventsWindowSummary(pm, prefs);
        }
    }

    @Override
    public void onBillingSetupFinished(int responseCode)
    {
        switch (responseCode)
        {
            case BillingResponse.OK:
                if (CalendarConstants.hasPendingUpdate)
                {
                    Toast.makeText(activity, "Billing setup successful", Toast.LENGTH_LONG).show();
                }
                queryPremiumPurchases();
                break;
            default:
                Toast.makeText(activity, "Billing setup failed. Error code:" + CalendarUtils.responseCodeToString(responseCode), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBillingServiceDisconnected()
    {
        Log.d(TAG, "Billing setup failed");
    }


    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases)
    {
        switch (responseCode)
        {
            case BillingResponse.OK:
                Toast.makeText(activity, "onPurchasesUpdated: OK", Toast.LENGTH_LONG).show();
                queryPremiumPurchases();
                break;
            case BillingResponse.USER_CANCELED:
                Toast.makeText(activity, "onPurchasesUpdated: User canceled", Toast.LENGTH_LONG).show();
                break;
            // Handle any other error codes.
            default:
                Toast.makeText(activity, "onPurchasesUpdated: responseCode=" + CalendarUtils.responseCodeToString(responseCode), Toast.LENGTH_LONG).show();
        }
    }

    private void queryPremiumPurchases()
    {
        List<String> itemNames = new ArrayList();
        itemNames.add("premium");
        SkuDetailsParams query = SkuDetailsParams.newBuilder().setSkusList(itemNames).setType("inapp").build();

        billingClient.querySkuDetailsAsync(query, new SkuDetailsResponseListener()
        {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList)
            {
                if (responseCode == 0)
                {
                    if (skuDetailsList.size() != 0)
                    {
                        for (SkuDetails skuDetails : skuDetailsList)
                        {
                        }
                    }
                    else
                    {
                        Toast.makeText(activity, "No purchases yet", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Log.d(TAG, "Query failed: (response code=" + responseCode + ")");
                }
            }
        });

        Purchase.PurchasesResult queryResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchases = queryResult.getPurchasesList();
        for (Purchase purchase : purchases)
        {
            if (purchase.getSku().equals("premium"))
            {
                premium = 1;
                upgradePreference.setTitle("Status: Premium version.");
                setPremiumMode(activity);
            }
        }
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener()
        {
            @Override
            public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchases)
            {
                if (responseCode == 0)
                {
                    if (purchases != null)
                    {
                        for (Purchase purchase : purchases)
                        {
                            if (purchase.getSku().equals("premium"))
                            {
                                premium = 1;
                                upgradePreference.setTitle("Status: Premium version.");
                                setPremiumMode(activity);
                            }
                        }
                    }
                }
            }
        });

        if (premium == 0)
        {
            String upgradeTitleIn = upgradeTitle;
            String premiumDescriptionnIn = premiumDescription;
            if (languageMode == 3)
            {
                upgradeTitleIn = upgradeTitleRu;
                premiumDescriptionnIn = premiumDescriptionRu;
            }

            upgradePreference.setTitle(upgradeTitleIn);
            upgradePreference.setSummary(premiumDescriptionnIn);
            setFreeMode(activity);
        }
    }

    private void sendSupportEmail()
    {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:support@mail.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Email to calendar widget support");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "My message:");
        try
        {
            startActivity(Intent.createChooser(emailIntent, "Send email using..."));
        }
        catch (android.content.ActivityNotFoundException ex)
        {
            Toast.makeText(activity, "No email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void launchPurchaseFlow()
    {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku("premium")
                .setType(BillingClient.SkuType.INAPP)
                .build();

        billingClient.launchBillingFlow(activity, flowParams);
    }

}
