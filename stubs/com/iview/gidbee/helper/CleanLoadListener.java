// Stand-in for the ad SDK's load listener (not the real SDK).
package com.iview.gidbee.helper;

public interface CleanLoadListener
{
    void OnResume();

    void OnErrorListener();

    void OnFinishedListener();

    void OnFinishedExcuteListener();
}
