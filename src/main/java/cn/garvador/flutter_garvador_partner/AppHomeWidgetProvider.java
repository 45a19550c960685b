/*
 * Renders a medium home-screen widget that shows a hot-water section and a heating section from
 * values stored in the widget's SharedPreferences. The overridden `a` callback rebuilds a fresh
 * RemoteViews for each widget id and reads the integer "refresh_status" to pick one of four
 * states. The success state decodes the JSON string "curr_dev_stat" into hot-water and heating
 * texts, and bindHeatingStatus styles the heating section to match. setRefreshClickIntents and
 * setUpdateStatus are shared by the states that need them. Each built view is then pushed with
 * updateAppWidget.
 */
package cn.garvador.flutter_garvador_partner;

import S0.f_2;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import es.antonborri.home_widget.HomeWidgetBackgroundReceiver;

import g1.d_2;

import org.json.JSONException;
import org.json.JSONObject;

import y.b_2;

public final class AppHomeWidgetProvider extends d_2 {

    /**
     * 绑定制暖状态
     */
    public static void bindHeatingStatus(
            Context context, RemoteViews views, String heat_status, String curr_heat_temp,
            String targ_heat_temp
    ) {
        // The room-control background, line colour and icon are used only when the status text
        // equals this exact literal. Any other text, including the "off" string or the ch_control
        // string, gets the heating styling.
        if ("室温控制".equals(heat_status)) {
            // 设置 Widget 背景
            views.setInt(R.id.rl_ch_root_view, "setBackgroundResource", R.drawable.room_background);
            // 设置下划线颜色
            views.setInt(R.id.tv_heating_line, "setBackgroundColor", b_2.a(context, R.color.color_FFF0E6FF));
            // 设置标题图标
            views.setTextViewCompoundDrawablesRelative(R.id.tv_heating, R.mipmap.icon_room_temp, 0, 0, 0);
        } else {
            // 设置 Widget 背景
            views.setInt(R.id.rl_ch_root_view, "setBackgroundResource", R.drawable.ch_background);
            // 设置下划线颜色
            views.setInt(R.id.tv_heating_line, "setBackgroundColor", b_2.a(context, R.color.color_FFFFE3EA));
            // 设置标题图标
            views.setTextViewCompoundDrawablesRelative(R.id.tv_heating, R.mipmap.icon_ch_temp, 0, 0, 0);
        }
        // 制暖状态
        views.setTextViewText(R.id.tv_heating_status, heat_status);
        // 当前制暖状态温度
        views.setTextViewText(R.id.tv_heating_curr_temp, curr_heat_temp);
        // 目标制暖状态温度
        views.setTextViewText(R.id.tv_heating_targ_temp, targ_heat_temp);
    }

