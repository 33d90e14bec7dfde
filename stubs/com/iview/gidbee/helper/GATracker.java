// Stand-in for the ad SDK's tracker (not the real SDK): tracks nothing.
package com.iview.gidbee.helper;

import android.app.Activity;

public class GATracker
{
    public static void trackAppView(Activity activity)
    {
    }
}
