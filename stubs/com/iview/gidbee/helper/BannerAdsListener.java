// Stand-in for the ad SDK's banner listener (not the real SDK).
package com.iview.gidbee.helper;

public interface BannerAdsListener
{
    void OnLoadedListener();

    void OnOpendListener();

    void OnDismissListener();

    void OnFailedListener(String message);
}
