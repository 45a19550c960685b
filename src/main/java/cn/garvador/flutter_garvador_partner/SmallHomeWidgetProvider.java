/*
 * Renders a small home-screen widget that shows a single card, either hot water or heating, chosen
 * by the stored "switch_status". The overridden `a` callback rebuilds a RemoteViews for each
 * widget id and always attaches three tap actions: open the app, refresh, and switch card. It
 * reads "refresh_status" only to set the refresh label. It then decodes the "curr_dev_stat" JSON,
 * or uses placeholder texts when that is absent, and fills the chosen card through
 * bindHotWaterCard or bindHeatingCard. Both card binders write to the same view ids, so the last
 * binder called sets what the card shows.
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

/**
 * Implementation of App Widget functionality.
 */
public final class SmallHomeWidgetProvider extends d_2 {

    /**
     * 绑定热水 Card
     */
    public static void bindHotWaterCard(
            Context context, RemoteViews views, String dhw_status, String curr_dhw_temp,
            String targ_dhw_temp
    ) {
        // The hot-water card always uses the hot-water background, line colour and icon, whatever
        // status text it is given.
        views.setInt(R.id.rl_card_root_view, "setBackgroundResource", R.drawable.dhw_background);
        views.setInt(R.id.tv_card_line, "setBackgroundColor", b_2.a(context, R.color.color_FFFFEEDF));
        views.setTextViewCompoundDrawablesRelative(R.id.tv_mode_name, R.mipmap.icon_dhw_temp, 0, 0, 0);

        // 设置 Card 模式名称
        views.setTextViewText(R.id.tv_mode_name, context.getString(R.string.hot_water));
        // 热水状态
        views.setTextViewText(R.id.tv_mode_status, dhw_status);
        // 当前热水温度
        views.setTextViewText(R.id.tv_card_curr_temp, curr_dhw_temp);
        // 目标热水温度
        views.setTextViewText(R.id.tv_card_targ_temp, targ_dhw_temp);
    }

    /**
     * 绑定制暖 Card
     */
    public static void bindHeatingCard(
            Context context, RemoteViews views, String heat_status, String curr_heat_temp,
            String targ_heat_temp
    ) {
        // The room-control styling is used only when the status equals this exact literal. Every
        // other status, including "off", gets the heating styling.
        if ("室温控制".equals(heat_status)) {
            // 设置 Widget 背景
            views.setInt(R.id.rl_card_root_view, "setBackgroundResource", R.drawable.room_background);
            // 设置下划线颜色
            views.setInt(R.id.tv_card_line, "setBackgroundColor", b_2.a(context, R.color.color_FFF0E6FF));
            // 设置标题图标
            views.setTextViewCompoundDrawablesRelative(R.id.tv_mode_name, R.mipmap.icon_room_temp, 0, 0, 0);
        } else {
            // 设置 Widget 背景
            views.setInt(R.id.rl_card_root_view, "setBackgroundResource", R.drawable.ch_background);
            // 设置下划线颜色
            views.setInt(R.id.tv_card_line, "setBackgroundColor", b_2.a(context, R.color.color_FFFFE3EA));
            // 设置标题图标
            views.setTextViewCompoundDrawablesRelative(R.id.tv_mode_name, R.mipmap.icon_ch_temp, 0, 0, 0);
        }

        // 设置 Card 模式名称
        views.setTextViewText(R.id.tv_mode_name, context.getString(R.string.heating));
        // 制暖状态
        views.setTextViewText(R.id.tv_mode_status, heat_status);
        // 当前制暖状态温度
        views.setTextViewText(R.id.tv_card_curr_temp, curr_heat_temp);
        // 目标制暖状态温度
        views.setTextViewText(R.id.tv_card_targ_temp, targ_heat_temp);
    }

    /**
     * 设置刷新状态
     */
    public static void setUpdateStatus(RemoteViews views, String updateStatus, int iconId) {
        // The icon is placed in the end slot, and the zeros clear the other three compound
        // drawables.
        views.setTextViewText(R.id.tv_update_status, updateStatus);
        views.setTextViewCompoundDrawablesRelative(R.id.tv_update_status, 0, 0, iconId, 0);
    }

