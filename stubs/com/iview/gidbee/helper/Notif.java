// Stand-in for the ad SDK's end notice (not the real SDK): shows no ad, just leaves the activity.
package com.iview.gidbee.helper;

import android.app.Activity;

public class Notif
{
    public static void showEndNotif(Activity activity)
    {
        activity.finish();
    }
}
