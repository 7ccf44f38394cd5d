/*
 * Inserts a DAYS row for today's date, plus one NAAL and one THIDHI row per given name, so the
 * widgets and loaders find data for the current day. Opening through CalendarDatabase creates the
 * tables first when needed.
 */
package com.renvofen.mmc.free2019;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import data.CalendarDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Writes one sample day's rows for today into the app's calendar database, padded as raw data may be. */
final class TodayRows {
    static void write(Context context, String[] naals, String[] thidhis) {
        Calendar calendar = Calendar.getInstance();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(calendar.getTime());
        SQLiteDatabase db = new CalendarDatabase(context, 2).openDatabase();
        // Text values carry spaces on both sides, e.g. day 7 becomes " 7 ", so the tests can check
        // that the loaders trim them; the insert needs DAYS to have exactly ten columns.
        db.execSQL("INSERT INTO DAYS VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{today,
                " " + calendar.get(Calendar.DAY_OF_MONTH) + " ", " 1 ", " Sample special day, - ", " ധനു ", " 1202 ",
                " " + new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime()) + " ",
                " " + calendar.get(Calendar.YEAR) + " ", "10:30 AM - 12:00 PM", "7:30 AM - 9:00 AM"});
        for (String naal : naals) db.execSQL("INSERT INTO NAAL VALUES (?, ?)", new Object[]{today, naal});
        for (String thidhi : thidhis) db.execSQL("INSERT INTO THIDHI VALUES (?, ?)", new Object[]{today, thidhi});
    }
}
