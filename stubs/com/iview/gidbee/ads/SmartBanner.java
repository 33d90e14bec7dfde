// Stand-in for the ad SDK's banner (not the real SDK): there are no ads here, so loading fails.
package com.iview.gidbee.ads;

import android.app.Activity;

import com.iview.gidbee.GidStart;

public class SmartBanner
{
    public SmartBanner(Activity activity)
    {
    }

    public void loadAds()
    {
        if (GidStart.getBannerAdsListener() != null)
            GidStart.getBannerAdsListener().OnFailedListener("no ads in the stand-in");
    }
}
