// Stand-in for Flurry's analytics agent (the served versions lack onStartSession(Context, String)):
// it only logs the session start and end that the app asks for.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    /**
     * Only logs; the key is ignored.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.i("FlurryAgent", "session start: " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.i("FlurryAgent", "session end: " + context.getClass().getSimpleName());
    }
}
