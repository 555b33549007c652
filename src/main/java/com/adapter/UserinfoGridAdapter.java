/*
 * Supplies the cells of the user-info function grid. Each entry of DataCenter's userFuncList names
 * a drawable, which is shown in a square cell a third of the screen wide. The list and its size
 * are read once in the constructor, so getCount keeps that size even if the shared list changes
 * later. The eighth cell can instead show an icon fetched by the image loader when DataCenter
 * holds a non-empty active icon URL.
 */
package com.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.model.DataCenter;
import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;
import com.utils.syncloadbmp.ImageLoader;

import java.util.ArrayList;

public class UserinfoGridAdapter extends BaseAdapter {
    private ImageLoader mImageLoader;
    private Context mContext;
    private ArrayList<String> datalist;
    private int mCount;
    private GridView gridView;

    public UserinfoGridAdapter(Context context, GridView grid) {
        super();
        mContext = context;
        gridView = grid;
        datalist = DataCenter.getInstance().userFuncList;
        mCount = datalist.size();
        mImageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object getItem(int position) {
        return mCount;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    /**
     * Returns the name string stored for the cell at pos.
     */
    public String getItemStr(int pos) {
    	return datalist.get(pos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.griditem_userinfo, null);
        }

        DisplayMetrics m = CommonUtil.getDisplayMetricsByContext(mContext);
        
        // Three cells fill the screen width. For example, a screen 1080 px wide gives square cells
        // of 360 px.
        int itemsize = m.widthPixels / 3;

        AbsListView.LayoutParams item = new AbsListView.LayoutParams(itemsize, itemsize);
        // The image height scales with density, e.g. 1.5 gives 135 px.
        LinearLayout.LayoutParams img = new LinearLayout.LayoutParams(itemsize, (int) (90 * m.density));

        ImageView thumb = (ImageView) convertView.findViewById(R.id.userinfoItemImg);
        thumb.setLayoutParams(img);
        // The drawable is resolved from the entry's string. If none is found, a recycled view
        // keeps the image it showed before.
        Drawable drawable = CommonUtil.getDrawable(datalist.get(position), mContext);
        if (drawable != null) {
        	thumb.setImageDrawable(drawable);
        }

        // 第8项在有活动图标地址时加载网络图标
        if (position == 7 && DataCenter.getInstance().activeIconUrl.length() > 0) {
            mImageLoader.DisplayImage2(DataCenter.getInstance().activeIconUrl, thumb, false);
        }

        // The square size is set on the cell itself, replacing the size from the inflated layout.
        convertView.setLayoutParams(item);
        return convertView;
    }
    
}
