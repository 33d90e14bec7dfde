/*
 * Builds the fixed list of frame asset names, f1.png through f12.png, in order, fresh on each
 * call.
 */
package com.melmenex.smartphoto.models;

import java.util.ArrayList;
import java.util.List;

public class FramesData
{
    public static final int NUMBER_FRAME_1 = 12;

    public static List<String> getFrames()
    {
        List<String> listFrames1 = new ArrayList<>();

        for (int i = 0; i < NUMBER_FRAME_1; i++)
        {
            listFrames1.add("f" + (i + 1) + ".png");
        }

        return listFrames1;
    }
}
