// Stand-in for the support library's colour lookup, under the short name this code imports.
package y;

import android.content.Context;

public final class b_2 {

    public static int a(Context context, int colorId) {
        return context.getColor(colorId);
    }
}
