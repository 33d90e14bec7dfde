/*
 * Feeds a GridView with one image cell per asset file name in the given list. Each getView call
 * reuses a recycled cell when one is offered and finds its ImageView through a ViewHolder kept in
 * the view's tag. It then has Glide load the asset named at that position into that ImageView.
 */
package com.melmenex.smartphoto.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.melmenex.smartphoto.R;

import java.util.List;

public class GrvFrameAdapter extends BaseAdapter
{

    // members
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Its size is the cell count, and position i in the grid shows entry i.
     */
    private List<String> listFrames;

    // constructor
    public GrvFrameAdapter(Context c, List<String> listFrames)
    {
        mContext = c;
        mInflater = LayoutInflater.from(c);
        this.listFrames = listFrames;
    }

    @Override
    public int getCount()
    {
        return listFrames.size();
    }

    @Override
    public Object getItem(int i)
    {
        // Returns no item and id 0; FramesFragment reads clicked names from its own list instead
        // of through the adapter.
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        ViewHolder vh;

        if (view == null)
        {
            // Inflated with the parent for layout params but not attached; the layout root must be
            // a RelativeLayout for the cast below.
            view = mInflater.inflate(R.layout.item_grv_frame, viewGroup, false);
            vh = ViewHolder.create((RelativeLayout) view);
            view.setTag(vh);
        }
        else
        {
            vh = (ViewHolder) view.getTag();
        }


        String url = "file:///android_asset/" + listFrames.get(i);

        // Loads a 10%-size thumbnail first, shows the placeholder drawable meanwhile and the
        // broken-image drawable if loading fails.
        Glide.with(mContext).load(Uri.parse(url)).centerCrop().thumbnail(0.1f)
            .placeholder(R.drawable.ic_photo_black_48dp)
            .error(R.drawable.ic_broken_image_black_48dp)
            .into(vh.imgItemGrvFrame);

        return vh.rootView;
    }

    /**
     * Caches the cell's ImageView so findViewById runs once per inflated cell rather than on every
     * bind.
     */
    private static class ViewHolder
    {

        public final RelativeLayout rootView;
        public final ImageView imgItemGrvFrame;

        private ViewHolder(RelativeLayout rootView, ImageView imgItemGrvFrame)
        {
            this.rootView = rootView;
            this.imgItemGrvFrame = imgItemGrvFrame;
        }

        public static ViewHolder create(RelativeLayout rootView)
        {
            ImageView imgItemGrvFrame = (ImageView) rootView.findViewById(R.id.img_item_grv_frame);
            return new ViewHolder(rootView, imgItemGrvFrame);
        }
    }

}
