/*
 * Shadows that make the test host route widget updates and explicit broadcasts the way the widget
 * code relies on. They take effect only when registered as shadows for the run. Without them, an
 * update by ComponentName or a broadcast aimed at one provider would not reach the placed widgets
 * as the tests expect.
 */
package com.renvofen.mmc.free2019;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Stand-ins for two things that the host, Android as Robolectric 4.18.1 plays it, does not do as a
 * device does; robolectric.properties puts them in place. On a device, updateAppWidget by
 * ComponentName updates every placed widget of that provider, and an explicit broadcast reaches the
 * named receiver alone.
 */
public class HostShadows {
    @Implements(AppWidgetManager.class)
    public static class AppWidgetManagerShadow extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up every widget id placed for the provider and updates them all with the same
            // views; with none placed, nothing is updated.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ContextImplShadow extends ShadowContextImpl {
        @Implementation
        protected void sendBroadcast(Intent intent) {
            // A broadcast with no component is implicit and keeps the host's usual delivery.
            if (intent.getComponent() == null) {
                super.sendBroadcast(intent);
                return;
            }
            for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                if (wrapper.broadcastReceiver.getClass().getName().equals(intent.getComponent().getClassName())) {
                    // Delivery is posted to the main looper, not run at once, so receivers run
                    // only when a test idles the looper; a broadcast whose class name matches no
                    // registered receiver is dropped.
                    new Handler(Looper.getMainLooper()).post(() -> wrapper.broadcastReceiver.onReceive(wrapper.context, intent));
                }
            }
        }
    }
}
