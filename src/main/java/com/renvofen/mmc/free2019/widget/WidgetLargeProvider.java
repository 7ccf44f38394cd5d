/*
 * Builds the large home-screen calendar widget by reading today's entry from a calendar database
 * and drawing each text field into its own bitmap. onReceive opens the database, stores the result
 * of loadDayInfo in the static dayInfo, and then calls renderBitmap once per image view id. Each
 * of those calls replaces the static bitmap, which RemoteViews takes at once. onUpdate only
 * attaches the tap action that opens MainActivity. renderBitmap reads dayInfo, so it has to run
 * after loadDayInfo has set it; a null result from loadDayInfo ends the update and leaves the
 * widget unchanged.
 */
package com.renvofen.mmc.free2019.widget;

import data.CalendarDatabase;
import data.CalendarQueries;
import data.DateQuery;
import util.BitmapTextHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renvofen.mmc.free2019.MainActivity;
import com.renvofen.mmc.free2019.R;

import model.DayEvent;
import model.DayInfo;
import model.ThidhiEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class WidgetLargeProvider extends AppWidgetProvider {
    /**
     * Day data shared between onReceive and renderBitmap. Each onReceive overwrites it, and it
     * becomes null when loading fails, in which case renderBitmap draws nothing new.
     */
    public static DayInfo dayInfo;
    /**
     * Holder for the most recent image. Each matching branch of renderBitmap assigns a newly
     * created bitmap here rather than drawing into the old one, so a bitmap returned by an earlier
     * call is not redrawn by a later call.
     */
    public static Bitmap bitmap;

    // Renders into the shared static bitmap; without data or for an unknown id the last rendered bitmap is returned.
    public static Bitmap renderBitmap(Context context, int imgViewId) {
        Resources resources = context.getResources();
        // Gap between the text baseline and the bottom edge in most branches. At a density of 2.0,
        // 8 dp is 16 px, so the 35 dp day bitmap (70 px tall) gets its baseline at 54 px.
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, resources.getDisplayMetrics());
        // Read only by the no-data branch, where it sets the wrap width of the message layout.
        float maxWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, resources.getDisplayMetrics());
        if (dayInfo != null) {
            TextPaint textPaint = new TextPaint();
            // The font is loaded from assets on every call. textPaint carries it for the calendar
            // text, while paintEng keeps the default typeface and is used only for the rahu and
            // guli time strings.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/PanchariUniN.ttf");
            textPaint.setAntiAlias(true);
            textPaint.setSubpixelText(true);
            textPaint.setTypeface(typeface);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);
            // With centre alignment, the x passed to drawText marks the middle of the text, so
            // passing width / 2 centres each field in its bitmap.
            textPaint.setTextAlign(Paint.Align.CENTER);
            TextPaint paintEng = new TextPaint();
            paintEng.setAntiAlias(true);
            paintEng.setSubpixelText(true);
            paintEng.setStyle(Paint.Style.FILL);
            paintEng.setColor(Color.WHITE);
            paintEng.setTextAlign(Paint.Align.CENTER);
            // Uses the device's default time zone and is read only by the weekday branch.
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            // Every branch follows the same steps: size a new bitmap in dp, set a text size, and
            // draw one dayInfo field near the bottom edge.
            if (imgViewId == R.id.imgDay) {
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, resources.getDisplayMetrics());
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, resources.getDisplayMetrics());
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // The size goes through the helper with a dp unit, whereas the month-year and
                // special branches convert dp themselves and set the pixel size directly.
                BitmapTextHelper.applyTextSize(resources, TypedValue.COMPLEX_UNIT_DIP, 25, textPaint);
                // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for
                // Saturday. Subtracting 1 gives an index from 0 to 6, with Sunday at 0, so
                // Wednesday (4) reads weekdays[3].
                int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                // weekdays must hold at least seven names, with Sunday first, to match the index
                // computed above.
                String currentDay = dayInfo.weekdays[weekday];
                canvas.drawText(currentDay, width / 2, height - padding, textPaint);
            } else if (imgViewId == R.id.imgMalMonthYear) {
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, resources.getDisplayMetrics());
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics());
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                float fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, resources.getDisplayMetrics());
                // The extra 2 is added in pixels after the dp conversion. At a density of 2.0, 25
                // dp becomes 50 px, so the text is drawn at 52 px.
                textPaint.setTextSize(fontSize + 2);
                canvas.drawText(dayInfo.malMonthName, width / 2, height - padding, textPaint);
            } else if (imgViewId == R.id.imgDate) {
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, resources.getDisplayMetrics());
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, resources.getDisplayMetrics());
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                BitmapTextHelper.applyTextSize(resources, TypedValue.COMPLEX_UNIT_DIP, 110, textPaint);
                canvas.drawText(dayInfo.engDate, width / 2, height - padding, textPaint);
            } else if (imgViewId == R.id.imgMonth) {
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, resources.getDisplayMetrics());
                // The extra 10 is raw pixels added after conversion. At a density of 2.0, 20 dp
                // becomes 40 px, and the bitmap is 50 px tall.
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics()) + 10;

                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                BitmapTextHelper.applyTextSize(resources, TypedValue.COMPLEX_UNIT_DIP, 20, textPaint);
                canvas.drawText(dayInfo.engMonthName, width / 2, height - padding, textPaint);
            } else if (imgViewId == R.id.imgYear) {
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, resources.getDisplayMetrics());
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, resources.getDisplayMetrics());
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                BitmapTextHelper.applyTextSize(resources, TypedValue.COMPLEX_UNIT_DIP, 28, textPaint);
                // The year's baseline sits on the bottom edge, without the padding the other
                // fields use.
                canvas.drawText(dayInfo.engYear, width / 2, height, textPaint);
            } else if (imgViewId == R.id.imgSpecial) {
                // specialHead is a comma-separated list, and each piece becomes one drawn item.
                String[] thithiArray = dayInfo.specialHead.split(",");
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, resources.getDisplayMetrics());
                float fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics());
                // The height allows 20 dp for each piece plus two spare rows and 24 dp more. For
                // example, "a,b,c" gives 3 pieces, so the height is (3 + 2) * 20 + 24 = 124 dp.
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (thithiArray.length + 2) * 20 + 24, resources.getDisplayMetrics());
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                textPaint.setTextSize(fontSize);
                // Left alignment is set because StaticLayout lays text out from the left edge of
                // its width. The colour sets these items apart from the white used by every other
                // field.
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setColor(Color.parseColor("#ff6600"));
                for (String thithiString : thithiArray) {
                    canvas.save();
                    // Every hyphen is removed before trimming. A piece made only of hyphens or
                    // spaces therefore ends up empty, is skipped, and takes no vertical space.
                    String orginalDatum = thithiString.replaceAll("-", "").trim();
                    if (!orginalDatum.equals("")) {
                        String text = "o " + orginalDatum;
                        // Text wraps at the bitmap width. A spacing multiplier of 0.8 draws the
                        // lines tighter than the full font size that the translate below advances
                        // by.
                        StaticLayout staticLayout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 0.8f, 0.0f, false);
                        System.out.println(staticLayout.getLineCount());
                        staticLayout.draw(canvas);
                        // Translations build up over the loop, so each item starts below all
                        // earlier ones. For a 40 px font, an item that wraps to 2 lines moves the
                        // next item down by 80 px.
                        canvas.translate(0, staticLayout.getLineCount() * fontSize);
                    }
                }
                textPaint.setTextAlign(Paint.Align.CENTER);
            } else if (imgViewId == R.id.imgRahu) {
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, resources.getDisplayMetrics());
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics());
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                BitmapTextHelper.applyTextSize(resources, TypedValue.COMPLEX_UNIT_DIP, 20, textPaint);
                textPaint.setTextAlign(Paint.Align.LEFT);
                // This fixed label is drawn left-aligned, starting 8 px from the left edge,
                // instead of centred like the data fields.
                canvas.drawText("രാഹു", 8, height - padding, textPaint);
                textPaint.setTextAlign(Paint.Align.CENTER);
            } else if (imgViewId == R.id.imgGulikan) {
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, resources.getDisplayMetrics());
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics());
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                BitmapTextHelper.applyTextSize(resources, TypedValue.COMPLEX_UNIT_DIP, 20, textPaint);
                textPaint.setTextAlign(Paint.Align.LEFT);
                // This fixed label uses the same left-aligned placement, 8 px from the edge, as
                // the rahu label.
                canvas.drawText("ഗുളികൻ", 8, height - padding, textPaint);
                textPaint.setTextAlign(Paint.Align.CENTER);
            } else if (imgViewId == R.id.imgRahuTime) {
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, resources.getDisplayMetrics());
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, resources.getDisplayMetrics());
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                BitmapTextHelper.applyTextSize(resources, TypedValue.COMPLEX_UNIT_DIP, 16, paintEng);
                // The time strings use paintEng, so they are drawn in the default typeface rather
                // than the asset font.
                canvas.drawText(dayInfo.rahuTime, width / 2, height - padding, paintEng);
            } else if (imgViewId == R.id.imgGuliTime) {
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, resources.getDisplayMetrics());
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, resources.getDisplayMetrics());
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                BitmapTextHelper.applyTextSize(resources, TypedValue.COMPLEX_UNIT_DIP, 16, paintEng);
                // The guli time uses the same size and placement as the rahu time above.
                canvas.drawText(dayInfo.guliTime, width / 2, height - padding, paintEng);
            } else if (imgViewId == R.id.imgMalayalam) {
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, resources.getDisplayMetrics());
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, resources.getDisplayMetrics());
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                BitmapTextHelper.applyTextSize(resources, TypedValue.COMPLEX_UNIT_DIP, 80, textPaint);
                // The baseline sits a fixed 16 raw pixels above the bottom, not the dp-based
                // padding, so the gap shrinks relative to the text on denser screens.
                canvas.drawText(dayInfo.malDate, width / 2, height - 16, textPaint);
            } else if (imgViewId == R.id.imgNaal) {
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, resources.getDisplayMetrics());
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics());
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                BitmapTextHelper.applyTextSize(resources, TypedValue.COMPLEX_UNIT_DIP, 20, textPaint);
                canvas.drawText(dayInfo.naal, width / 2, height - padding, textPaint);
            } else if (imgViewId == R.id.imgNaal2) {
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, resources.getDisplayMetrics());
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics());
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                BitmapTextHelper.applyTextSize(resources, TypedValue.COMPLEX_UNIT_DIP, 20, textPaint);
                // onReceive calls this branch only when naal2 is set.
                canvas.drawText(dayInfo.naal2, width / 2, height - padding, textPaint);
            } else if (imgViewId == R.id.imgThidhi) {
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, resources.getDisplayMetrics());
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics());
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                BitmapTextHelper.applyTextSize(resources, TypedValue.COMPLEX_UNIT_DIP, 20, textPaint);
                canvas.drawText(dayInfo.thidhi, width / 2, height - padding, textPaint);
            } else if (imgViewId == R.id.imgThidhi2) {
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, resources.getDisplayMetrics());
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics());
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                BitmapTextHelper.applyTextSize(resources, TypedValue.COMPLEX_UNIT_DIP, 20, textPaint);
                // onReceive calls this branch only when thidhi2 is set.
                canvas.drawText(dayInfo.thidhi2, width / 2, height - padding, textPaint);
            }
        } else {
            TextPaint textPaint = new TextPaint();
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(15);
            // Nothing is drawn into bitmap on this path, so the method ends with whatever the
            // field already held.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics());
            String loading1 = "Data will be available only after first launch !";
            StaticLayout mTextLayout = new StaticLayout(loading1, textPaint, ((int) maxWidth) - 15, Layout.Alignment.ALIGN_NORMAL, 0.8f, 0.0f, false);
        }


        return bitmap;
    }

    /**
     * Builds a yyyy-MM-dd key from the current calendar and queries the day row, the naal list,
     * the thidhi list and the times map. It then packs the results into a new DayInfo. Any
     * exception inside the try makes the method return null, for example an empty naal list
     * causing events.get(0) to throw. The cursor is closed in finally on every path.
     */
    public static DayInfo loadDayInfo(Context context) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int year = calendar.get(Calendar.YEAR);
        // Both checks compare the year from the default-zone calendar with a second default
        // calendar. When they differ, the key falls back to the first of January of the second
        // calendar's year.
        if (year != Calendar.getInstance().get(Calendar.YEAR)) {
            year = Calendar.getInstance().get(Calendar.YEAR);
        }
        String date;
        if (calendar.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR)) {
            year = Calendar.getInstance().get(Calendar.YEAR);
            date = year + "-" + "01" + "-" + "01";
        } else {
            // Calendar.MONTH counts from 0, hence the +1, and both parts are zero-padded. Month
            // index 2 and day 5 become "-03-05".
            date = year + "-" + String.format("%02d", (calendar.get(Calendar.MONTH) + 1)) + "-" + String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
        }
        Log.e("Date check large ", "date" + date);
        DateQuery dateQuery = new DateQuery();
        dateQuery.date = date;
        // The cursor opened here must be closed, which the finally block does even when a query
        // below throws.
        Cursor cursor = CalendarQueries.getDay(context, dateQuery);
        try {
            String engDate = null;
            String malDate = null;
            String specialHead = null;
            String malMonthName = null;
            String malYear = null;
            String engMonthName = null;
            String engYear = null;
            cursor.moveToFirst();
            int countevents = cursor.getCount();
            // With zero rows, every day field stays null, yet the method still goes on to the
            // naal, thidhi and times queries. With rows, only the first row is read.
            if (countevents > 0) {
                // Each value is trimmed. A null column makes trim throw, and the catch turns that
                // into a null result.
                engDate = cursor.getString(cursor.getColumnIndex("ENG_DATE")).trim();
                malDate = cursor.getString(cursor.getColumnIndex("MAL_DATE")).trim();
                specialHead = cursor.getString(cursor.getColumnIndex("SPECIAL_HEAD")).trim();
                malMonthName = cursor.getString(cursor.getColumnIndex("MAL_MONTH_NAME")).trim();
                malYear = cursor.getString(cursor.getColumnIndex("MAL_YEAR")).trim();
                engMonthName = cursor.getString(cursor.getColumnIndex("ENG_MONTH_NAME")).trim();
                engYear = cursor.getString(cursor.getColumnIndex("ENG_YEAR")).trim();
            }

            DayInfo object = new DayInfo();
            object.engDate = engDate;
            object.engMonthName = engMonthName;
            object.engYear = engYear;
            object.malDate = malDate;
            object.malMonthName = malMonthName;
            object.specialHead = specialHead;
            ArrayList<DayEvent> events = CalendarQueries.getNaals(context, dateQuery);
            // The first naal is required. naal2 is assigned only when the list has exactly two
            // entries, so longer or shorter lists leave it unassigned and onReceive skips
            // imgNaal2.
            object.naal = events.get(0).name;
            if (events.size() == 2) object.naal2 = events.get(1).name;

            ArrayList<ThidhiEntry> thidhiEntries = CalendarQueries.getThidhis(context, dateQuery);
            // The thidhi list follows the same rule: the first entry is required, and a second is
            // taken only when there are exactly two.
            object.thidhi = thidhiEntries.get(0).name;
            if (thidhiEntries.size() == 2) object.thidhi2 = thidhiEntries.get(1).name;

            HashMap<String, String> timesHashmap = CalendarQueries.getTimes(context, dateQuery);
            // HashMap.get returns null for a missing key, so an absent time leaves the field null
            // rather than failing here.
            object.rahuTime = timesHashmap.get("RAAHU_TIME");
            object.guliTime = timesHashmap.get("GULI_TIME");
            return object;
        } catch (Exception e) {
            return null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        Log.e("WidgetLargeProvider", "onEnabled");
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_large);
        Intent intent = new Intent(context, MainActivity.class);
        // The intent is never filled in afterwards, so an immutable PendingIntent is enough for
        // launching the activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.ll_widget_large, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base call runs first so that update broadcasts still reach onUpdate. After it, every
        // broadcast, whatever its action, triggers a full reload and redraw.
        super.onReceive(context, intent);
        Log.e("WidgetLargeProvider", "onReceive");
        // The database is created if needed and opened on each broadcast, before loadDayInfo runs
        // its queries against it.
        CalendarDatabase helper = new CalendarDatabase(context, 2);
        helper.createDatabase();
        helper.openDatabase();
        // Stored in the static field so renderBitmap can read it without taking a parameter.
        dayInfo = loadDayInfo(context);
        if (dayInfo == null) return;
        // The component name covers this provider as a whole, so the final update pushes the same
        // views to every placed instance.
        ComponentName thisAppWidget = new ComponentName(context.getPackageName(),
                WidgetLargeProvider.class.getName());

        RemoteViews appWidgetViews = new RemoteViews(context.getPackageName(), R.layout.widget_large);
        // Each renderBitmap result is handed over before the next call replaces the static field,
        // so each image view gets its own bitmap.
        appWidgetViews.setImageViewBitmap(R.id.imgMalMonthYear,
                renderBitmap(context, R.id.imgMalMonthYear));
        appWidgetViews.setImageViewBitmap(R.id.imgDate,
                renderBitmap(context, R.id.imgDate));
        appWidgetViews.setImageViewBitmap(R.id.imgDay,
                renderBitmap(context, R.id.imgDay));
        appWidgetViews.setImageViewBitmap(R.id.imgMonth,
                renderBitmap(context, R.id.imgMonth));
        appWidgetViews.setImageViewBitmap(R.id.imgYear,
                renderBitmap(context, R.id.imgYear));
        appWidgetViews.setImageViewBitmap(R.id.imgSpecial,
                renderBitmap(context, R.id.imgSpecial));
        appWidgetViews.setImageViewBitmap(R.id.imgRahu,
                renderBitmap(context, R.id.imgRahu));
        appWidgetViews.setImageViewBitmap(R.id.imgGulikan,
                renderBitmap(context, R.id.imgGulikan));
        appWidgetViews.setImageViewBitmap(R.id.imgRahuTime,
                renderBitmap(context, R.id.imgRahuTime));
        appWidgetViews.setImageViewBitmap(R.id.imgGuliTime,
                renderBitmap(context, R.id.imgGuliTime));
        appWidgetViews.setImageViewBitmap(R.id.imgGuliTime,
                renderBitmap(context, R.id.imgGuliTime));
        appWidgetViews.setImageViewBitmap(R.id.imgGuliTime,
                renderBitmap(context, R.id.imgGuliTime));
        appWidgetViews.setImageViewBitmap(R.id.imgMalayalam,
                renderBitmap(context, R.id.imgMalayalam));
        appWidgetViews.setImageViewBitmap(R.id.imgNaal,
                renderBitmap(context, R.id.imgNaal));
        appWidgetViews.setImageViewBitmap(R.id.imgThidhi,
                renderBitmap(context, R.id.imgThidhi));
        // The second naal and thidhi images are set only when those values exist; otherwise this
        // update sets no bitmap for them.
        if (dayInfo.naal2 != null) appWidgetViews.setImageViewBitmap(R.id.imgNaal2,
                renderBitmap(context, R.id.imgNaal2));
        if (dayInfo.thidhi2 != null) appWidgetViews.setImageViewBitmap(R.id.imgThidhi2,
                renderBitmap(context, R.id.imgThidhi2));
        // A full update replaces the views that onUpdate gave, so the tap action goes in again.
        appWidgetViews.setOnClickPendingIntent(R.id.ll_widget_large, PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE));

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // This replaces the views of all instances at once with the newly built RemoteViews.
        appWidgetManager.updateAppWidget(thisAppWidget, appWidgetViews);
    }

}
