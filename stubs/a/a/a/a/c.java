// Stand-in for the crash reporting start call the editors make as a.a.a.a.c.a(context, kits).
// It only writes a line to android.util.Log; nothing is sent anywhere.
package a.a.a.a;

import android.content.Context;
import android.util.Log;

public class c {
    public static void a(Context context, Object... kits) {
        Log.i("CrashReport", "stand-in crash reporting started for "
                + context.getClass().getSimpleName() + " with " + kits.length + " kit(s)");
    }
}
