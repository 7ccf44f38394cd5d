/*
 * Drives the whole widget flow end to end on the test host and writes the results as PNG files.
 * The order matters: today's rows exist before MainActivity launches, so its update broadcasts
 * find data. The looper is idled before saving, because the providers' receivers run only from
 * posted messages.
 */
package com.renvofen.mmc.free2019;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;

import com.renvofen.mmc.free2019.widget.WidgetLargeProvider;
import com.renvofen.mmc.free2019.widget.WidgetSmallProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start, with Robolectric as the phone: it does the launcher's part. It writes one sample day's rows for
 * today, places a large and a small widget, launches MainActivity (which sets them going), saves each widget as
 * the host draws it to target/widget_large.png and target/widget_small.png, taps one and prints what opened.
 * Run it with: mvn -B test -Dtest=WidgetsExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsExample {
    @Test
    public void start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Two naals and two thidhis, so both second-entry views get content.
        TodayRows.write(app, new String[]{"അശ്വതി", "ഭരണി"}, new String[]{"പ്രഥമ", "ദ്വിതീയ"});
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int large = widgets.createWidget(WidgetLargeProvider.class, R.layout.widget_large);
        int small = widgets.createWidget(WidgetSmallProvider.class, R.layout.widget_small);

        Robolectric.setupActivity(MainActivity.class);
        // Runs the onReceive calls that MainActivity's broadcasts posted to the main looper;
        // without this step the widgets would still be unrendered.
        shadowOf(Looper.getMainLooper()).idle();

        save(widgets.getViewFor(large), "target/widget_large.png");
        save(widgets.getViewFor(small), "target/widget_small.png");
        widgets.getViewFor(large).findViewById(R.id.ll_widget_large).performClick();
        System.out.println("Tapping the large widget opened "
                + shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static void save(View view, String file) throws IOException {
        // UNSPECIFIED lets the view take its own wanted size; a view measuring zero wide or high
        // would make createBitmap throw.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw real pixels; the quality of 100 is ignored for PNG,
        // which is lossless.
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
