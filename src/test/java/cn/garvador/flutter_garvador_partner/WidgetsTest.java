/*
 * Robolectric tests of the medium and small home-screen widget providers. Each test writes the
 * values the app stores in HomeWidgetPreferences, then adds a widget through WidgetHost.add, which
 * runs the provider's first update. It then checks the texts, drawable resource ids and line
 * colours of the view the shadow launcher holds. Tap tests click a view and run the main looper,
 * then check the started activity or the line the background receiver stub logs. Robolectric gives
 * each test a fresh application, so preferences start empty.
 */
package cn.garvador.flutter_garvador_partner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import io.flutter.embedding.android.FlutterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * The assertions map cdt and tdt to the hot-water current and target, crt and trt to the room,
     * and cct and tct to heating. Shown values: cdt 45.7 gives 45℃, while crt 21.5 gives 22℃.
     */
    private static final String DEVICE =
            "{\"cdt\":45.7,\"tdt\":50,\"cct\":35,\"tct\":40,\"crt\":21.5,\"trt\":22.4,\"tdm\":1,\"tcm\":0,\"atm\":1}";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * These are the preferences the d_2 stub hands to both providers on every update. Edits must
     * be committed before a widget is added or updated to take effect.
     */
    private final SharedPreferences widgetData = app.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);

    /**
     * Each call adds a new widget, so its first update reads the preferences as they are now.
     * Earlier widgets stay with the launcher unchanged.
     */
    private View show(Class<? extends AppWidgetProvider> provider) {
        return launcher.getViewFor(WidgetHost.add(provider));
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /**
     * Gives the resource id the shadow recorded when the drawable was created, so it can be
     * compared with R.mipmap and R.drawable ids.
     */
    private static int drawable(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Assumes the line's background is a plain colour; any other drawable makes the cast throw.
     */
    private static int lineColour(View widget, int id) {
        return ((ColorDrawable) widget.findViewById(id).getBackground()).getColor();
    }

    /**
     * What the medium widget shows when no usable device state is stored.
     */
    private static void assertMediumShowsPlaceholders(View widget) {
        assertEquals("刷新", text(widget, R.id.tv_update_status));
        assertEquals("关", text(widget, R.id.tv_dhw_status));
        assertEquals("当前 --℃", text(widget, R.id.tv_dhw_status_curr_temp));
        assertEquals("关", text(widget, R.id.tv_heating_status));
        assertEquals("目标 --℃", text(widget, R.id.tv_heating_targ_temp));
    }

    private void tap(View widget, int id) {
        widget.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * get(0) throws when nothing was logged, which fails the calling test; this is why the
     * refreshing case counts logs instead.
     */
    private String receivedByBackgroundReceiver() {
        return ShadowLog.getLogsForTag("HomeWidgetBackgroundReceiver").get(0).msg;
    }

    @Test
    public void mediumShowsHotWaterAndRoomControlAfterARefresh() {
        widgetData.edit().putInt("refresh_status", 2).putString("curr_dev_stat", DEVICE).commit();
        View widget = show(AppHomeWidgetProvider.class);
        TextView status = widget.findViewById(R.id.tv_update_status);
        assertEquals("刷新", status.getText().toString());
        // Index 2 of the relative compound drawables is the end drawable. Index 0, used below for
        // the heating icon, is the start one.
        assertEquals(R.mipmap.ic_refresh_normal, drawable(status.getCompoundDrawablesRelative()[2]));
        assertEquals("开", text(widget, R.id.tv_dhw_status));
        assertEquals("当前 45℃", text(widget, R.id.tv_dhw_status_curr_temp));
        assertEquals("目标 50℃", text(widget, R.id.tv_dhw_status_targ_temp));
        assertEquals("室温控制", text(widget, R.id.tv_heating_status));
        assertEquals("当前 22℃", text(widget, R.id.tv_heating_curr_temp));
        assertEquals("目标 22℃", text(widget, R.id.tv_heating_targ_temp));
        // With atm 1 the heating side shows room control: crt 21.5 and trt 22.4 both show as 22℃,
        // in the room colour and background.
        assertEquals(0xFFF0E6FF, lineColour(widget, R.id.tv_heating_line));
        assertEquals(R.drawable.room_background, drawable(widget.findViewById(R.id.rl_ch_root_view).getBackground()));
        assertEquals(R.mipmap.icon_room_temp,
                drawable(((TextView) widget.findViewById(R.id.tv_heating)).getCompoundDrawablesRelative()[0]));
    }

    @Test
    public void mediumHeatingWithoutRoomControlFollowsTcm() {
        // With atm 0 and tcm 1, heating control shows cct 35 and tct 40, and tdm 0 turns hot water
        // off.
        widgetData.edit().putInt("refresh_status", 2).putString("curr_dev_stat", DEVICE.replace("\"atm\":1", "\"atm\":0")
                .replace("\"tcm\":0", "\"tcm\":1").replace("\"tdm\":1", "\"tdm\":0")).commit();
        View chControl = show(AppHomeWidgetProvider.class);
        assertEquals("关", text(chControl, R.id.tv_dhw_status));
        assertEquals("供暖控制", text(chControl, R.id.tv_heating_status));
        assertEquals("当前 35℃", text(chControl, R.id.tv_heating_curr_temp));
        assertEquals("目标 40℃", text(chControl, R.id.tv_heating_targ_temp));
        assertEquals(0xFFFFE3EA, lineColour(chControl, R.id.tv_heating_line));
        assertEquals(R.drawable.ch_background, drawable(chControl.findViewById(R.id.rl_ch_root_view).getBackground()));

        // This edit keeps refresh_status 2 and changes only the device state. With atm 2 and tcm 2
        // the status is off, but the current temperature still comes from cct.
        widgetData.edit().putString("curr_dev_stat", DEVICE.replace("\"atm\":1", "\"atm\":2").replace("\"tcm\":0", "\"tcm\":2")).commit();
        View off = show(AppHomeWidgetProvider.class);
        assertEquals("关", text(off, R.id.tv_heating_status));
        assertEquals("当前 35℃", text(off, R.id.tv_heating_curr_temp));
    }

    @Test
    public void mediumShowsEachRefreshStatus() {
        // Status 1 shows refreshing with the disabled icon. Status 3 shows the failure text.
        widgetData.edit().putInt("refresh_status", 1).commit();
        TextView refreshing = show(AppHomeWidgetProvider.class).findViewById(R.id.tv_update_status);
        assertEquals("刷新中", refreshing.getText().toString());
        assertEquals(R.mipmap.ic_refresh_disable, drawable(refreshing.getCompoundDrawablesRelative()[2]));

        widgetData.edit().putInt("refresh_status", 3).commit();
        assertEquals("刷新失败", text(show(AppHomeWidgetProvider.class), R.id.tv_update_status));

        // Unset after a refresh: the shown data gives way to the placeholders.
        widgetData.edit().putInt("refresh_status", 2).putString("curr_dev_stat", DEVICE).commit();
        // The widget is first drawn with data, then the preferences are cleared and an update is
        // sent. The placeholders therefore prove that the update resets every field rather than
        // keeping the earlier values.
        int widgetId = WidgetHost.add(AppHomeWidgetProvider.class);
        widgetData.edit().clear().commit();
        WidgetHost.update(AppHomeWidgetProvider.class, widgetId);
        View unset = launcher.getViewFor(widgetId);
        assertMediumShowsPlaceholders(unset);
        // The same colour as heating control in the test above, so it is the layout's default line
        // colour.
        assertEquals(0xFFFFE3EA, lineColour(unset, R.id.tv_heating_line));
    }

    @Test
    public void mediumKeepsLayoutDefaultsWhenTheDeviceStateLacksAKey() {
        // Dropping only the last key makes the whole state be ignored: even hot water shows off,
        // though tdm is 1.
        widgetData.edit().putInt("refresh_status", 2).putString("curr_dev_stat", DEVICE.replace(",\"atm\":1", "")).commit();
        View widget = show(AppHomeWidgetProvider.class);
        assertMediumShowsPlaceholders(widget);
    }

    @Test
    public void smallShowsHotWaterWhenSwitchedToItAndHeatingOtherwise() {
        // switch_status 1 selects the hot-water card; 0 selects heating, shown here as room
        // control because atm is 1.
        widgetData.edit().putInt("refresh_status", 2).putInt("switch_status", 1).putString("curr_dev_stat", DEVICE).commit();
        View hotWater = show(SmallHomeWidgetProvider.class);
        assertEquals("热水", text(hotWater, R.id.tv_mode_name));
        assertEquals("开", text(hotWater, R.id.tv_mode_status));
        assertEquals("当前 45℃", text(hotWater, R.id.tv_card_curr_temp));
        assertEquals("目标 50℃", text(hotWater, R.id.tv_card_targ_temp));
        assertEquals(0xFFFFEEDF, lineColour(hotWater, R.id.tv_card_line));
        assertEquals(R.drawable.dhw_background, drawable(hotWater.findViewById(R.id.rl_card_root_view).getBackground()));

        // Only switch_status changes; refresh_status and the device state carry over.
        widgetData.edit().putInt("switch_status", 0).commit();
        View heating = show(SmallHomeWidgetProvider.class);
        assertEquals("制暖", text(heating, R.id.tv_mode_name));
        assertEquals("室温控制", text(heating, R.id.tv_mode_status));
        assertEquals("当前 22℃", text(heating, R.id.tv_card_curr_temp));
        assertEquals(0xFFF0E6FF, lineColour(heating, R.id.tv_card_line));
    }

    @Test
    public void smallWithoutDeviceStateShowsTheChosenCardOff() {
        // Without a device state the card still follows switch_status, with off and placeholder
        // temperatures.
        widgetData.edit().putInt("refresh_status", 1).putInt("switch_status", 1).commit();
        View widget = show(SmallHomeWidgetProvider.class);
        assertEquals("刷新中", text(widget, R.id.tv_update_status));
        assertEquals("热水", text(widget, R.id.tv_mode_name));
        assertEquals("关", text(widget, R.id.tv_mode_status));
        assertEquals("当前 --℃", text(widget, R.id.tv_card_curr_temp));
        assertEquals("目标 --℃", text(widget, R.id.tv_card_targ_temp));
        assertEquals(R.drawable.dhw_background, drawable(widget.findViewById(R.id.rl_card_root_view).getBackground()));
    }

    @Test
    public void tappingTheWidgetOpensTheApp() {
        // No preferences are set, so the tap comes straight after the first update. The started
        // class is the app's launch activity.
        tap(show(AppHomeWidgetProvider.class), R.id.widget_container);
        assertEquals(FlutterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshButtonsReachTheBackgroundReceiver() {
        for (Class<? extends AppWidgetProvider> provider : new Class[] {AppHomeWidgetProvider.class, SmallHomeWidgetProvider.class}) {
            // Clearing the log keeps get(0) from reading the line logged for the previous
            // provider.
            ShadowLog.clear();
            tap(show(provider), R.id.tv_update_status);
            // The stub logs the action and the data URI. Both widgets' refresh buttons send the
            // same URI.
            assertEquals("es.antonborri.home_widget.action.BACKGROUND AppHomeWidget://refreshBtnClicked", receivedByBackgroundReceiver());
        }
    }

    @Test
    public void mediumRefreshButtonDoesNothingWhileRefreshing() {
        // With refresh_status 1 the tap must send nothing, so the log count for the tag stays
        // zero.
        widgetData.edit().putInt("refresh_status", 1).commit();
        tap(show(AppHomeWidgetProvider.class), R.id.tv_update_status);
        assertEquals(0, ShadowLog.getLogsForTag("HomeWidgetBackgroundReceiver").size());
    }

    @Test
    public void switchButtonReachesTheBackgroundReceiver() {
        tap(show(SmallHomeWidgetProvider.class), R.id.iv_switch_mode);
        assertEquals("es.antonborri.home_widget.action.BACKGROUND AppHomeWidget://switchBtnClicked", receivedByBackgroundReceiver());
    }

    @Test
    public void updateBroadcastReachesTheProviderTheManifestDeclares() {
        for (Class<? extends AppWidgetProvider> provider : new Class[] {AppHomeWidgetProvider.class, SmallHomeWidgetProvider.class}) {
            // The widget is drawn with status 2, then 3 is stored. The failure text therefore
            // shows that the directed update reached this provider and redrew it.
            widgetData.edit().putInt("refresh_status", 2).commit();
            int widgetId = WidgetHost.add(provider);
            widgetData.edit().putInt("refresh_status", 3).commit();
            WidgetHost.update(provider, widgetId);
            assertEquals("刷新失败", text(launcher.getViewFor(widgetId), R.id.tv_update_status));
        }
    }
}
