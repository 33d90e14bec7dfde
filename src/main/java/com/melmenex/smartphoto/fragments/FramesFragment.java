/*
 * Shows one page of frame choices as a grid and returns the tapped frame to the hosting activity.
 * On view creation it reads the page number from its arguments and runs LoadFrameTask on the
 * thread pool with it. On the UI thread it then installs a GrvFrameAdapter over the returned
 * names, keeping the same list for click lookups. A tap puts the chosen asset name in the
 * activity's own intent and finishes with result code FrameActivity.KEY_REQUEST_FRAMES.
 */
package com.melmenex.smartphoto.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melmenex.smartphoto.R;
import com.melmenex.smartphoto.adapters.GrvFrameAdapter;
import com.melmenex.smartphoto.screens.FrameActivity;
import com.melmenex.smartphoto.threads.LoadFrameTask;

import java.util.List;

public class FramesFragment extends Fragment implements AdapterView.OnItemClickListener
{
    //members
    private static final String ARG_POSITION = "position";
    /**
     * Static, so it is shared by every instance of this fragment and holds the page of whichever
     * one created its view last.
     */
    private static int mPosition;

    private GrvFrameAdapter adapterGrvFrames;

    /**
     * Build instances this way so the page is kept in the arguments bundle that onCreateView
     * reads.
     */
    public static FramesFragment newInstance(int page)
    {
        FramesFragment f = new FramesFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, page);
        f.setArguments(b);
        return f;
    }

    // views
    private GridView grvFragmentFrames;

    /**
     * Null until the load delivers a list; the grid has no adapter before then, so no click can
     * reach onItemClick.
     */
    private List<String> listrootFrames;

    // default methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // get views
        View view = inflater.inflate(R.layout.fragment_frames, container, false);

        // inti views
        InitView(view);

        // get data
        // Page index set by newInstance; it becomes the argument of LoadFrameTask.
        mPosition = getArguments().getInt(ARG_POSITION);
        getData(mPosition);

        return view;
    }

    // custom methods
    private void InitView(View view)
    {
        grvFragmentFrames = (GridView) view.findViewById(R.id.grv_fragment_frames);
        grvFragmentFrames.setOnItemClickListener(this);
    }

    private void getData(int pos)
    {
        new LoadFrameTask(getActivity(), new LoadFrameTask.CommunicatorLoadFrame() {
            @Override
            public void onPostExecute(final List<String> listFrames)
            {
                // The picker may have been closed before the list arrived.
                if (getActivity() == null)
                    return;

                // runOnUiThread keeps the adapter swap on the main thread, whichever thread
                // delivers the list.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        // A null list leaves the grid empty with no message.
                        if(listFrames != null)
                        {
                            listrootFrames = listFrames;
                            adapterGrvFrames = new GrvFrameAdapter(getActivity(), listFrames);
                            grvFragmentFrames.setAdapter(adapterGrvFrames);
                        }
                    }
                });

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pos);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        Bundle bundle = new Bundle();
        // The stored value is an asset file name such as f3.png, which FrameActivity decodes as
        // the new frame.
        bundle.putString("srcImg", listrootFrames.get(i));

        Intent intent = getActivity().getIntent();
        intent.putExtra("data", bundle);

        // The frame choice travels as the result code, not RESULT_OK, and FrameActivity tests
        // resultCode against this same constant.
        getActivity().setResult(FrameActivity.KEY_REQUEST_FRAMES, intent);
        getActivity().finish();
    }
}
