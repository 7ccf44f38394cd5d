/*
 * Looks up one day of the calendar database by its DATE key, opening the database afresh through
 * CalendarDatabase on every call. The list and map methods copy their rows into plain objects and
 * close the cursor and database before returning, so callers get data that outlives the
 * connection. getDay instead hands back the live cursor, which the caller then owns.
 */
package data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import model.DayEvent;
import model.ThidhiEntry;

import java.util.ArrayList;
import java.util.HashMap;

/** The queries for one day of the calendar database. */
public class CalendarQueries {
    private static SQLiteDatabase open(Context context) {
        return new CalendarDatabase(context, 2).openDatabase();
    }

    /** The day's row of DAYS. */
    public static Cursor getDay(Context context, DateQuery query) {
        return open(context).rawQuery("SELECT * FROM DAYS WHERE DATE = ?", new String[]{query.date});
    }

    /** The day's naal entries, in order. */
    public static ArrayList<DayEvent> getNaals(Context context, DateQuery query) {
        ArrayList<DayEvent> events = new ArrayList<>();
        // ORDER BY rowid keeps the entries in insertion order, so the first naal written is
        // element 0; a day with no rows gives an empty list, never null.
        try (SQLiteDatabase db = open(context); Cursor cursor = db.rawQuery("SELECT NAME FROM NAAL WHERE DATE = ? ORDER BY rowid", new String[]{query.date})) {
            while (cursor.moveToNext()) {
                DayEvent event = new DayEvent();
                event.name = cursor.getString(0);
                events.add(event);
            }
        }
        return events;
    }

    /** The day's thidhi entries, in order. */
    public static ArrayList<ThidhiEntry> getThidhis(Context context, DateQuery query) {
        ArrayList<ThidhiEntry> entries = new ArrayList<>();
        try (SQLiteDatabase db = open(context); Cursor cursor = db.rawQuery("SELECT NAME FROM THIDHI WHERE DATE = ? ORDER BY rowid", new String[]{query.date})) {
            while (cursor.moveToNext()) {
                ThidhiEntry entry = new ThidhiEntry();
                entry.name = cursor.getString(0);
                entries.add(entry);
            }
        }
        return entries;
    }

    /** The day's RAAHU_TIME and GULI_TIME, under those keys. */
    public static HashMap<String, String> getTimes(Context context, DateQuery query) {
        HashMap<String, String> times = new HashMap<>();
        try (SQLiteDatabase db = open(context); Cursor cursor = db.rawQuery("SELECT RAAHU_TIME, GULI_TIME FROM DAYS WHERE DATE = ?", new String[]{query.date})) {
            // With no DAYS row for the date the map stays empty, so get on either key gives null.
            if (cursor.moveToFirst()) {
                times.put("RAAHU_TIME", cursor.getString(0));
                times.put("GULI_TIME", cursor.getString(1));
            }
        }
        return times;
    }
}
