/*
 * Opens calendar.db through SQLiteOpenHelper. On the first open, when no database file exists, it
 * fills the database by running each statement of the calendar.sql asset. createDatabase and
 * openDatabase only trigger that open; the table work happens in onCreate.
 */
package data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/** The app's calendar database, created from assets/calendar.sql on first use. */
public class CalendarDatabase extends SQLiteOpenHelper {
    private final Context context;

    public CalendarDatabase(Context context, int version) {
        super(context, "calendar.db", null, version);
        this.context = context;
    }

    /** Makes sure the database exists, creating its tables on first use. */
    public void createDatabase() {
        getWritableDatabase();
    }

    /** Opens the database. */
    public SQLiteDatabase openDatabase() {
        return getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try (InputStream in = context.getAssets().open("calendar.sql")) {
            // The \A delimiter makes the whole asset a single token, so next() returns the full
            // script; the asset must not be empty, since next() then has no token to return.
            String sql = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            for (String statement : sql.split(";")) {
                // The script is cut at every semicolon, so no statement may hold a semicolon
                // inside a literal; blank pieces such as the one after the last semicolon are
                // skipped.
                if (!statement.trim().isEmpty()) db.execSQL(statement);
            }
        } catch (IOException e) {
            throw new SQLException("Cannot read calendar.sql", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
