/*
 * Draws today's calendar details as images for a small home-screen widget, using a bundled font.
 * On each broadcast, onReceive opens the bundled calendar database and calls loadPanchang, which
 * fills a DayInfo from date-keyed queries and stores it in the static panchang field. It then
 * calls renderWidgetBitmap once per image view and pushes the results to every widget instance.
 * renderWidgetBitmap reads panchang, so it gives useful output only after loadPanchang has stored
 * a non-null value. onUpdate only attaches the tap action that opens MainActivity.
 */
package com.renvofen.mmc.free2019.widget;

import data.CalendarDatabase;
import data.CalendarQueries;
import data.DateQuery;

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
import model.ThidhiEntry;
import model.DayInfo;

import util.BitmapTextHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class WidgetSmallProvider extends AppWidgetProvider {

	/**
	 * Shared by all renderWidgetBitmap calls: each branch overwrites it, so a returned bitmap is
	 * current only until the next call. When panchang is null or ID matches no branch, the method
	 * returns whatever this last held, which is null before the first render.
	 */
	public static Bitmap bitmap;
	/**
	 * Day data set by onReceive from loadPanchang; null before the first load or after a load that
	 * threw. Every drawing branch reads its text from here.
	 */
	public static DayInfo panchang;

	/**
	 * Picks the branch whose view id equals ID and makes a new ARGB bitmap sized in dp for that
	 * view. In most branches the text is centred at x = w / 2 with its baseline padding pixels
	 * above the bottom edge. For example, at a display density of 2, imgDay gives a 140 x 70 px
	 * bitmap, padding is 16 px, and the baseline sits at y = 54.
	 */
	public static Bitmap renderWidgetBitmap(Context context, int ID) {
		Resources r = context.getResources();
		// 8dp converted to pixels; used as the baseline's gap from the bottom edge and as the left
		// inset of the fixed labels.
		float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				r.getDisplayMetrics());
		// 90dp in pixels; only the fallback message layout uses it, as its width less 15 px.
		int widthInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
				r.getDisplayMetrics());

		if (panchang != null) {
			// text_paint uses the asset font and draws the localized text; paint below keeps the
			// default typeface and is used only for the two time strings.
			TextPaint text_paint = new TextPaint();
			Typeface type_face = Typeface.createFromAsset(context.getAssets(),
					"fonts/PanchariUniN.ttf");

			text_paint.setAntiAlias(true);
			text_paint.setSubpixelText(true);
			text_paint.setTypeface(type_face);
			text_paint.setStyle(Paint.Style.FILL);
			text_paint.setColor(Color.WHITE);
			// With CENTER alignment, the x given to drawText is the text's midpoint, which is why
			// the branches pass w / 2.
			text_paint.setTextAlign(Paint.Align.CENTER);

			TextPaint paint = new TextPaint();
			paint.setAntiAlias(true);
			paint.setSubpixelText(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);

			// Only the imgDay branch uses this calendar, to pick today's weekday in the default
			// time zone.
			Calendar c = Calendar.getInstance(TimeZone.getDefault());

			if (ID == R.id.imgDay) {
				int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
						r.getDisplayMetrics());
				int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
						r.getDisplayMetrics());
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				BitmapTextHelper.applyTextSize(r, TypedValue.COMPLEX_UNIT_DIP, 25, text_paint);
				// DAY_OF_WEEK runs 1 (Sunday) to 7, so this index is 0 to 6. weekdays must hold
				// seven entries in that order.
				int day = c.get(Calendar.DAY_OF_WEEK) - 1;
				String dayStr = panchang.weekdays[day];
				canvas.drawText(dayStr, w / 2, h - padding, text_paint);
			} else if (ID == R.id.imgMalDate) {
				int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150,
						r.getDisplayMetrics());
				int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
						r.getDisplayMetrics());
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				// Set directly rather than through the helper: 20dp in pixels plus a raw 2 px, so
				// 42 px at density 2.
				text_paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
						r.getDisplayMetrics()) + 2f);
				// String concatenation turns a null field into the text "null", for example when
				// no day row was found.
				String date = panchang.malDate + " " + panchang.malMonthName;
				canvas.drawText(date, w / 2, h - padding, text_paint);
			} else if (ID == R.id.imgDate) {
				int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85,
						r.getDisplayMetrics());
				int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
						r.getDisplayMetrics());
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				BitmapTextHelper.applyTextSize(r, TypedValue.COMPLEX_UNIT_DIP, 110, text_paint);
				canvas.drawText(panchang.engDate, w / 2, h - padding, text_paint);
			} else if (ID == R.id.imgMonth) {
				int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
						r.getDisplayMetrics());
				// The extra 10 is raw pixels, not dp, so at density 2 the height is 40 + 10 = 50
				// px.
				int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
						r.getDisplayMetrics()) + 10;
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				BitmapTextHelper.applyTextSize(r, TypedValue.COMPLEX_UNIT_DIP, 20, text_paint);
				canvas.drawText(panchang.engMonthName, w / 2, h - padding, text_paint);
			} else if (ID == R.id.imgYear) {
				int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
						r.getDisplayMetrics());
				int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
						r.getDisplayMetrics());
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				BitmapTextHelper.applyTextSize(r, TypedValue.COMPLEX_UNIT_DIP, 28, text_paint);
				// Unlike the other centred branches, the baseline sits exactly on the bottom edge,
				// with no padding above it.
				canvas.drawText(panchang.engYear, w / 2, h, text_paint);
			} else if (ID == R.id.imgSpecial) {

				// One entry per comma; an empty specialHead gives a single empty entry, which the
				// loop skips. A null specialHead throws here.
				String[] data = panchang.specialHead.split(",");
				int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
						r.getDisplayMetrics());
				float sizeInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
						r.getDisplayMetrics());
				// The height grows with the entry count: 24 + (n + 2) * 20 dp, so three entries
				// give 124dp, or 248 px at density 2.
				int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						24 + ((data.length + 2) * 20), r.getDisplayMetrics());
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);

				text_paint.setTextSize(sizeInPixels);
				// StaticLayout places each line itself under ALIGN_NORMAL, so the paint is
				// switched to LEFT; with CENTER the glyphs would be shifted.
				text_paint.setTextAlign(Paint.Align.LEFT);
				text_paint.setColor(Color.parseColor("#ff6600"));

				// One bulleted line block per comma-separated entry, stacked downwards
				for (String str : data) {
					canvas.save();

					// Hyphens are removed before trimming, so an entry such as " - " becomes empty
					// and draws nothing.
					str = str.replaceAll("-", "").trim();
					if (!str.equals("")) {
						// "o " serves as a bullet at the start of each shown entry.
						str = "o " + str;
						StaticLayout layout = new StaticLayout(str, text_paint, w,
								Layout.Alignment.ALIGN_NORMAL, .8f, 0.0f, false);
						System.out.println(layout.getLineCount());
						layout.draw(canvas);
						// Moves the origin down by the text size times the wrapped line count.
						// Translations add up across iterations, so each entry starts below the
						// lines of the one before. The layout's 0.8 spacing multiplier does not
						// enter this step.
						canvas.translate(0, sizeInPixels * layout.getLineCount());
					}
				}
				text_paint.setTextAlign(Paint.Align.CENTER);
			} else if (ID == R.id.imgRahu) {
				int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
						r.getDisplayMetrics());
				int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
						r.getDisplayMetrics());
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				BitmapTextHelper.applyTextSize(r, TypedValue.COMPLEX_UNIT_DIP, 20, text_paint);
				text_paint.setTextAlign(Paint.Align.LEFT);
				// A fixed label in the bundled font, drawn left-aligned and inset by padding
				// instead of centred.
				String text = "\u0d30\u0d3e\u0d39\u0d41";
				canvas.drawText(text, padding, h - padding, text_paint);
				text_paint.setTextAlign(Paint.Align.CENTER);
			} else if (ID == R.id.imgGulikan) {
				int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
						r.getDisplayMetrics());
				int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
						r.getDisplayMetrics());
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				BitmapTextHelper.applyTextSize(r, TypedValue.COMPLEX_UNIT_DIP, 20, text_paint);
				text_paint.setTextAlign(Paint.Align.LEFT);
				// A second fixed label, drawn the same way as the one in the imgRahu branch but in
				// a wider bitmap.
				String text = "\u0d17\u0d41\u0d33\u0d3f\u0d15\u0d7b";
				canvas.drawText(text, padding, h - padding, text_paint);
				text_paint.setTextAlign(Paint.Align.CENTER);
			} else if (ID == R.id.imgRahuTime) {
				int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150,
						r.getDisplayMetrics());
				int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22,
						r.getDisplayMetrics());
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				// The time strings use the default-typeface paint at 16dp.
				BitmapTextHelper.applyTextSize(r, TypedValue.COMPLEX_UNIT_DIP, 16, paint);
				canvas.drawText(panchang.rahuTime, w / 2, h - padding, paint);
			} else if (ID == R.id.imgGuliTime) {
				int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150,
						r.getDisplayMetrics());
				int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22,
						r.getDisplayMetrics());
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				BitmapTextHelper.applyTextSize(r, TypedValue.COMPLEX_UNIT_DIP, 16, paint);
				canvas.drawText(panchang.guliTime, w / 2, h - padding, paint);
			} else if (ID == R.id.imgMalayalam) {
				int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
						r.getDisplayMetrics());
				int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
						r.getDisplayMetrics());
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				BitmapTextHelper.applyTextSize(r, TypedValue.COMPLEX_UNIT_DIP, 80, text_paint);
				// The 16 is raw pixels above the bottom edge, not dp, so this baseline does not
				// scale with density as padding does.
				canvas.drawText(panchang.malDate, w / 2, h - 16, text_paint);
			} else if (ID == R.id.imgNaal) {
				int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
						r.getDisplayMetrics());
				int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
						r.getDisplayMetrics());
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				BitmapTextHelper.applyTextSize(r, TypedValue.COMPLEX_UNIT_DIP, 20, text_paint);
				canvas.drawText(panchang.naal, w / 2, h - padding, text_paint);
			} else if (ID == R.id.imgNaal2) {
				int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
						r.getDisplayMetrics());
				int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
						r.getDisplayMetrics());
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				BitmapTextHelper.applyTextSize(r, TypedValue.COMPLEX_UNIT_DIP, 20, text_paint);
				canvas.drawText(panchang.naal2, w / 2, h - padding, text_paint);
			} else if (ID == R.id.imgThidhi) {
				int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
						r.getDisplayMetrics());
				int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
						r.getDisplayMetrics());
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				BitmapTextHelper.applyTextSize(r, TypedValue.COMPLEX_UNIT_DIP, 20, text_paint);
				canvas.drawText(panchang.thidhi, w / 2, h - padding, text_paint);
			} else if (ID == R.id.imgThidhi2) {
				int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
						r.getDisplayMetrics());
				int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
						r.getDisplayMetrics());
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				BitmapTextHelper.applyTextSize(r, TypedValue.COMPLEX_UNIT_DIP, 20, text_paint);
				canvas.drawText(panchang.thidhi2, w / 2, h - padding, text_paint);
			}
		} else {
			// Fallback when no day data is loaded: a message layout with a raw 15 px text size. It
			// is built but not drawn into any bitmap.
			TextPaint paint = new TextPaint();
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(Color.WHITE);
			paint.setTextSize(15);

			StaticLayout layout = new StaticLayout(
					"Data will be available only after first launch !", paint,
					widthInPixels - 15, Layout.Alignment.ALIGN_NORMAL, .8f, 0.0f, false);
		}
		return bitmap;
	}

	/**
	 * Builds a yyyy-MM-dd key for today and runs four queries with it: the day row, naal names,
	 * thidhi names and the two time strings. Any exception makes it return null. MONTH is
	 * zero-based, so a MONTH of 2 gives "03", and a day of 5 gives "05".
	 */
	public static DayInfo loadPanchang(Context c) {
		DayInfo s = null;
		Calendar ca = Calendar.getInstance(TimeZone.getDefault());
		int year = ca.get(Calendar.YEAR);
		if (year != Calendar.getInstance().get(Calendar.YEAR)) {
			year = Calendar.getInstance().get(Calendar.YEAR);
		}

		String dateText = ca.get(Calendar.YEAR) + "-"
				+ String.format("%02d", ca.get(Calendar.MONTH) + 1) + "-"
				+ String.format("%02d", ca.get(Calendar.DATE));
		// Compares against a second calendar read; if the two years differ, the key becomes
		// January 1 of the current year.
		if (ca.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR)) {
			dateText = (Calendar.getInstance().get(Calendar.YEAR)) + "-01-01";
		}
		DateQuery q = new DateQuery();
		q.date = dateText;
		Cursor cursor = CalendarQueries.getDay(c, q);
		try {
			String engDate = null;
			String malDate = null;
			String spDay = null;
			String malMonth = null;
			String malYear = null;
			String engMonth = null;
			String engYear = null;
			cursor.moveToFirst();
			// When no row matches, the fields stay null and a DayInfo is still built from them.
			if (cursor.getCount() > 0) {
				// trim() throws on a null column value; the catch below then turns this into a
				// null result.
				engDate = cursor.getString(cursor.getColumnIndex("ENG_DATE")).trim();
				malDate = cursor.getString(cursor.getColumnIndex("MAL_DATE")).trim();
				spDay = cursor.getString(cursor.getColumnIndex("SPECIAL_HEAD")).trim();
				malMonth = cursor.getString(cursor.getColumnIndex("MAL_MONTH_NAME")).trim();
				malYear = cursor.getString(cursor.getColumnIndex("MAL_YEAR")).trim();
				engMonth = cursor.getString(cursor.getColumnIndex("ENG_MONTH_NAME")).trim();
				engYear = cursor.getString(cursor.getColumnIndex("ENG_YEAR")).trim();
			}
			s = new DayInfo();
			s.engDate = engDate;
			s.engMonthName = engMonth;
			s.engYear = engYear;
			s.malDate = malDate;
			s.malMonthName = malMonth;
			s.specialHead = spDay;

			ArrayList<DayEvent> daset_naal = CalendarQueries.getNaals(c, q);
			// get(0) throws on an empty list, which also ends in null. A second name is kept only
			// when the list has exactly two entries.
			s.naal = daset_naal.get(0).name;
			if (daset_naal.size() == 2) {
				s.naal2 = daset_naal.get(1).name;
			}

			ArrayList<ThidhiEntry> daset_thidhi = CalendarQueries.getThidhis(c, q);
			s.thidhi = daset_thidhi.get(0).name;
			if (daset_thidhi.size() == 2) {
				s.thidhi2 = daset_thidhi.get(1).name;
			}

			// The map is read by column-name keys; a key that is absent yields a null time string.
			HashMap<String, String> rahuGulikan = CalendarQueries.getTimes(c, q);
			s.rahuTime = rahuGulikan.get("RAAHU_TIME");
			s.guliTime = rahuGulikan.get("GULI_TIME");
		} catch (Exception e) {
			return null;
		} finally {
			cursor.close();
		}

		return s;
	}

	@Override
	public final void onEnabled(Context context) {
		super.onEnabled(context);
		Log.d("WidgetSmallProvider", "onEnabled");
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		CalendarDatabase widgetHelper = new CalendarDatabase(context, 2);
		// The database is created before it is opened, on every broadcast.
		widgetHelper.createDatabase();
		widgetHelper.openDatabase();
		panchang = loadPanchang(context);
		// On a failed load, no update is pushed and the widget keeps its previous views.
		if (panchang == null)
			return;
		ComponentName watchWidget = new ComponentName(context, WidgetSmallProvider.class);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_small);
		// Each call overwrites the static bitmap, but each view receives the new Bitmap that its
		// own call returned.
		remoteViews.setImageViewBitmap(R.id.imgMalDate,
				renderWidgetBitmap(context, R.id.imgMalDate));
		remoteViews.setImageViewBitmap(R.id.imgDate, renderWidgetBitmap(context, R.id.imgDate));
		remoteViews.setImageViewBitmap(R.id.imgDay, renderWidgetBitmap(context, R.id.imgDay));
		remoteViews.setImageViewBitmap(R.id.imgMonth, renderWidgetBitmap(context, R.id.imgMonth));
		remoteViews.setImageViewBitmap(R.id.imgYear, renderWidgetBitmap(context, R.id.imgYear));
		// A full update replaces the views that onUpdate gave, so the tap action goes in again.
		remoteViews.setOnClickPendingIntent(R.id.ll_widget_small, PendingIntent.getActivity(context, 0,
				new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE));
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Updating through the ComponentName applies these views to every instance of this
		// provider, not only the ids of one broadcast.
		appWidgetManager.updateAppWidget(watchWidget, remoteViews);
	}

	@Override
	public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_small);
		Intent intent = new Intent(context, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_IMMUTABLE);
		remoteViews.setOnClickPendingIntent(R.id.ll_widget_small, pendingIntent);

		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
	}
}
