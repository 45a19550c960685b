// Stand-in for the library call, under the short name this code imports, that rounds a temperature to
// the whole degrees the widgets show.
package S0;

public final class f_2 {

    public static int t(double value) {
        return (int) Math.round(value);
    }
}
