// Stand-in for the ad SDK's GidStart (not the real SDK): keeps the listeners the app sets.
package com.iview.gidbee;

import com.iview.gidbee.helper.BannerAdsListener;
import com.iview.gidbee.helper.CleanLoadListener;

public class GidStart
{
    private static CleanLoadListener cleanLoadListener;
    private static BannerAdsListener bannerAdsListener;

    public static void setCleanLoadListener(CleanLoadListener listener)
    {
        cleanLoadListener = listener;
    }

    public static void setBannerAdsListener(BannerAdsListener listener)
    {
        bannerAdsListener = listener;
    }

    public static CleanLoadListener getCleanLoadListener()
    {
        return cleanLoadListener;
    }

    public static BannerAdsListener getBannerAdsListener()
    {
        return bannerAdsListener;
    }
}
