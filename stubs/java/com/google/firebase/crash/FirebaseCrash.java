package com.google.firebase.crash;

import android.util.Log;

/**
 * Stand-in for the Firebase crash reporting SDK, which is not served here: report() only logs the
 * throwable; nothing is sent anywhere.
 */
public class FirebaseCrash {

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "report", throwable);
    }
}
