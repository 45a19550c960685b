// Stand-in for the home_widget plugin's background receiver. The real one runs the app's Dart callback,
// which is not in this code; this one logs the data URI that tells the widget's buttons apart.
package es.antonborri.home_widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class HomeWidgetBackgroundReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("HomeWidgetBackgroundReceiver", intent.getAction() + " " + intent.getData());
    }
}
