/*
 * Builds the settings screen for one home-screen widget entirely in code. The widget id arrives
 * through the arguments and is appended to most preference keys, so each widget keeps its own
 * values. A few keys carry no suffix and are shared by every widget. Categories, nested screens,
 * color pickers, sliders and lists are attached to one root, and the fragment then registers for
 * change events that refresh list summaries. A Play Billing client connects during creation; its
 * callbacks check whether the "premium" in-app item is owned and switch nine color pickers and the
 * background picker between an enabled premium layout and a disabled free layout, saving the
 * result in a private preferences file. The grid-options screen fills itself on first open and
 * then shows only the rows that match the current widget type.
 */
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

/**
 * Implements three listener interfaces so the fragment itself receives preference change events,
 * the billing connection result, and purchase results; onCreate registers it for all three.
 */
public class CalendarWidgetSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, BillingClientStateListener, PurchasesUpdatedListener
{
    public static final SingletonHolder settings = SingletonHolder.getInstance();
    /**
     * The column order here fixes the cursor indices read in addCalendarPreferences: 0 is the id,
     * 1 the display name, 2 the color and 3 the account name. Reordering this array means updating
     * those getString/getInt calls too.
     */
    private static final String[] calendarProjection = new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.CALENDAR_COLOR, CalendarContract.Calendars.ACCOUNT_NAME};
    /**
     * Class.toString prefixes "class " to the fully qualified name, so log lines carry a tag of
     * the form "class com.selsavik.calendarwidget.CalendarWidgetSettingsFragment".
     */
    private static final String TAG = CalendarWidgetSettingsFragment.class.toString();
    /**
     * Maps a stored list value to its display label. Built in onAttach from paired resource arrays
     * and read when list summaries are set.
     */
    private HashMap<String, String> weekStartLabels;
    /**
     * The TreeMap-based maps hold the labels for draw type, widget type, agenda item type and
     * events window; their lookups drive the summary updaters below.
     */
    private TreeMap<String, String> drawTypeLabels;
    private TreeMap<String, String> widgetTypeLabels;
    private TreeMap<String, String> agendaItemTypeLabels;
    private TreeMap<String, String> eventsWindowTypeLabels;
    /**
     * Set in onAttach. Every preference constructor and the billing client in onCreate use it,
     * which works because onAttach always runs before onCreate.
     */
    public Activity activity;
    private Resources resources;
    /**
     * Guards addGridPreferences so the grid rows are created only once, on the first click of the
     * grid screen, and never duplicated on later opens.
     */
    public boolean gridPreferencesAdded = false;
    Preference upgradePreference;
    /**
     * Static and shared across instances: 0 after the free layout was applied, 1 after the premium
     * layout. The version-row toggle reads it to decide which layout to switch to next.
     */
    public static int backgroundMode = 0;
    int[] colorValues = {13948116, 14540253, 12566463, 10526880, 7368816, 43519, 40466, 10354688, 13859584, 13819136};
    /**
     * Handed in this order to setColorsFromHex for the agenda header border picker.
     */
    String[] colorNames = {"D4D4D4", "DDDDDD", "BFBFBF", "A0A0A0", "707070", "00A9FF", "009E12", "9E0000", "D37B00", "D2DD00"};
    /**
     * Becomes 1 once a "premium" purchase is found in the cached list or in the purchase history.
     * It is not reset in this class, so later queries skip the free-mode fallback.
     */
    int premium = 0;
    /**
     * The grid screen and the grid fields below stay null until addGridPreferences runs;
     * updateGridPreferenceVisibility dereferences them, so it may only run after that method.
     */
    PreferenceScreen gridScreen;
    CheckBoxPreference fastRefreshPreference;
    EditTextPreference gridRowsPreference;
    EditTextPreference gridColumnsPreference;
    SeekBarPreference eventFontSizeGridPreference;
    SeekBarPreference eventFontSizeMonthPreference;
    SeekBarPreference dayNumberSizeGridPreference;
    SeekBarPreference dayNumberSizeMonthPreference;
    CheckBoxPreference dayOfWeekHeaderPreference;
    /**
     * widgetIdSuffix is the decimal widget id. It stays null when no arguments were supplied, and
     * string concatenation then yields keys ending in "null".
     */
    private int widgetId;
    private String widgetIdSuffix;
    Context context;
    private BillingClient billingClient;
    /**
     * English and Russian text pairs. getDescription and queryPremiumPurchases pick between them
     * using languageMode.
     */
    private String transparencyHint = "Transparency, color(in premium).";
    private String backgroundHint = "Background color and transparency.";
    private String transparencyHintRu = "Прозрачность,(и цвет только в premium)";
    private String backgroundHintRu = "Цвет фона и прозрачность";
    private String upgradeTitle = "Upgrade to premium";
    private String premiumDescription = "Functions of premium: setting the colors of the background, font colors and other";
    private String upgradeTitleRu = "Перейти на Premium-версию";
    private String premiumDescriptionRu = "Функции premium-версии: Изменение цвета фона, цвета текста и другие";
    /**
     * Set to 3 in onCreate when the default locale language is "ru"; getDescription and
     * queryPremiumPurchases treat 3 as Russian and any other value as English.
     */
    public static int languageMode = 0;

    /**
     * The framework needs a public no-argument constructor to re-create the fragment. The
     * arguments bundle set by newInstance is restored along with it, so the widget id survives.
     */
    public CalendarWidgetSettingsFragment()
    {
    }

    /**
     * Stores the widget id under "widget_id". onCreate reads it back through readWidgetId and
     * builds every per-widget key suffix from it; for example, index 17 yields keys such as
     * "font_size_17".
     */
    public static CalendarWidgetSettingsFragment newInstance(int index)
    {
        CalendarWidgetSettingsFragment f = new CalendarWidgetSettingsFragment();
        Bundle args = new Bundle();
        args.putInt("widget_id", index);
        f.setArguments(args);
        return f;
    }

    /**
     * Picks the background picker title. languageMode 3 selects Russian and anything else English.
     * Mode 0 is the premium background text, and mode 1 or any other mode is the free transparency
     * text. Examples: (3, 1) returns the Russian transparency hint, and (5, 0) falls through to
     * the English background hint. setPremiumMode passes mode 0 and setFreeMode passes mode 1.
     */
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

    /**
     * Maps each entry value to its label, with keys kept in string order, so "10" sorts before
     * "2". The loop runs over the labels array: a shorter values array throws
     * ArrayIndexOutOfBoundsException, and a value that appears twice keeps the later label.
     */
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

    /**
     * Same pairing as buildSortedLabelMap but without ordering. It is used only for the week-start
     * list, whose labels are looked up by value and never iterated.
     */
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

    /**
     * Reads the stored string for key and shows its label as the summary. The stored value must
     * exist and have a label. A missing key yields a null value, and an unknown value yields a
     * null label; either way toString throws a NullPointerException. On first run the value is
     * present because adding a ListPreference with a default value persists that default.
     */
    private void updateMappedSummary(PreferenceManager pm, SharedPreferences prefs,
                                     HashMap<String, String> labels, String key)
    {
        String value = prefs.getString(key, null);
        assert value != null;
        setPreferenceSummary(pm, key, labels.get(value).toString());
    }

    /**
     * Below API 23 the summary always shows the label for "2", matching the value onCreate forces
     * and locks on such devices. Otherwise it shows the label for the stored value, with "1" as
     * the default.
     */
    private void updateDrawTypeSummary(PreferenceManager pm, SharedPreferences prefs)
    {
        String value = prefs.getString("draw_type", "1");
        Preference connectionPref = pm.findPreference("draw_type");
        // This test mirrors the API check in onCreate, so the summary and the locked value agree
        // on older releases.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
        {
            connectionPref.setSummary(drawTypeLabels.get("2"));
        }
        else
        {
            connectionPref.setSummary(drawTypeLabels.get(value));
        }
    }

    /**
     * The key "widget_type_<id>" is the same string onCreate builds as "widget_type" + str. If the
     * stored value has no label, the summary becomes null rather than throwing an exception.
     */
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

    /**
     * Same lookup as the other per-widget updaters. The label is also logged at level 7 through
     * CalendarUtils.log before it is applied.
     */
    private void updateEventsWindowSummary(PreferenceManager pm, SharedPreferences prefs)
    {
        String value = prefs.getString("events_window_type_" + widgetIdSuffix, "1");
        Preference connectionPref = pm.findPreference("events_window_type_" + widgetIdSuffix);
        CalendarUtils.log(7, "setSummary_EventsWindowType", eventsWindowTypeLabels.get(value));
        connectionPref.setSummary(eventsWindowTypeLabels.get(value));
    }

    /**
     * findPreference returns null for an unknown key, so callers may only pass keys already added
     * to the current screen.
     */
    private void setPreferenceSummary(PreferenceManager pm, String key, String value)
    {
        Preference connectionPref = pm.findPreference(key);
        connectionPref.setSummary(value);
    }

    /**
     * LightingColorFilter computes pixel × multiplier + add. With a multiplier of 0 the drawable's
     * own RGB is discarded and every pixel takes the calendar color, while the icon's alpha keeps
     * its shape. Example: a color of 0x00FF00 gives a green icon in the shape of the resource.
     */
    private Drawable getCalendarIcon(int color)
    {
        Drawable icon = getResources().getDrawable(R.drawable.prefs_calendar_entry);
        icon.setColorFilter(new LightingColorFilter(0, color));
        return icon;
    }

    /**
     * Fills the nested calendars screen with a back row and one checkbox per calendar row. A null
     * cursor leaves the screen with no rows at all. Checkbox keys
     * "pref_calendar_visible_<calendarId>" carry no widget suffix, so calendar visibility is
     * shared by all widgets, and each checkbox starts checked through its default value.
     */
    private void addCalendarPreferences(final PreferenceScreen calendarsScreen)
    {
        Cursor cursor = queryCalendars();
        if (cursor != null)
        {
            HeaderPreference backPreference = new HeaderPreference(activity);
            backPreference.setIcon(R.drawable.arrow_back9);
            backPreference.setKey("calendar_back");
            backPreference.setTitle("Calendars");
            backPreference.setSummary("");
            calendarsScreen.addPreference(backPreference);
            backPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                public boolean onPreferenceClick(Preference preference)
                {
                    // A nested PreferenceScreen opens in its own dialog, and dismissing that
                    // dialog returns to the parent list. Returning false leaves the click
                    // unconsumed.
                    calendarsScreen.getDialog().dismiss();
                    return false;
                }
            });

            // The cursor is walked by absolute position, reading columns in calendarProjection
            // order: display name as title, account name as summary, color for the icon and id for
            // the key.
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
                // Trimming the decimal id leaves it unchanged. For calendar id 3 the key is
                // "pref_calendar_visible_3".
                checkBoxPreference.setKey("pref_calendar_visible_" + Integer.toString(calendarId).trim());
                calendarsScreen.addPreference(checkBoxPreference);
            }
            cursor.close();
        }
    }

    /**
     * Persists the premium state in the private file "prefs5" under "prefParam": setPremiumMode
     * writes "1" and setFreeMode writes "0". apply() writes asynchronously. This file is separate
     * from the screen's own preferences, so these writes never reach onSharedPreferenceChanged.
     */
    private void savePrefParam(Context context, String prefParam)
    {
        SharedPreferences sp = context.getSharedPreferences("prefs5", Activity.MODE_PRIVATE);
        sp.edit().putString("prefParam", prefParam).apply();

    }

    /**
     * Returns "0" when nothing has been saved, so a fresh install opens in free mode until billing
     * reports a purchase.
     */
    private String loadPrefParam(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences("prefs5", Activity.MODE_PRIVATE);
        String prefParam;
        prefParam = sp.getString("prefParam", "0");
        return prefParam;

    }

    /**
     * Querying the calendar provider requires READ_CALENDAR. The only caller runs after onCreate's
     * permission check. With no selection and no sort order, every calendar comes back in provider
     * order.
     */
    private Cursor queryCalendars()
    {
        Uri.Builder uriBuilder = CalendarContract.Calendars.CONTENT_URI.buildUpon();
        ContentResolver contentResolver = activity.getContentResolver();
        return contentResolver.query(uriBuilder.build(), CalendarWidgetSettingsFragment.calendarProjection, null, null, null);
    }

    /**
     * With null args nothing changes: widgetId stays 0 and widgetIdSuffix stays null.
     */
    private void readWidgetId(Bundle args)
    {
        if (args != null)
        {
            widgetId = args.getInt("widget_id");
            widgetIdSuffix = Integer.toString(args.getInt("widget_id"));
        }
    }

    /**
     * Runs before onCreate, so the activity field and all five label maps are ready when onCreate
     * builds preferences and refreshes summaries. Each map pairs an entries array with its values
     * array from resources.
     */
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

    /**
     * Copies the hosting activity into the context field. onCreate cannot rely on this field
     * because this callback runs after onCreate; onCreate reads this.activity instead.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        context = getActivity();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Matches the registration made at the end of onCreate, so the shared preferences stop calling
     * into a fragment that is being destroyed.
     */
    @Override
    public void onDestroy()
    {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Builds the whole hierarchy, and the order of steps matters. The widget id is read before str
     * is formed. The root is set before anything is added, so each preference binds to the
     * manager's shared preferences and picks up its default. Summaries are refreshed only after
     * every list preference exists. The stored premium flag is applied last, because
     * setPremiumMode and setFreeMode look up all the gated pickers by key.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Boolean flag = false;
        // For a Russian locale the static languageMode becomes 3; for any other locale it keeps
        // its current value, which starts at 0.
        String language = Locale.getDefault().getLanguage();
        if (language.equals("ru"))
        {
            languageMode = 3;
        }

        // The fragment is both the purchases listener and the connection listener. Once the
        // connection is set up, onBillingSetupFinished queries ownership, which may switch the
        // layout after onCreate has applied the stored flag.
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        billingClient.startConnection(this);
        readWidgetId(getArguments());
        final Activity activity = this.activity;
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(activity);
        setPreferenceScreen(root);
        // str starts with "_". So "font_size" + str gives "font_size_17", while
        // "background_color_v2_" + str gives "background_color_v2__17". setPremiumMode,
        // setFreeMode and the summary updaters rebuild exactly these strings, so any key change
        // here must be repeated there.
        final String str = "_" + widgetIdSuffix;

        PreferenceCategory category = new PreferenceCategory(activity);
        category.setKey("appearance");
        category.setTitle(getString2(R.string.appearance_s1));
        category.setSummary(getString2(R.string.appearance_s2));
        root.addPreference(category);

        // The upgrade row is kept in a field because queryPremiumPurchases later retitles it with
        // either the premium status or the upgrade pitch.
        upgradePreference = new Preference(activity);
        upgradePreference.setKey("upgrade");
        upgradePreference.setTitle(getString2(R.string.upgrade_s1));
        upgradePreference.setSummary(getString2(R.string.upgrade_s2));
        category.addPreference(upgradePreference);
        // Tapping the row starts the purchase UI; the outcome comes back through
        // onPurchasesUpdated.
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
        // If next() throws, the error is printed and the loop calls next() again. Reaching
        // END_DOCUMENT also ends the loop, so an XML file without any tag still stops it.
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
        // This single attribute set is passed to every ColorPreference built here and in
        // addGridPreferences.
        final AttributeSet attrs1 = Xml.asAttributeSet(parser);

        //Этот контекст- "Цвет фона"
        ColorPreference dayBackground = new ColorPreference(activity, attrs1);
        dayBackground.setKey("background_color_v2_" + str);
        dayBackground.setTitle(getString2(R.string.background_color_v2_s1));
        dayBackground.setSummary(getString2(R.string.background_color_v2_s2));
        dayBackground.setDefaultValue("Y64000000");
        // setFreeMode later repeats c(1), b(false), a(true), c() and the two hint strings on this
        // picker, and setPremiumMode reverses them with c(0), b(true), a(false) and b(). Any
        // change to these calls must be kept in step in both methods.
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
        // Reset here. The final step of onCreate then applies free or premium mode and sets the
        // field to match.
        backgroundMode = 0;
        category.addPreference(dayBackground);

        Context context = this.activity;
        // Slider preferences persist integers. The constructor's second argument and the default
        // value use the same number, here 14.
        SeekBarPreference fontSizePreference = new SeekBarPreference(context, 14);
        fontSizePreference.setKey("font_size" + str);
        fontSizePreference.setTitle(getString2(R.string.font_size_s1));
        fontSizePreference.setSummary(getString2(R.string.font_size_s2));
        fontSizePreference.c(10);
        fontSizePreference.b(70);
        fontSizePreference.setDefaultValue(14);
        fontSizePreference.a("pt");
        category.addPreference(fontSizePreference);

        //Этот контекст- "Параметры внешнего вида"
        final PreferenceScreen monthScreen = getPreferenceManager().createPreferenceScreen(activity);
        // This nested screen follows the pattern used for the calendars list: a header row whose
        // click dismisses the screen's dialog, followed by the actual settings.
        monthScreen.setKey("ps_others1");
        monthScreen.setTitle(getString2(R.string.ps_others1_s1));
        monthScreen.setSummary(getString2(R.string.ps_others1_s2));
        category.addPreference(monthScreen);
        HeaderPreference backPreference = new HeaderPreference(context);
        backPreference.setIcon(R.drawable.arrow_back9);
        backPreference.setKey("calendar_back_2");
        backPreference.setTitle(getString2(R.string.calendar_back_2_s1));
        backPreference.setSummary("");
        monthScreen.addPreference(backPreference);


        backPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            public boolean onPreferenceClick(Preference preference)
            {
                monthScreen.getDialog().dismiss();
                return false;
            }
        });
        // Font color and the following color rows (weekend, previous month, selected day, month
        // header, animation color, hint separator, hint font and action icons) are the nine
        // preferences that setFreeMode disables and setPremiumMode enables.
        ColorPreference font_color = new ColorPreference(activity, attrs1);
        font_color.setKey("font_color_v2_" + str);
        font_color.setTitle(getString2(R.string.font_color_v2_s1));
        font_color.setSummary(getString2(R.string.font_color_v2_s2));
        font_color.setDefaultValue("NFFFFFFFF");
        monthScreen.addPreference(font_color);

        ColorPreference weekendFontColor = new ColorPreference(activity, attrs1);
        weekendFontColor.setKey("weekend_text_color_v2_" + str);
        weekendFontColor.setTitle(getString2(R.string.weekend_text_color_v2_s1));
        weekendFontColor.setSummary(getString2(R.string.weekend_text_color_v2_s2));
        weekendFontColor.setDefaultValue("YFFFF7878");
        monthScreen.addPreference(weekendFontColor);

        ColorPreference prevMonthFontColor = new ColorPreference(activity, attrs1);
        prevMonthFontColor.setKey("prev_month_text_color_v2_" + str);
        prevMonthFontColor.setTitle(getString2(R.string.prev_month_text_color_v2_s1));
        prevMonthFontColor.setSummary(getString2(R.string.prev_month_text_color_v2_s2));
        prevMonthFontColor.setDefaultValue("YFF595959");
        monthScreen.addPreference(prevMonthFontColor);

        ColorPreference selectDayBackground = new ColorPreference(activity, attrs1);
        selectDayBackground.setKey("sel_day_color_v2_" + str);
        selectDayBackground.setTitle(getString2(R.string.sel_day_color_v2_s1));
        selectDayBackground.setSummary(getString2(R.string.sel_day_color_v2_s2));
        selectDayBackground.setDefaultValue("YFF40AC4B");
        monthScreen.addPreference(selectDayBackground);

        ColorPreference fontHeaderColor = new ColorPreference(activity, attrs1);
        fontHeaderColor.setKey("font_header_month_color_" + str);
        fontHeaderColor.setTitle(getString2(R.string.font_header_month_color_s1));
        fontHeaderColor.setSummary(getString2(R.string.font_header_month_color_s2));
        fontHeaderColor.setDefaultValue("NFFFFFFFF");
        // The font header picker also gets e(true), like the agenda color pickers, whereas the
        // background picker got e(false).
        fontHeaderColor.e(true);
        monthScreen.addPreference(fontHeaderColor);

        // setPremiumMode and setFreeMode cast this BelsaRen to ListPreference, so it must remain a
        // ListPreference subtype. Its entries and values come from resource arrays, and its swatch
        // colors from a third array.
        BelsaRen animationColorListPreference = new BelsaRen(activity);
        animationColorListPreference.setKey("animation_color" + str);
        animationColorListPreference.setTitle(getString2(R.string.animation_color_s1));
        animationColorListPreference.setSummary(getString2(R.string.animation_color_s2));
        animationColorListPreference.setDefaultValue("0");
        animationColorListPreference.setEntries(R.array.animation_color);
        animationColorListPreference.setEntryValues(R.array.animation_color_values);
        animationColorListPreference.setColorsFromResource(R.array.animation_color_array);
        monthScreen.addPreference(animationColorListPreference);

        Context context1 = this.activity;
        SeekBarPreference nextPrivateSizePreference = new SeekBarPreference(context1, 8);
        nextPrivateSizePreference.setKey("hint_font_size" + str);
        nextPrivateSizePreference.setTitle(getString2(R.string.hint_font_size_s1));
        nextPrivateSizePreference.setSummary(getString2(R.string.hint_font_size_s2));
        nextPrivateSizePreference.c(5);
        nextPrivateSizePreference.b(30);
        nextPrivateSizePreference.setDefaultValue(8);
        nextPrivateSizePreference.a("px");
        monthScreen.addPreference(nextPrivateSizePreference);

        Context context2 = this.activity;
        SeekBarPreference nextDistancePreference = new SeekBarPreference(context2, 1);
        nextDistancePreference.setKey("hint_distance" + str);
        nextDistancePreference.setTitle(getString2(R.string.hint_distance_s1));
        nextDistancePreference.setSummary(getString2(R.string.hint_distance_s2));
        nextDistancePreference.setDefaultValue(1);
        nextDistancePreference.c(0);
        nextDistancePreference.b(10);
        nextDistancePreference.a("pt");
        monthScreen.addPreference(nextDistancePreference);

        ColorPreference hintSeparatorColor = new ColorPreference(activity, attrs1);
        hintSeparatorColor.setKey("hint_color_v2_" + str);
        hintSeparatorColor.setTitle(getString2(R.string.hint_color_v2_s1));
        hintSeparatorColor.setSummary(getString2(R.string.hint_color_v2_s2));
        hintSeparatorColor.setDefaultValue("YFF8AADCE");
        monthScreen.addPreference(hintSeparatorColor);

        ColorPreference hintSeparatorColor2 = new ColorPreference(activity, attrs1);
        // This key ends in "hint_font_color_v2__<id>", which is what the premium and free switches
        // look up for the hint font color.
        hintSeparatorColor2.setKey("hint_font_color_v2_" + str);
        hintSeparatorColor2.setTitle(getString2(R.string.hint_font_color_v2_s1));
        hintSeparatorColor.setSummary(getString2(R.string.hint_font_color_v2_s2));
        hintSeparatorColor2.setDefaultValue("YFFFFFFFF");
        monthScreen.addPreference(hintSeparatorColor2);

        ColorPreference actionIconsfontColor = new ColorPreference(activity, attrs1);
        actionIconsfontColor.setKey("color_action_icons_v2_" + str);
        actionIconsfontColor.setTitle(getString2(R.string.color_action_icons_v2_s1));
        actionIconsfontColor.setSummary(getString2(R.string.color_action_icons_v2_s2));
        actionIconsfontColor.setDefaultValue("NFFDCDCDC");
        monthScreen.addPreference(actionIconsfontColor);

        // The same picker type as the animation color, but its swatches come from the colorNames
        // hex strings. It is not one of the nine gated preferences, so it stays enabled in free
        // mode.
        BelsaRen agendaHeaderBorderColorImagePreference = new BelsaRen(activity);
        agendaHeaderBorderColorImagePreference.setKey("agenda_header_border_color" + str);
        agendaHeaderBorderColorImagePreference.setTitle(getString2(R.string.agenda_header_border_color_s1));
        agendaHeaderBorderColorImagePreference.setSummary(getString2(R.string.agenda_header_border_color_s2));
        agendaHeaderBorderColorImagePreference.setDefaultValue("0");
        agendaHeaderBorderColorImagePreference.setEntries(R.array.agenda_header_border_color);
        agendaHeaderBorderColorImagePreference.setEntryValues(R.array.agenda_header_border_color_values);
        agendaHeaderBorderColorImagePreference.setColorsFromHex(colorNames);
        monthScreen.addPreference(agendaHeaderBorderColorImagePreference);

        // Like the agenda pickers below, this color row is not touched by the premium and free
        // switches.
        ColorPreference dayOfWeekFontColor = new ColorPreference(activity, attrs1);
        dayOfWeekFontColor.setKey("day_of_week_text_color_v2_" + str);
        dayOfWeekFontColor.setTitle(getString2(R.string.day_of_week_text_color_v2_s1));
        dayOfWeekFontColor.setSummary(getString2(R.string.day_of_week_text_color_v2_s2));
        dayOfWeekFontColor.setDefaultValue("Y64FFFFFF");
        monthScreen.addPreference(dayOfWeekFontColor);

        // Checkbox keys also end in "_<id>". Each default is written only when the key has no
        // stored value yet.
        CheckBoxPreference showSelectNowButton = new CheckBoxPreference(activity);
        showSelectNowButton.setKey("show_select_now_button" + str);
        showSelectNowButton.setDefaultValue(false);
        showSelectNowButton.setTitle(getString2(R.string.show_select_now_button_s1));
        showSelectNowButton.setSummary(getString2(R.string.show_select_now_button_s2));
        monthScreen.addPreference(showSelectNowButton);

        CheckBoxPreference showPointShadows = new CheckBoxPreference(activity);
        showPointShadows.setKey("show_points_shadows" + str);
        showPointShadows.setDefaultValue(true);
        showPointShadows.setTitle(getString2(R.string.show_point_shadows_s1));
        showPointShadows.setSummary(getString2(R.string.show_point_shadows_s2));
        monthScreen.addPreference(showPointShadows);

        //Этот контекст- "Параметры внешнего вида 2"
        final PreferenceScreen eventListScreen = getPreferenceManager().createPreferenceScreen(activity);
        eventListScreen.setKey("ps_others2");
        eventListScreen.setTitle(getString2(R.string.ps_others2_s1));
        eventListScreen.setSummary(getString2(R.string.ps_others2_s2));
        category.addPreference(eventListScreen);
        HeaderPreference backPreference2 = new HeaderPreference(context);
        backPreference2.setIcon(R.drawable.arrow_back9);
        backPreference2.setKey("calendar_back_3");
        backPreference2.setTitle(getString2(R.string.calendar_back_3_s1));
        backPreference2.setSummary("");
        eventListScreen.addPreference(backPreference2);

        backPreference2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            public boolean onPreferenceClick(Preference preference)
            {
                eventListScreen.getDialog().dismiss();
                return false;
            }
        });

        // Its key "agenda_item_type_<id>" is the one updateAgendaItemTypeSummary reads. No summary
        // is set here, because onCreate sets it from the label map once all preferences exist.
        final ListPreference agendaItemTypePreference = new ListPreference(activity);
        agendaItemTypePreference.setKey("agenda_item_type" + str);
        agendaItemTypePreference.setTitle(getString2(R.string.agenda_item_type_s1));
        agendaItemTypePreference.setEntries(R.array.agenda_item_type);
        agendaItemTypePreference.setEntryValues(R.array.agenda_item_type_values);
        agendaItemTypePreference.setDefaultValue("1");
        eventListScreen.addPreference(agendaItemTypePreference);

        final CheckBoxPreference showFullBackgroundPreference = new CheckBoxPreference(activity);
        showFullBackgroundPreference.setKey("use_full_background" + str);
        showFullBackgroundPreference.setDefaultValue(true);
        showFullBackgroundPreference.setTitle(getString2(R.string.use_full_background_s1));
        showFullBackgroundPreference.setSummary(getString2(R.string.use_full_background_s2));
        eventListScreen.addPreference(showFullBackgroundPreference);

        ColorPreference agendaTodayTextColorPreference = new ColorPreference(activity, attrs1);
        agendaTodayTextColorPreference.setKey("agenda_today_text_color_v22_" + str);
        agendaTodayTextColorPreference.setTitle(getString2(R.string.agenda_today_text_color_v22_s1));
        agendaTodayTextColorPreference.setSummary(getString2(R.string.agenda_today_text_color_v22_s2));
        agendaTodayTextColorPreference.setDefaultValue("YFFF0F214");
        eventListScreen.addPreference(agendaTodayTextColorPreference);

        ColorPreference agendaTextColorPreference = new ColorPreference(activity, attrs1);
        agendaTextColorPreference.setKey("agenda_text_color_v22_" + str);
        agendaTextColorPreference.setTitle(getString2(R.string.agenda_text_color_v22_s1));
        agendaTextColorPreference.setSummary(getString2(R.string.agenda_text_color_v22_s2));
        agendaTextColorPreference.setDefaultValue("NFF40AC4B");
        agendaTextColorPreference.e(true);
        eventListScreen.addPreference(agendaTextColorPreference);

        ColorPreference agendaDateColorPreference = new ColorPreference(activity, attrs1);
        agendaDateColorPreference.setKey("agenda_date_color_v22_" + str);
        agendaDateColorPreference.setTitle(getString2(R.string.agenda_date_color_v22_s1));
        agendaDateColorPreference.setSummary(getString2(R.string.agenda_date_color_v22_s2));
        agendaDateColorPreference.setDefaultValue("NFF40AC4B");
        agendaDateColorPreference.e(true);
        eventListScreen.addPreference(agendaDateColorPreference);

        ColorPreference agendaTimeColorPreference = new ColorPreference(activity, attrs1);
        agendaTimeColorPreference.setKey("agenda_time_color_v22_" + str);
        agendaTimeColorPreference.setTitle(getString2(R.string.agenda_time_color_v22_s1));
        agendaTimeColorPreference.setSummary(getString2(R.string.agenda_time_color_v22_s2));
        agendaTimeColorPreference.setDefaultValue("NFF40AC4B");
        agendaTimeColorPreference.e(true);
        eventListScreen.addPreference(agendaTimeColorPreference);

        Context context22 = this.activity;
        // The default is 50 on the slider.
        SeekBarPreference agendaBackTransparencyPreference = new SeekBarPreference(context22, 50);
        agendaBackTransparencyPreference.setKey("agenda_back_transp" + str);
        agendaBackTransparencyPreference.setTitle(getString2(R.string.agenda_back_transp_s1));
        agendaBackTransparencyPreference.setSummary(getString2(R.string.agenda_back_transp_s2));
        agendaBackTransparencyPreference.setDefaultValue(50);
        agendaBackTransparencyPreference.c(0);
        agendaBackTransparencyPreference.b(100);
        agendaBackTransparencyPreference.a("per.");
        eventListScreen.addPreference(agendaBackTransparencyPreference);

        CheckBoxPreference agendaIsEventColorPreference = new CheckBoxPreference(activity);
        agendaIsEventColorPreference.setKey("agenda_is_event_background_color" + str);
        agendaIsEventColorPreference.setDefaultValue(false);
        agendaIsEventColorPreference.setTitle(getString2(R.string.agenda_is_event_color_v22_s1));
        agendaIsEventColorPreference.setSummary(getString2(R.string.agenda_is_event_color_v22_s2));
        eventListScreen.addPreference(agendaIsEventColorPreference);

        ColorPreference agendaEventColorPreference = new ColorPreference(activity, attrs1);
        agendaEventColorPreference.setKey("agenda_event_background_color_v22_" + str);
        agendaEventColorPreference.setTitle(getString2(R.string.agenda_event_background_color_s1));
        agendaEventColorPreference.setSummary(getString2(R.string.agenda_event_background_color_s1));
        agendaEventColorPreference.setDefaultValue("N64000000");
        agendaEventColorPreference.e(true);
        eventListScreen.addPreference(agendaEventColorPreference);

        ColorPreference agendaHeaderTextColorPreference = new ColorPreference(activity, attrs1);
        agendaHeaderTextColorPreference.setKey("agenda_header_text_color_v22_" + str);
        agendaHeaderTextColorPreference.setTitle(getString2(R.string.agenda_header_text_color_v22_s1));
        agendaHeaderTextColorPreference.setSummary(getString2(R.string.agenda_header_text_color_v22_s2));
        agendaHeaderTextColorPreference.setDefaultValue("NFFB2EC5D");
        agendaHeaderTextColorPreference.e(true);
        eventListScreen.addPreference(agendaHeaderTextColorPreference);

        ColorPreference agendaPrevMonthTextColorPreference = new ColorPreference(activity, attrs1);
        agendaPrevMonthTextColorPreference.setKey("agenda_prev_month_text_color_v22_" + str);
        agendaPrevMonthTextColorPreference.setTitle(getString2(R.string.agenda_prev_month_text_color_v22_s1));
        agendaPrevMonthTextColorPreference.setSummary(getString2(R.string.agenda_prev_month_text_color_v22_s2));
        agendaPrevMonthTextColorPreference.setDefaultValue("NFF9E9E9E");
        agendaPrevMonthTextColorPreference.e(true);
        agendaPrevMonthTextColorPreference.setSummary(getString2(R.string.agenda_prev_month_text_color_v22_s2));
        eventListScreen.addPreference(agendaPrevMonthTextColorPreference);

        Context context3 = this.activity;
        SeekBarPreference agendaTextSizePreference = new SeekBarPreference(context3, 15);
        agendaTextSizePreference.setKey("agenda_text_size" + str);
        agendaTextSizePreference.setTitle(getString2(R.string.agenda_text_size_s1));
        agendaTextSizePreference.setSummary(getString2(R.string.agenda_text_size_s2));
        agendaTextSizePreference.setDefaultValue(15);
        agendaTextSizePreference.c(10);
        agendaTextSizePreference.b(30);
        agendaTextSizePreference.a("pt");
        eventListScreen.addPreference(agendaTextSizePreference);

        context3 = this.activity;
        SeekBarPreference agendaHeaderTextSizePreference = new SeekBarPreference(context3, 16);
        agendaHeaderTextSizePreference.setKey("agenda_header_text_size" + str);
        agendaHeaderTextSizePreference.setTitle(getString2(R.string.agenda_header_text_size_s1));
        agendaHeaderTextSizePreference.setSummary(getString2(R.string.agenda_header_text_size_s2));
        agendaHeaderTextSizePreference.setDefaultValue(16);
        agendaHeaderTextSizePreference.c(10);
        agendaHeaderTextSizePreference.b(30);
        agendaHeaderTextSizePreference.a("pt");
        eventListScreen.addPreference(agendaHeaderTextSizePreference);

        CheckBoxPreference amPmFormatPreference = new CheckBoxPreference(activity);
        amPmFormatPreference.setKey("am_pm_time_format" + str);
        amPmFormatPreference.setDefaultValue(false);
        amPmFormatPreference.setTitle(getString2(R.string.am_pm_time_format_s1));
        amPmFormatPreference.setSummary(getString2(R.string.am_pm_time_format_s2));
        eventListScreen.addPreference(amPmFormatPreference);

        // EditTextPreference persists a String, so "30" is stored and read back as text even
        // though the keyboard accepts only digits; code that reads it must parse it.
        EditTextPreference agendaPeriodPreference = new EditTextPreference(activity);
        agendaPeriodPreference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        agendaPeriodPreference.setKey("period_of_events" + str);
        agendaPeriodPreference.setDefaultValue("30");
        agendaPeriodPreference.setTitle(getString2(R.string.period_to_events_s1));
        agendaPeriodPreference.setSummary(getString2(R.string.period_to_events_s2));
        eventListScreen.addPreference(agendaPeriodPreference);

        final CheckBoxPreference showDayOfWeekInAgendaPreference = new CheckBoxPreference(activity);
        showDayOfWeekInAgendaPreference.setKey("show_day_of_week_in_agenda" + str);
        showDayOfWeekInAgendaPreference.setDefaultValue(false);
        // The title and summary come from CalendarUtils.applyPreferenceText with id 211, not from
        // getString2; the two rows below use ids 214 and 215 in the same way.
        CalendarUtils.applyPreferenceText(showDayOfWeekInAgendaPreference, 211, 0, getResources());
        eventListScreen.addPreference(showDayOfWeekInAgendaPreference);

        final CheckBoxPreference hideOldEventsAgendaInDayModePreference = new CheckBoxPreference(activity);
        hideOldEventsAgendaInDayModePreference.setKey("hide_events_before_now__day" + str);
        hideOldEventsAgendaInDayModePreference.setDefaultValue(false);
        CalendarUtils.applyPreferenceText(hideOldEventsAgendaInDayModePreference, 214, 0, getResources());
        eventListScreen.addPreference(hideOldEventsAgendaInDayModePreference);

        final CheckBoxPreference hideOldEventsAgendaInMonthModePreference = new CheckBoxPreference(activity);
        hideOldEventsAgendaInMonthModePreference.setKey("hide_events_before_now__month" + str);
        hideOldEventsAgendaInMonthModePreference.setDefaultValue(false);
        CalendarUtils.applyPreferenceText(hideOldEventsAgendaInMonthModePreference, 215, 0, getResources());
        eventListScreen.addPreference(hideOldEventsAgendaInMonthModePreference);









        // This slider is added to the top appearance category, not to the event list screen above
        // it.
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
        // The grid screen starts with only its header row and the events-window list. The size,
        // color and checkbox rows are added on the first click, through the listener below.
        gridScreen.setKey("ps_others3");
        gridScreen.setTitle(getString2(R.string.ps_others3_s1));
        gridScreen.setSummary(getString2(R.string.ps_others3_s2));
        category.addPreference(gridScreen);
        HeaderPreference backPreference3 = new HeaderPreference(context);
        backPreference3.setIcon(R.drawable.arrow_back9);
        backPreference3.setKey("calendar_back_3");
        backPreference3.setTitle(getString2(R.string.calendar_back_4_s1));
        backPreference3.setSummary("");
        gridScreen.addPreference(backPreference3);
        backPreference3.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            public boolean onPreferenceClick(Preference preference)
            {
                gridScreen.getDialog().dismiss();
                return false;
            }
        });

        // Its key "events_window_type_<id>" is what updateEventsWindowSummary reads and what
        // onSharedPreferenceChanged matches.
        final ListPreference eventsWindowTypePreference = new ListPreference(activity);
        eventsWindowTypePreference.setKey("events_window_type" + str);
        eventsWindowTypePreference.setTitle(getString2(R.string.events_window_type_s1));
        eventsWindowTypePreference.setEntries(R.array.events_window_type);
        eventsWindowTypePreference.setEntryValues(R.array.events_window_type_values);
        eventsWindowTypePreference.setDefaultValue("1");
        gridScreen.addPreference(eventsWindowTypePreference);

        // Runs on each click of the grid screen row. The first click creates the grid rows, and
        // every click filters them again for the current widget type. Returning false leaves the
        // click unconsumed.
        gridScreen.setOnPreferenceClickListener(new PreferenceScreen.OnPreferenceClickListener()
        {

            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // The local context, str, activity and attrs1 captured here are the same ones used
                // for every other row, so grid keys get the same "_<id>" suffix.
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


        // The widget type value chooses which grid rows updateGridPreferenceVisibility shows: "4"
        // and "5" each have their own set, and every other type hides them all.
        final ListPreference widgetTypePreference = new ListPreference(activity);
        widgetTypePreference.setKey("widget_type" + str);
        widgetTypePreference.setTitle(getString2(R.string.widget_type_s1));
        widgetTypePreference.setEntries(R.array.widget_type);
        widgetTypePreference.setEntryValues(R.array.widget_type_values);
        widgetTypePreference.setDefaultValue("1");
        mainCategory.addPreference(widgetTypePreference);

        // "draw_type" has no widget suffix, so one drawing mode applies to every widget.
        final ListPreference drawTypePreference = new ListPreference(activity);
        drawTypePreference.setKey("draw_type");
        drawTypePreference.setTitle(getString2(R.string.draw_type_s1));
        drawTypePreference.setEntries(R.array.draw_type);
        drawTypePreference.setEntryValues(R.array.draw_type_values);
        String model = (Build.MODEL).trim();
        boolean isSamsungT705 = false;
        // Compact-mode builds running on one specific device model are exempt from the lock below.
        if (CalendarConstants.isCompactMode && model.equals("SM-T705"))
        {
            isSamsungT705 = true;
        }

        // Below API 23, unless exempt, the value is forced to "2" and the row is disabled.
        // setValue also persists "2", overwriting any earlier "1", and updateDrawTypeSummary shows
        // the matching label.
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

        // A global key shared by all widgets, like the calendar visibility checkboxes in the
        // screen below.
        CheckBoxPreference showAllCalendars = new CheckBoxPreference(activity);
        showAllCalendars.setKey("show_all_calendars");
        showAllCalendars.setDefaultValue(true);
        showAllCalendars.setTitle(getString2(R.string.ps_show_all_s1));
        showAllCalendars.setSummary(getString2(R.string.ps_show_all_s2));
        mainCategory.addPreference(showAllCalendars);

        final PreferenceScreen calendarsScreen = getPreferenceManager().createPreferenceScreen(activity);
        calendarsScreen.setKey("ps_calendars");
        calendarsScreen.setTitle(getString2(R.string.ps_calendars_s1));
        calendarsScreen.setSummary(getString2(R.string.ps_calendars_s2));
        mainCategory.addPreference(calendarsScreen);

        // Without the permission the calendars screen keeps only its title and no rows, and the
        // calendar provider query is never made.
        if (ContextCompat.checkSelfPermission(this.activity, permission.READ_CALENDAR) == android.content.pm.PackageManager.PERMISSION_GRANTED)
        {
            addCalendarPreferences(calendarsScreen);
        }

        // A global key. Its summary comes from weekStartLabels through updateMappedSummary, both
        // at the end of onCreate and on every later change.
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

        Preference rateAppPreference = new Preference(activity);
        rateAppPreference.setKey("rate_app");
        rateAppPreference.setTitle(getString2(R.string.rate_app_s1));
        rateAppPreference.setSummary(getString2(R.string.rate_app_s2));
        othersCategory.addPreference(rateAppPreference);
        rateAppPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                try
                {
                    // The market scheme opens the store app. If nothing handles it, the
                    // ActivityNotFoundException branch opens the web page instead.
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
                // The support address and texts are built in sendSupportEmail.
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

        final Preference shareItPreference = new Preference(activity);
        shareItPreference.setKey("share_it");
        shareItPreference.setTitle(getString2(R.string.share_it_s1));
        shareItPreference.setSummary(getString2(R.string.share_it_s2));
        othersCategory.addPreference(shareItPreference);
        shareItPreference.setOnPreferenceClickListener(new PreferenceScreen.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // Offers a plain-text share through a chooser, carrying a subject and the store
                // link as the body.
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

        // The about screen groups the static version rows and the open-licenses launcher.
        PreferenceScreen aboutScreen = getPreferenceManager().createPreferenceScreen(activity);
        aboutScreen.setKey("ps_ps_about");
        aboutScreen.setTitle(getString2(R.string.ps_ps_about_s1));
        aboutScreen.setSummary(getString2(R.string.ps_ps_about_s2));
        othersCategory.addPreference(aboutScreen);

        Preference versionAboutPreference = new Preference(activity);
        versionAboutPreference.setKey("about_version");
        versionAboutPreference.setTitle(getString2(R.string.about_version_s1));
        versionAboutPreference.setSummary(getString2(R.string.about_version_s2));
        aboutScreen.addPreference(versionAboutPreference);

        Preference licensePreference = new Preference(activity);
        licensePreference.setKey("open_lic");
        licensePreference.setTitle(getString2(R.string.open_lic_s1));
        licensePreference.setSummary(getString2(R.string.open_lic_s2));
        aboutScreen.addPreference(licensePreference);
        licensePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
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
        aboutScreen.addPreference(mVersionPref);
        // On light-theme builds running one specific device model, tapping the version row flips
        // between premium and free layouts based on backgroundMode. Because both switches also
        // save prefParam, the flipped mode is restored the next time the screen opens.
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

        // Registration happens only after the hierarchy exists, and onDestroy removes it. Every
        // later write to the screen's preference file reaches onSharedPreferenceChanged.
        SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
        prefs.registerOnSharedPreferenceChangeListener(this);
        PreferenceManager pm = getPreferenceManager();
        // These calls set the initial summaries. They depend on the list preferences above having
        // persisted their defaults, otherwise updateMappedSummary has no value to look up.
        updateMappedSummary(pm, prefs, weekStartLabels, "week_start_day");
        updateDrawTypeSummary(pm, prefs);
        updateWidgetTypeSummary(pm, prefs);
        updateAgendaItemTypeSummary(pm, prefs);
        updateEventsWindowSummary(pm, prefs);


        // Restores the last known mode right away, before billing answers. queryPremiumPurchases
        // may override it once the connection is set up.
        if (loadPrefParam(activity).equals("1"))
        {
            setPremiumMode(activity);
        }
        else
        {
            setFreeMode(activity);
        }

    }

    /**
     * Enables the nine gated pickers and clears their "Only in Premium" summaries. It also applies
     * the premium calls to the background picker, sets its title from getDescription(languageMode,
     * 0) and saves "1". Each key must exist in the screen, otherwise findPreference returns null
     * and the next call throws. Synchronizing on PageRegistry.sharedSettings serializes this with
     * any other code that holds that lock.
     */
    public void setPremiumMode(Context context)
    {
        synchronized (PageRegistry.sharedSettings)
        {
            // Saved through the application context, so the write does not depend on the fragment
            // still being attached.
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

            // The title text depends on languageMode, so it comes out in Russian only after
            // onCreate has detected a Russian locale.
            bc.setTitle(getDescription(languageMode, 0));
            backgroundMode = 1;
        }
    }

    /**
     * The inverse of setPremiumMode: the nine pickers are disabled with an "Only in Premium"
     * summary, the background picker gets the free calls and the mode-1 title, and "0" is saved.
     * Since queryPremiumPurchases calls it when no purchase is found in the cache, the stored flag
     * always follows the latest mode applied by billing.
     */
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

    /**
     * Creates the grid rows and keeps the eight filterable ones in fields, so
     * updateGridPreferenceVisibility can remove and re-add them. The three background color
     * pickers and the popup day-of-week checkbox are added once and never filtered.
     * gridPreferencesAdded is set both at the start and at the end; the click listener checks it
     * so the rows are built only once.
     */
    public void addGridPreferences(PreferenceScreen screen, Context contex, String str, Activity activity, AttributeSet attrs1)
    {
        gridPreferencesAdded = true;
        fastRefreshPreference = new CheckBoxPreference(activity);
        fastRefreshPreference.setKey("grid_fast_refresh_on_lick" + str);
        fastRefreshPreference.setDefaultValue(false);
        CalendarUtils.applyPreferenceText(fastRefreshPreference, 210, 0, getResources());
        screen.addPreference(fastRefreshPreference);

        // Stored as the String "4", like the column count below; code that reads it must parse it.
        gridRowsPreference = new EditTextPreference(activity);
        gridRowsPreference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        gridRowsPreference.setKey("grid_rows_count" + str);
        gridRowsPreference.setDefaultValue("4");
        gridRowsPreference.setTitle(getString2(R.string.grid_rows_count_s1));
        gridRowsPreference.setSummary(getString2(R.string.grid_rows_count_s2));
        screen.addPreference(gridRowsPreference);

        gridColumnsPreference = new EditTextPreference(activity);
        gridColumnsPreference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        gridColumnsPreference.setKey("grid_columns_count" + str);
        gridColumnsPreference.setDefaultValue("4");
        gridColumnsPreference.setTitle(getString2(R.string.grid_columns_count_s1));
        gridColumnsPreference.setSummary(getString2(R.string.grid_columns_count_s2));
        screen.addPreference(gridColumnsPreference);

        // Sliders use the contex argument and the other rows use activity; when called from
        // onCreate's listener both are the same activity.
        eventFontSizeGridPreference = new SeekBarPreference(contex, 12);
        eventFontSizeGridPreference.setKey("grid_event_font_size_grid" + str);
        CalendarUtils.applyPreferenceText(eventFontSizeGridPreference, 203, 0, getResources());
        eventFontSizeGridPreference.setDefaultValue(12);
        eventFontSizeGridPreference.c(5);
        eventFontSizeGridPreference.b(20);
        eventFontSizeGridPreference.a("pt");
        screen.addPreference(eventFontSizeGridPreference);

        eventFontSizeMonthPreference = new SeekBarPreference(contex, 8);
        eventFontSizeMonthPreference.setKey("grid_event_font_size_month" + str);
        CalendarUtils.applyPreferenceText(eventFontSizeMonthPreference, 204, 0, getResources());
        eventFontSizeMonthPreference.setDefaultValue(8);
        eventFontSizeMonthPreference.c(5);
        eventFontSizeMonthPreference.b(20);
        eventFontSizeMonthPreference.a("pt");
        screen.addPreference(eventFontSizeMonthPreference);

        dayNumberSizeGridPreference = new SeekBarPreference(contex, 18);
        dayNumberSizeGridPreference.setKey("grid_day_number_size_grid" + str);
        CalendarUtils.applyPreferenceText(dayNumberSizeGridPreference, 205, 0, getResources());
        dayNumberSizeGridPreference.setDefaultValue(18);
        dayNumberSizeGridPreference.c(5);
        dayNumberSizeGridPreference.b(30);
        dayNumberSizeGridPreference.a("pt");
        screen.addPreference(dayNumberSizeGridPreference);

        dayNumberSizeMonthPreference = new SeekBarPreference(contex, 12);
        dayNumberSizeMonthPreference.setKey("grid_day_number_size_month" + str);
        CalendarUtils.applyPreferenceText(dayNumberSizeMonthPreference, 206, 0, getResources());
        dayNumberSizeMonthPreference.setDefaultValue(12);
        dayNumberSizeMonthPreference.c(5);
        dayNumberSizeMonthPreference.b(30);
        dayNumberSizeMonthPreference.a("pt");
        screen.addPreference(dayNumberSizeMonthPreference);


        // Uses the attrs1 set parsed in onCreate, like every other color picker. Titles come from
        // applyPreferenceText ids 207 to 209.
        ColorPreference dayBack = new ColorPreference(activity, attrs1);
        dayBack.setKey("grid_day_background" + str);
        CalendarUtils.applyPreferenceText(dayBack, 207, 0, getResources());
        dayBack.setDefaultValue("Y80000000");
        screen.addPreference(dayBack);

        ColorPreference weekendBack = new ColorPreference(activity, attrs1);
        weekendBack.setKey("grid_weekend_background" + str);
        CalendarUtils.applyPreferenceText(weekendBack, 208, 0, getResources());
        weekendBack.setDefaultValue("YB13A0B00");
        screen.addPreference(weekendBack);

        ColorPreference todayBack = new ColorPreference(activity, attrs1);
        todayBack.setKey("grid_today_background" + str);
        CalendarUtils.applyPreferenceText(todayBack, 209, 0, getResources());
        todayBack.setDefaultValue("YB5C56B00");
        screen.addPreference(todayBack);


        dayOfWeekHeaderPreference = new CheckBoxPreference(activity);
        dayOfWeekHeaderPreference.setKey("grid_show_day_of_week_in_widget_header" + str);
        dayOfWeekHeaderPreference.setDefaultValue(false);
        CalendarUtils.applyPreferenceText(dayOfWeekHeaderPreference, 212, 0, getResources());
        screen.addPreference(dayOfWeekHeaderPreference);

        CheckBoxPreference dayOfWeekPopupHeaderPreference = new CheckBoxPreference(activity);
        dayOfWeekPopupHeaderPreference.setKey("grid_show_day_of_week_in_popup_header" + str);
        dayOfWeekPopupHeaderPreference.setDefaultValue(false);
        CalendarUtils.applyPreferenceText(dayOfWeekPopupHeaderPreference, 213, 0, getResources());
        screen.addPreference(dayOfWeekPopupHeaderPreference);
        gridPreferencesAdded = true;
    }

    /**
     * Reads the default shared preferences file, which is also the one the preference manager uses
     * here, since no other file name is set. The default is "1". A non-numeric stored value makes
     * parseInt throw a NumberFormatException.
     */
    public int getWidgetType()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String widgetTypeStr = prefs.getString("widget_type_" + widgetIdSuffix, "1");
        int widgetType = Integer.parseInt(widgetTypeStr);
        return widgetType;
    }

    /**
     * Removes all eight filtered rows, then re-adds them by type. Type 4 gets rows, columns, grid
     * event font, grid day number and the day-of-week header. Type 5 gets fast refresh and the two
     * month sizes. Any other type leaves all eight hidden; for example, the default "1" shows only
     * the header, the events-window list, the three color pickers and the popup checkbox. Removing
     * a row that is not present only returns false, so repeated calls are harmless.
     */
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

    /**
     * Every title and summary goes through this resource lookup. getResources throws
     * IllegalStateException if the fragment is not attached.
     */
    public String getString2(int id)
    {
        return getResources().getString(id);
    }

    /**
     * Refreshes only the summaries whose text depends on a list value; other keys pass through
     * without effect. Per-widget keys are compared with "<name>_<id>", so writes made by another
     * widget's screen, which use a different suffix, are ignored here.
     */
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

        // A separate if rather than part of the chain above, so a draw_type change is checked no
        // matter which earlier branch ran.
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
            // On OK a toast is shown only when CalendarConstants.hasPendingUpdate is set, and
            // ownership is then queried. Any other code only shows a toast, leaving the mode that
            // onCreate restored from prefs5.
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

    /**
     * Only logs. The layout stays in whichever mode was last applied.
     */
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
            // A completed purchase triggers queryPremiumPurchases, which looks ownership up again
            // from the billing client and switches to premium when the item is found.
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

    /**
     * Makes three lookups. First, an async SKU details request whose only visible effect is a
     * toast when the store returns no details. Second, the synchronous cached purchase list.
     * Third, the async purchase history. The cache and the history each switch to premium on the
     * SKU "premium". The free-mode block at the end runs as soon as the async requests are sent,
     * so when the cache has no purchase, free mode is applied first and a later history match
     * switches back to premium.
     */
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
                // 0 is BillingResponse.OK.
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

        // Read from the billing client's local cache without a network request, so the result is
        // available right away, unlike the two async calls around it.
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
        // This callback may arrive after the free-mode block below has run; a "premium" match then
        // calls setPremiumMode again, which also saves "1".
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

        // Skipped once premium is 1, whether set by this call or an earlier one, so the upgrade
        // row keeps its "Status" title. Otherwise the row gets the upgrade text in Russian when
        // languageMode is 3, and in English in every other case.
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
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps. If none is installed,
        // the catch below shows a short toast instead.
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
        // Requests the in-app item "premium"; the SKU string must match the one
        // queryPremiumPurchases checks for ownership.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku("premium")
                .setType(BillingClient.SkuType.INAPP)
                .build();

        // The result arrives at onPurchasesUpdated, because this fragment was set as the purchases
        // listener when the client was built in onCreate.
        billingClient.launchBillingFlow(activity, flowParams);
    }

}
