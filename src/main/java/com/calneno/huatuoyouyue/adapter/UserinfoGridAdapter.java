/*
 * Builds a grid of user-function cells from DataCenter.userFuncList. Each cell is a third of the
 * screen width wide, with an icon looked up from the cell's string. The list reference is shared
 * with DataCenter, but the count is captured at construction. getItemStr gives callers the string
 * behind a cell.
 */
package com.calneno.huatuoyouyue.adapter;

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

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.utils.syncloadbmp.ImageLoader;

import java.util.ArrayList;

public class UserinfoGridAdapter extends BaseAdapter{
    private ArrayList<String> datalist;
    private ImageLoader mImageLoader;
    private Context mContext;
    private int mCount;
    private GridView gridView;

    public UserinfoGridAdapter(Context c, GridView gv){
        this.mContext = c;
        this.gridView = gv;
        // This is the list object DataCenter holds. Size changes made after construction are not
        // reflected in getCount.
        this.datalist = DataCenter.getInstance().userFuncList;
        this.mCount = datalist.size();
        this.mImageLoader = new ImageLoader(mContext);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object getItem(int position) {
        return mCount;
    }

    /**
     * Returns a cell's string, which is also the key used to look up its icon.
     */
    public String getItemStr(int position){
        return datalist.get(position);
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.griditem_userinfo, null);
        }
        // Sizes come from screen width, not grid width. For example, 1080px gives 360px cells.
        // Image height is 90 times the density, so 2.75 gives 247px.
        DisplayMetrics displayMetrics = CommonUtil.getDisplayMetricsByContext(mContext);
        AbsListView.LayoutParams layoutParams =
                new AbsListView.LayoutParams(displayMetrics.widthPixels/3, displayMetrics.widthPixels/3);
        LinearLayout.LayoutParams imgParams =
                new LinearLayout.LayoutParams(displayMetrics.widthPixels/3, (int) (90 * displayMetrics.density));

        ImageView img = (ImageView)convertView.findViewById(R.id.userinfoItemImg);
        img.setLayoutParams(imgParams);
        String str = datalist.get(position);
        // If no drawable is found, the view keeps the drawable it already had, which on a recycled
        // view is the previous cell's icon.
        Drawable drawable = CommonUtil.getDrawable(str, mContext);
        if (drawable!=null){
            img.setImageDrawable(drawable);
        }

        // At position 7, a non-empty activeIconUrl replaces the local icon with an image loaded
        // from that URL. activeIconUrl must not be null.
        if (position==7&&DataCenter.getInstance().activeIconUrl.length()>0){
            mImageLoader.DisplayImage2(DataCenter.getInstance().activeIconUrl, img,false);
        }
        convertView.setLayoutParams(layoutParams);

        return convertView;
    }
}
