/*
 * Loads the frame list off the UI thread while a transparent, untitled progress dialog is shown,
 * then dismisses the dialog and hands the list to the CommunicatorLoadFrame callback. The caller
 * passes one Integer to execute(). onPreExecute builds the dialog that onPostExecute later
 * dismisses, so both rely on the same dialog field.
 */
package com.melmenex.smartphoto.threads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Window;

import com.melmenex.smartphoto.R;
import com.melmenex.smartphoto.models.FramesData;

import java.util.List;

public class LoadFrameTask extends AsyncTask<Integer, Void, List<String>> {
    private Context mContext;
    private Dialog dialog;
    private CommunicatorLoadFrame communicator;

    public LoadFrameTask(Context mContext, CommunicatorLoadFrame communicator) {
        this.mContext = mContext;
        this.communicator = communicator;
    }

    @Override
    protected void onPreExecute() {
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.progress_wheel);
        dialog.show();
        super.onPreExecute();
    }

    @Override
    protected List<String> doInBackground(Integer... params) {
        // Only the first argument is read, so execute() needs at least one. Only 0 selects
        // FramesData; any other value leaves the list null, and that null still reaches the
        // callback.
        int pos = params[0];
        List<String> listFrames = null;
        switch (pos) {
            case 0:
                listFrames = FramesData.getFrames();
                break;
        }
        return listFrames;
    }

    @Override
    protected void onPostExecute(List<String> strings) {
        if (dialog.getWindow() != null)
            dialog.dismiss();
        communicator.onPostExecute(strings);
        super.onPostExecute(strings);
    }

    public static interface CommunicatorLoadFrame {
        public void onPostExecute(List<String> frames);
    }
}
