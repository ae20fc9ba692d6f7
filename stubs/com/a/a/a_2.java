// Stand-in for the crash reporting kit the editors call as com.a.a.a_2.
// It only writes to android.util.Log; nothing is sent anywhere.
package com.a.a;

import android.util.Log;

public class a_2 {
    private static final String TAG = "CrashReport";

    public a_2() {
    }

    public static void a(Throwable throwable) {
        Log.e(TAG, "caught", throwable);
    }

    public static void a(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
