// Stand-in for Flutter's activity, the app's launcher activity: the app's screens are Flutter's and not
// in this code.
package io.flutter.embedding.android;

import android.app.Activity;

/**
 * Empty here, so it only runs Activity's lifecycle; Flutter's class starts a Flutter engine and
 * UI.
 */
public class FlutterActivity extends Activity {
}