    /**
     * 设置刷新点击意图
     */
    public static void setRefreshClickIntents(Context context, RemoteViews views) {
        // 点击小部件跳转 APP
        views.setOnClickPendingIntent(R.id.widget_container, g1.b_2.a(context));

        // 刷新意图
        Uri refreshUri = Uri.parse("AppHomeWidget://refreshBtnClicked");
        // The broadcast goes to the home_widget background receiver. The "refreshBtnClicked" data
        // URI is what lets the receiving side tell this tap apart from other background actions.
        Intent refreshIntent = new Intent(context, HomeWidgetBackgroundReceiver.class);
        refreshIntent.setData(refreshUri);
        refreshIntent.setAction("es.antonborri.home_widget.action.BACKGROUND");
        // Request code 0 can be shared with other broadcasts, because PendingIntent identity also
        // compares the intent's data URI. FLAG_UPDATE_CURRENT reuses a matching PendingIntent, and
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.tv_update_status, refreshPendingIntent);
    }

    /**
     * 设置刷新状态
     */
    public static void setUpdateStatus(RemoteViews views, String updateStatus, int iconId) {
        // Shared by all four refresh states, so the label text and its trailing icon always change
        // together.
        views.setTextViewText(R.id.tv_update_status, updateStatus);
        // The icon goes in the end (right in LTR) slot. The zeros clear the start, top and bottom
        // drawables.
        views.setTextViewCompoundDrawablesRelative(R.id.tv_update_status, 0, 0, iconId, 0);
    }

    /**
     * Called with every widget id to refresh and the preferences that the Flutter side writes.
     * Every id gets an identical view built from the same stored values.
     */
    @Override
    public void a(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, SharedPreferences widgetData) {
        for (int widgetId : appWidgetIds) {
            // A new RemoteViews is built on each pass, so nothing from an earlier render carries
            // over. Any field that a state does not set shows the layout's own default.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.medium_home_widget_layout);
            // 1 means refreshing, 2 success and 3 failure. A missing key or any other value falls
            // to the default branch.
            int refreshStatus = widgetData.getInt("refresh_status", 0);
            switch (refreshStatus) {
                // No click intents are attached in this state, and the data fields are not set, so
                // they keep the layout defaults.
                case 1:
                    Log.d("onUpdate回调：", "更新数据中");
                    String updatingText = context.getString(R.string.refreshing);
                    setUpdateStatus(views, updatingText, R.mipmap.ic_refresh_disable);
                    break;
                case 2:
                    Log.d("onUpdate回调：", "更新数据成功");
                    // 设置刷新 Tab 意图
                    setRefreshClickIntents(context, views);
                    // 设置刷新状态
                    String updateSuccessText = context.getString(R.string.refresh);
                    // Only the success state reads device data. When "curr_dev_stat" is absent,
                    // just the label and click intents are applied.
                    setUpdateStatus(views, updateSuccessText, R.mipmap.ic_refresh_normal);
                    String curr_dev_stat = widgetData.getString("curr_dev_stat", null);
                    // 当前设备状态信息
                    if (curr_dev_stat != null) {
                        // Every key is read before any view is changed. If a key is missing or not
                        // numeric, getInt or getDouble throws JSONException, the data fields keep
                        // the layout defaults, and the label and click intents set above still
                        // apply.
                        try {
                            JSONObject json = new JSONObject(curr_dev_stat);
                            // 热水当前温度
                            int system_hot_water_current_temp_data = json.getInt("cdt");
                            // 热水目标温度
                            int system_hot_water_target_temp_data = json.getInt("tdt");
                            // 制暖当前温度
                            int system_heating_current_temp_data = json.getInt("cct");
                            // 制暖目标温度
                            int system_heating_target_temp_data = json.getInt("tct");
                            // 室温当前温度
                            double system_heating_mode_room_control_current_temp_data = json.getDouble("crt");
                            // 室温目标温度
                            double system_heating_mode_room_control_target_temp_data = json.getDouble("trt");
                            // 热水模式
                            int hot_water_mode_set_data = json.getInt("tdm");
                            // 供暖模式
                            int heating_mode_set_data = json.getInt("tcm");
                            // 供暖子模式
                            int heating_sub_mode_set_data = json.getInt("atm");
                            // 设置热水温度状态
                            String temp_status = hot_water_mode_set_data == 1 ? context.getString(R.string.on) : context.getString(R.string.off);
                            // The integer is used as a format argument of the localized string.
                            // For example, "cdt": 45 is substituted into curr_temp.
                            String curr_temp = context.getString(R.string.curr_temp, system_hot_water_current_temp_data);
                            String targ_temp = context.getString(R.string.targ_temp, system_hot_water_target_temp_data);
                            views.setTextViewText(R.id.tv_dhw_status, temp_status);
                            views.setTextViewText(R.id.tv_dhw_status_curr_temp, curr_temp);
                            views.setTextViewText(R.id.tv_dhw_status_targ_temp, targ_temp);
                            // 设置制暖状态
                            String ch_status;
                            String curr_heat_temp;
                            String targ_heat_temp;
                            // "atm" == 1 selects room control, which uses the double room
                            // temperatures "crt"/"trt" passed through f_2.t. Otherwise "tcm" == 1
                            // gives ch_control and any other value gives off, and both of these
                            // show the integer "cct"/"tct" values.
                            if (heating_sub_mode_set_data == 1) {
                                // 设置状态
                                ch_status = context.getString(R.string.room_control);
                                curr_heat_temp = context.getString(R.string.curr_temp, f_2.t(system_heating_mode_room_control_current_temp_data));
                                targ_heat_temp = context.getString(R.string.targ_temp, f_2.t(system_heating_mode_room_control_target_temp_data));
                            } else {
                                if (heating_mode_set_data == 1) {
                                    // 设置供暖状态
                                    ch_status = context.getString(R.string.ch_control);
                                } else {
                                    ch_status = context.getString(R.string.off);
                                }
                                curr_heat_temp = context.getString(R.string.curr_temp, system_heating_current_temp_data);
                                targ_heat_temp = context.getString(R.string.targ_temp, system_heating_target_temp_data);
                            }
                            // bindHeatingStatus chooses its styling from the status text alone, so
                            // the text chosen here also decides the background.
                            bindHeatingStatus(context, views, ch_status, curr_heat_temp, targ_heat_temp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Failure keeps the click intents so the user can retry, but leaves the data
                // fields at layout defaults.
                case 3:
                    Log.d("onUpdate回调：", "更新数据失败");
                    // 设置刷新 Tab 意图
                    setRefreshClickIntents(context, views);
                    // 设置刷新失败状态
                    String refreshFailedText = context.getString(R.string.refresh_failed);
                    setUpdateStatus(views, refreshFailedText, R.mipmap.ic_refresh_normal);
                    break;
                // Fills both sections with the off status and the placeholder temperature strings,
                // so a widget with no stored state still shows complete text.
                default:
                    Log.d("onUpdate回调：", "默认显示界面");
                    // 设置刷新 Tab 意图
                    setRefreshClickIntents(context, views);
                    // 设置默认刷新状态
                    String defaultText = context.getString(R.string.refresh);
                    setUpdateStatus(views, defaultText, R.mipmap.ic_refresh_normal);

                    // 设置热水默认状态
                    String off_status = context.getString(R.string.off);
                    String defaultDhwText = context.getString(R.string.default_value);
                    String defaultDhwTargText = context.getString(R.string.default_targ_value);
                    views.setTextViewText(R.id.tv_dhw_status, off_status);
                    views.setTextViewText(R.id.tv_dhw_status_curr_temp, defaultDhwText);
                    views.setTextViewText(R.id.tv_dhw_status_targ_temp, defaultDhwTargText);

                    // 设置制暖默认状态
                    String off_heating_status = context.getString(R.string.off);
                    String defaultHeatingText = context.getString(R.string.default_value);
                    String defaultHeatingTargText = context.getString(R.string.default_targ_value);
                    bindHeatingStatus(context, views, off_heating_status, defaultHeatingText, defaultHeatingTargText);
                    break;
            }
            // This replaces the widget's whole view with the one just built.
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }
}
