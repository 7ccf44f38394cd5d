/*
 * Checks the widget providers on the test host. It covers whether an update draws today's images
 * into each widget's views, whether taps open MainActivity, whether launching MainActivity creates
 * the database and refreshes placed widgets, and whether the loaders trim and select the day's
 * entries. Every test writes its rows through TodayRows. After any broadcast or launch it idles
 * the main looper, since delivery is posted there. A view that a provider never filled reads as a
 * null drawable.
 */
package com.renvofen.mmc.free2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.renvofen.mmc.free2019.widget.WidgetLargeProvider;
import com.renvofen.mmc.free2019.widget.WidgetSmallProvider;

import model.DayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    /**
     * Same order as Calendar.DAY_OF_WEEK, where Sunday is 1, so index DAY_OF_WEEK - 1 gives
     * today's name.
     */
    private static final String[] WEEKDAYS = {"ഞായർ", "തിങ്കൾ", "ചൊവ്വ", "ബുധൻ", "വ്യാഴം", "വെള്ളി", "ശനി"};
    /**
     * imgThidhi2 is left out because tests writing one thidhi expect it to stay empty.
     */
    private static final int[] LARGE_VIEWS = {R.id.imgMalMonthYear, R.id.imgDate, R.id.imgDay, R.id.imgMonth,
            R.id.imgYear, R.id.imgSpecial, R.id.imgRahu, R.id.imgGulikan, R.id.imgRahuTime, R.id.imgGuliTime,
            R.id.imgMalayalam, R.id.imgNaal, R.id.imgNaal2, R.id.imgThidhi};
    private static final int[] SMALL_VIEWS = {R.id.imgMalDate, R.id.imgDate, R.id.imgDay, R.id.imgMonth, R.id.imgYear};

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /**
     * An explicit broadcast for just this widget id; idle then runs the provider's onReceive.
     */
    private void sendUpdate(Class<?> provider, int widgetId) {
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void launchMainActivity() {
        Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Null means the provider never set an image on that view.
     */
    private Drawable image(int widgetId, int viewId) {
        return ((ImageView) widgets.getViewFor(widgetId).findViewById(viewId)).getDrawable();
    }

    /** All seven names set to today's, so that a render of it shows what today's image must be. */
    private static String[] todayOnly() {
        String[] names = new String[7];
        // E.g. on a Wednesday DAY_OF_WEEK is 4, so every entry becomes index 3, ബുധൻ; whichever
        // index the render picks, it draws today's name.
        Arrays.fill(names, WEEKDAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]);
        return names;
    }

    @Test
    public void largeWidgetRefreshDrawsTodayOnItsImageViews() {
        int id = widgets.createWidget(WidgetLargeProvider.class, R.layout.widget_large);
        // Two naals and one thidhi, so imgNaal2 is filled but imgThidhi2 stays empty.
        TodayRows.write(app, new String[]{"അശ്വതി", "ഭരണി"}, new String[]{"പ്രഥമ"});

        sendUpdate(WidgetLargeProvider.class, id);

        for (int view : LARGE_VIEWS) assertNotNull(image(id, view));
        assertNull(image(id, R.id.imgThidhi2));
        Bitmap day = ((BitmapDrawable) image(id, R.id.imgDay)).getBitmap();
        // Rewrites weekdays on the static dayInfo, then renders imgDay afresh; sameAs compares
        // pixel by pixel, so the widget's image must match exactly.
        WidgetLargeProvider.dayInfo.weekdays = todayOnly();
        assertTrue(day.sameAs(WidgetLargeProvider.renderBitmap(app, R.id.imgDay)));
    }

    @Test
    public void smallWidgetRefreshDrawsTodayOnItsImageViews() {
        int id = widgets.createWidget(WidgetSmallProvider.class, R.layout.widget_small);
        TodayRows.write(app, new String[]{"അശ്വതി"}, new String[]{"പ്രഥമ"});

        sendUpdate(WidgetSmallProvider.class, id);

        for (int view : SMALL_VIEWS) assertNotNull(image(id, view));
        Bitmap day = ((BitmapDrawable) image(id, R.id.imgDay)).getBitmap();
        // Same check for the small widget, through its static panchang and renderWidgetBitmap.
        WidgetSmallProvider.panchang.weekdays = todayOnly();
        assertTrue(day.sameAs(WidgetSmallProvider.renderWidgetBitmap(app, R.id.imgDay)));
    }

    @Test
    public void tapOnEitherWidgetOpensMainActivity() {
        int large = widgets.createWidget(WidgetLargeProvider.class, R.layout.widget_large);
        int small = widgets.createWidget(WidgetSmallProvider.class, R.layout.widget_small);
        TodayRows.write(app, new String[]{"അശ്വതി"}, new String[]{"പ്രഥമ"});
        launchMainActivity();
        // The home screen rebuilt from the last views each provider sent, as after a restart.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(large);
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(small);

        widgets.getViewFor(large).findViewById(R.id.ll_widget_large).performClick();
        // getNextStartedActivity removes the start it returns, so the second check sees only the
        // small widget's tap.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        widgets.getViewFor(small).findViewById(R.id.ll_widget_small).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainActivityCreatesTheDatabaseAndSetsPlacedWidgetsGoing() {
        // Each test starts with no database file, so this proves the first launch creates it.
        assertFalse(app.getDatabasePath("calendar.db").exists());
        launchMainActivity();
        assertTrue(app.getDatabasePath("calendar.db").exists());

        int id = widgets.createWidget(WidgetLargeProvider.class, R.layout.widget_large);
        launchMainActivity();
        // No row for today: the placed widget is left as it was.
        assertNull(image(id, R.id.imgDate));

        TodayRows.write(app, new String[]{"അശ്വതി"}, new String[]{"പ്രഥമ"});
        // The third launch finds the row and broadcasts again, so the same widget now gets its
        // date image.
        launchMainActivity();
        assertNotNull(image(id, R.id.imgDate));
    }

    @Test
    public void loadersTrimTheDayAndKeepASecondEntryOnlyWhenThereAreExactlyTwo() {
        // Three naals and two thidhis: naal2 must stay null, while thidhi2 must be the second
        // thidhi.
        TodayRows.write(app, new String[]{"അശ്വതി", "ഭരണി", "കാർത്തിക"}, new String[]{"പ്രഥമ", "ദ്വിതീയ"});

        for (DayInfo day : new DayInfo[]{WidgetLargeProvider.loadDayInfo(app), WidgetSmallProvider.loadPanchang(app)}) {
            // TodayRows padded the day, e.g. " 7 ", so equality proves the loader trims it to "7".
            assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), day.engDate);
            assertEquals(new SimpleDateFormat("MMMM", Locale.ENGLISH).format(new Date()), day.engMonthName);
            assertEquals("ധനു", day.malMonthName);
            // Trimming removes only the outer spaces; the inner comma and dash stay.
            assertEquals("Sample special day, -", day.specialHead);
            assertEquals("അശ്വതി", day.naal);
            assertNull(day.naal2);
            assertEquals("ദ്വിതീയ", day.thidhi2);
            assertEquals("7:30 AM - 9:00 AM", day.guliTime);
        }
    }

    @Test
    public void loadersGiveNullWithoutARowForToday() {
        // Nothing was written, so no DAYS row for today exists and both loaders give null.
        assertNull(WidgetLargeProvider.loadDayInfo(app));
        assertNull(WidgetSmallProvider.loadPanchang(app));
    }
}
