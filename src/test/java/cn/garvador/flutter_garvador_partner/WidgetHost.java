/*
 * Runs one home-screen widget in Robolectric and prints what it shows. It adds the widget chosen
 * by -Dwidget, writes the given -D values into the preferences the provider reads, and sends the
 * update broadcast. It then places the widget's view in an activity and prints every TextView by
 * its id name. With -Dclick it taps that view, runs the main looper and prints any activity the
 * tap started. WidgetsTest reuses add and update, and update needs the id that add returns.
 */
package cn.garvador.flutter_garvador_partner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the launcher's and the app's part for one widget, as the README shows.
 * -Dwidget=small|medium, optional -Drefresh_status, -Dswitch_status, -Dcurr_dev_stat and -Dclick=<view id name>.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetHost {

    @Test
    public void start() {
        // The home screen's window, which gives the widget's taps a display.
        Activity home = Robolectric.setupActivity(Activity.class);
        // Routes Log output to the console, so lines the background receiver stub logs after a tap
        // appear next to the printed texts.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // Any other value, or no -Dwidget at all, gives the medium provider.
        boolean small = "small".equals(System.getProperty("widget"));
        Class<? extends AppWidgetProvider> provider = small ? SmallHomeWidgetProvider.class : AppHomeWidgetProvider.class;
        ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));
        // The first update runs here, before the properties are stored, so this view still shows
        // the earlier preferences until the update below redraws it.
        int widgetId = add(provider);

        // What the app stores through the home_widget plugin.
        SharedPreferences.Editor widgetData = app.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE).edit();
        for (String key : new String[] {"refresh_status", "switch_status"}) {
            if (System.getProperty(key) != null) {
                // For example -Drefresh_status=2 stores 2. A value that is not a decimal integer
                // makes Integer.getInteger return null, and unboxing that null throws.
                widgetData.putInt(key, Integer.getInteger(key));
            }
        }
        if (System.getProperty("curr_dev_stat") != null) {
            widgetData.putString("curr_dev_stat", System.getProperty("curr_dev_stat"));
        }
        // commit writes synchronously, so the provider reads these values in the update that
        // follows.
        widgetData.commit();

        update(provider, widgetId);
        View widget = launcher.getViewFor(widgetId);
        home.setContentView(widget);
        print(widget);

        String click = System.getProperty("click");
        if (click != null) {
            System.out.println("tap " + click);
            widget.findViewById(app.getResources().getIdentifier(click, "id", app.getPackageName())).performClick();
            // Runs the work the click posted, so the PendingIntent has fired before the started
            // activity is checked.
            shadowOf(Looper.getMainLooper()).idle();
            // This is null when the tap only sent a broadcast, as the refresh and switch buttons
            // do.
            Intent opened = shadowOf(app).getNextStartedActivity();
            if (opened != null) {
                System.out.println("opened " + opened.getComponent().getClassName());
            }
        }
    }

    /** Adds the widget to the home screen as a launcher does, which runs its first update. */
    static int add(Class<? extends AppWidgetProvider> provider) {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).createWidget(provider,
                provider == SmallHomeWidgetProvider.class ? R.layout.small_home_widget_layout : R.layout.medium_home_widget_layout);
    }

    /**
     * What the app does after saving the widget data: an update broadcast with the widget's id to the provider
     * that the manifest declares. Robolectric would also hand it to every other receiver whose filter matches,
     * which Android does not do for a broadcast addressed to one class.
     */
    static void update(Class<? extends AppWidgetProvider> provider, int widgetId) {
        Application app = RuntimeEnvironment.getApplication();
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId});
        // Only a registered instance of exactly this provider class, with an update filter, gets
        // onReceive. If there is none, nothing is redrawn.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver.getClass() == provider && receiver.intentFilter.matchAction(update.getAction())) {
                receiver.broadcastReceiver.onReceive(receiver.context, update);
            }
        }
    }

    /**
     * Walks the tree depth-first and prints only TextViews, Button subclasses included. A TextView
     * without an id resource makes getResourceEntryName throw.
     */
    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
