/*
 * Helpers that start another activity from the given one, either plainly with an optional finish
 * of the caller, or with map entries passed as extras.
 */
package com.apps.songqin.util;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ActivitySkipUtil {
    public static void skipAnotherActivity(Activity activity, Class<? extends Activity> cls, boolean isFinish) {
        activity.startActivity(new Intent(activity, cls));
        // finish runs after startActivity, so the caller leaves the back stack only once the new
        // screen has been requested.
        if (isFinish) activity.finish();
    }

    /** Opens cls with each map entry as an extra. */
    public static void skipAnotherActivity(Activity activity, Class<? extends Activity> cls, HashMap<String, Object> map) {
        Intent intent = new Intent(activity, cls);
        // Each value is cast to Serializable, so a value that is not Serializable throws
        // ClassCastException before the activity starts.
        for (Map.Entry<String, Object> e : map.entrySet()) intent.putExtra(e.getKey(), (Serializable) e.getValue());
        activity.startActivity(intent);
    }
}
