/*
 * Grid adapter that shows mCount images, taking URLs from the given array in turn so the images
 * repeat when mCount exceeds the array length. Each cell is the collecteddocitemimg layout, and
 * the images load through one ImageLoader.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.utils.syncloadbmp.ImageLoader;

public class CollectedDoctorImageAdapter extends BaseAdapter {

    private Context mContext;
    private ImageLoader mImageLoader;
    /**
     * Number of cells, fixed at construction and independent of the length of urlArrays.
     */
    private int mCount;
    private String[] urlArrays;
    public CollectedDoctorImageAdapter(int count,Context context,String[] urls){

        this.mCount = count;
        this.urlArrays = urls;
        this.mContext = context;

        mImageLoader = new ImageLoader(mContext);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            LayoutInflater inflate = LayoutInflater.from(mContext);
            convertView = inflate.inflate(R.layout.collecteddocitemimg, null);
        }
        ImageView imageView = (ImageView)convertView.findViewById(R.id.collectedimg);

        // The position wraps around the array: 5 cells with 2 URLs use indices 0, 1, 0, 1, 0. An
        // empty array would divide by zero, so urls must not be empty.
        String url = urlArrays[position%urlArrays.length];
        mImageLoader.DisplayImage(url,imageView,false);

        return convertView;
    }
}
