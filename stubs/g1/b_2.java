// Stand-in for the home_widget plugin's launch intent, under the short name this code imports: the
// PendingIntent that opens the app.
package g1;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public final class b_2 {

    public static PendingIntent a(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
