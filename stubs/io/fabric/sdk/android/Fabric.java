// Stand-in for the crash reporting start call the editors make as Fabric.with(context, kits).
// It only writes a line to android.util.Log; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Object... kits) {
        Log.i("CrashReport", "stand-in crash reporting started for "
                + context.getClass().getSimpleName() + " with " + kits.length + " kit(s)");
    }
}
