/*
 * Hosts a single FramesFragment as the whole content of an activity that is shown as a dialog.
 */
package com.melmenex.smartphoto.screens;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.melmenex.smartphoto.fragments.FramesFragment;

/**
 * Frame picker shown as a dialog; FramesFragment returns the chosen frame and closes it.
 */
public class DialogFramesActivity extends FragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // On a rebuild the fragment manager restores the fragment by itself, so adding one here
        // again would stack a second copy over it.
        if (savedInstanceState == null)
        {
            // page 0 is the one with frames
            getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, FramesFragment.newInstance(0)).commit();
        }
    }
}
