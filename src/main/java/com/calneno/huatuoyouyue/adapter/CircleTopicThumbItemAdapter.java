/*
 * Grid adapter that shows each URL in dataList as a square ImageView loaded through its own
 * ImageLoader. dataList is public and starts null, so the grid stays empty until a caller assigns
 * it. Cell size comes from the screen density read in the constructor.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.utils.syncloadbmp.ImageLoader;

import java.util.ArrayList;

public class CircleTopicThumbItemAdapter extends BaseAdapter {

    private Context mContext;
    private ImageLoader mImageLoader;
    /**
     * Image URLs, one per cell; null means zero cells.
     */
    public ArrayList<String> dataList;

    private DisplayMetrics metrics;

    public CircleTopicThumbItemAdapter(Context context){

        this.mContext = context;
        mImageLoader = new ImageLoader(mContext);

        metrics = CommonUtil.getDisplayMetricsByContext(mContext);
    }

    @Override
    public int getCount() {
        return dataList!=null?dataList.size():0;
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

        // New cells are fixed 80 dp squares; recycled cells keep that
        // size.
        if(convertView == null){
            ImageView iView = new ImageView(mContext);
            convertView = iView;
            iView.setLayoutParams(new AbsListView.LayoutParams((int)(metrics.density * 80),(int)(metrics.density * 80)));
        }

        ImageView iView = (ImageView)convertView;

        // Without a list, no image is requested and the cell is returned as it was.
        if (dataList != null)
            mImageLoader.DisplayImage(dataList.get(position),iView,false);

        return convertView;
    }
}
