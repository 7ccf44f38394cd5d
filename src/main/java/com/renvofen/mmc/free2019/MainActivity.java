/*
 * Prepares the calendar database on launch, then asks both widget providers to redraw their placed
 * widgets. The database has to exist before the update broadcasts go out, because the providers
 * load the day from it. Each broadcast is explicit: it names one provider and carries that
 * provider's widget ids.
 */
package com.renvofen.mmc.free2019;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import data.CalendarDatabase;

import com.renvofen.mmc.free2019.widget.WidgetLargeProvider;
import com.renvofen.mmc.free2019.widget.WidgetSmallProvider;

/** The launcher activity: its first launch prepares the calendar database that the widgets wait for. */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Version 2 matches every other CalendarDatabase built here. createDatabase runs the
        // asset's table script only when no database file exists yet.
        CalendarDatabase helper = new CalendarDatabase(this, 2);
        helper.createDatabase();
        helper.openDatabase();
        // Sets the placed widgets going, now that their data can load.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        for (Class<?> provider : new Class<?>[]{WidgetLargeProvider.class, WidgetSmallProvider.class}) {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, provider);
            // getAppWidgetIds gives an empty array when none of this provider's widgets is placed,
            // so the broadcast still goes out but names no widget.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                    appWidgetManager.getAppWidgetIds(new ComponentName(this, provider)));
            sendBroadcast(intent);
        }
    }
}