    /**
     * Every widget id gets the same view, built from one set of stored values.
     */
    @Override
    public void a(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, SharedPreferences widgetData) {
        for (int widgetId : appWidgetIds) {
            // A fresh RemoteViews on each pass means that a view the code does not set shows the
            // layout default.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.small_home_widget_layout);
            // 点击小部件跳转 APP
            views.setOnClickPendingIntent(R.id.widget_container, g1.b_2.a(context));

            // 刷新意图
            Uri refreshUri = Uri.parse("AppHomeWidget://refreshBtnClicked");
            // The "refreshBtnClicked" URI matches the one the medium widget sends, so both widgets
            // trigger the same background action.
            Intent refreshIntent = new Intent(context, HomeWidgetBackgroundReceiver.class);
            refreshIntent.setData(refreshUri);
            refreshIntent.setAction("es.antonborri.home_widget.action.BACKGROUND");
            PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.tv_update_status, refreshPendingIntent);

            // 切换意图
            Uri switchUri = Uri.parse("AppHomeWidget://switchBtnClicked");
            Intent switchIntent = new Intent(context, HomeWidgetBackgroundReceiver.class);
            switchIntent.setData(switchUri);
            switchIntent.setAction("es.antonborri.home_widget.action.BACKGROUND");
            // This also uses request code 0 and the same receiver and action as the refresh
            // intent. The different data URI keeps the two PendingIntents separate, so one does
            // not overwrite the other.
            PendingIntent switchPendingIntent = PendingIntent.getBroadcast(context, 0, switchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.iv_switch_mode, switchPendingIntent);

            // 当前用户刷新状态
            int refreshStatus = widgetData.getInt("refresh_status", 0);
            // 当前选中的热水或供暖
            int currSwitch = widgetData.getInt("switch_status", 0);

            // Here the refresh state changes only the label and icon. Card content is decided
            // separately below, for every state.
            switch (refreshStatus) {
                // While refreshing, the label uses the disabled icon. The card is still filled
                // from whatever data is stored.
                case 1:
                    Log.d("onUpdate回调：", "更新数据中");
                    String updatingText = context.getString(R.string.refreshing);
                    setUpdateStatus(views, updatingText, R.mipmap.ic_refresh_disable);
                    break;
                case 2:
                    Log.d("onUpdate回调：", "更新数据成功");
                    // 设置刷新状态
                    String updateSuccessText = context.getString(R.string.refresh);
                    setUpdateStatus(views, updateSuccessText, R.mipmap.ic_refresh_normal);
                    break;
                case 3:
                    Log.d("onUpdate回调：", "更新数据失败");
                    // 设置刷新失败状态
                    String refreshFailedText = context.getString(R.string.refresh_failed);
                    setUpdateStatus(views, refreshFailedText, R.mipmap.ic_refresh_normal);
                    break;
                default:
                    Log.d("onUpdate回调：", "默认显示界面");
                    // 设置默认刷新状态
                    String defaultText = context.getString(R.string.refresh);
                    setUpdateStatus(views, defaultText, R.mipmap.ic_refresh_normal);
                    break;
            }

            // This is read in every refresh state, so the card shows the last stored values even
            // during a refresh or after a failed one.
            String curr_dev_stat = widgetData.getString("curr_dev_stat", null);
            // 当前设备状态信息
            if (curr_dev_stat != null) {
                try {
                    // All fields are read before any view is set. A missing or non-numeric key
                    // throws, and the card then keeps the layout defaults.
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

                    // Only 1 selects hot water. 0, including a missing key, and any other value
                    // show the heating card. For example, "tdm": 1 makes the status "on", and
                    // "tdm": 0 makes it "off".
                    if (currSwitch == 1) {
                        // 设置热水温度状态
                        String temp_status = hot_water_mode_set_data == 1 ? context.getString(R.string.on) : context.getString(R.string.off);
                        String curr_temp = context.getString(R.string.curr_temp, system_hot_water_current_temp_data);
                        String targ_temp = context.getString(R.string.targ_temp, system_hot_water_target_temp_data);
                        bindHotWaterCard(context, views, temp_status, curr_temp, targ_temp);
                    } else {
                        // 设置制暖状态
                        String ch_status;
                        String curr_heat_temp;
                        String targ_heat_temp;
                        // "atm" == 1 shows room control with the double "crt"/"trt" values passed
                        // through f_2.t. Otherwise "tcm" == 1 shows ch_control, and any other
                        // value shows off, both using the integer "cct"/"tct".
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
                        bindHeatingCard(context, views, ch_status, curr_heat_temp, targ_heat_temp);
                    }
                } catch (JSONException e) {
                    // After a parse failure the card keeps the layout defaults, but the refresh
                    // label and tap actions set above still apply.
                    e.printStackTrace();
                }
            } else {
                // With no stored device data, the selected card still gets the off status and
                // placeholder temperatures, so switching cards works before any data arrives.
                if (currSwitch == 1) {
                    // 设置默认热水状态
                    String default_temp_status = context.getString(R.string.off);
                    String default_temp_curr_temp = context.getString(R.string.default_value);
                    String default_temp_targ_temp = context.getString(R.string.default_targ_value);
                    bindHotWaterCard(context, views, default_temp_status, default_temp_curr_temp, default_temp_targ_temp);
                } else {
                    // 设置默认制暖状态
                    String off_heating_status = context.getString(R.string.off);
                    String default_heat_curr_temp = context.getString(R.string.default_value);
                    String default_heat_targ_temp = context.getString(R.string.default_targ_value);
                    bindHeatingCard(context, views, off_heating_status, default_heat_curr_temp, default_heat_targ_temp);
                }
            }
            // This replaces the widget's whole view, including all three tap actions.
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }
}
