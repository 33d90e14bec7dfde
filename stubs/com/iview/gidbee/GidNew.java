// Stand-in for the ad SDK's GidNew (not the real SDK): loads nothing and reports the load finished.
package com.iview.gidbee;

import android.app.Activity;

public class GidNew
{
    public static void start(Activity activity)
    {
        if (GidStart.getCleanLoadListener() != null)
            GidStart.getCleanLoadListener().OnFinishedListener();
    }
}
