/*
 * Adapter for the list of circle categories: each row shows a category's name, description and
 * icon from dataList. getCateId and getCateName let a click handler turn a position into the
 * category's id or name. dataList is public and null until assigned, which gives an empty list.
 * Icons load through one ImageLoader held by the adapter, and row height comes from the density
 * read once in the constructor.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.utils.syncloadbmp.ImageLoader;
import com.calneno.huatuoyouyue.vo.CircleTypeVO;

import java.util.ArrayList;

/**
 * 圈的类别
 */
public class CircleTypeAdapter extends BaseAdapter {

    /**
     * Set by callers; getCount treats null as zero rows.
     */
    public ArrayList<CircleTypeVO> dataList;

    private Context mContext;
    private ImageLoader mImageLoader;
    private DisplayMetrics metrics;


    public CircleTypeAdapter(Context context){
        this.mContext = context;
        mImageLoader = new ImageLoader(context);
        metrics = CommonUtil.getDisplayMetricsByContext(context);
    }
    @Override
    public int getCount() {

        return dataList!=null?dataList.size():0;
    }

    /**
     * Returns the position; getCateId and getCateName give the row's data.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    /**
     * Expects a non-null dataList and a valid position, otherwise it throws.
     */
    public String getCateId(int pos){
        return dataList.get(pos).categoryId;
    }

    public String getCateName(int pos){ return dataList.get(pos).name;}

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null){
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflated with a null parent, so the row's size is set explicitly below as
            // AbsListView params.
            convertView = inflater.inflate(R.layout.listitem_circletype,null);
            // Row height is fixed at 90 dp and is set only on inflation;
            // recycled rows keep it.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int)(metrics.density * 90)));
        }

        // Rows are bound only when a list exists; otherwise a recycled row keeps its old text and
        // icon.
        if(dataList!=null)
        {
            CircleTypeVO vo = dataList.get(position);

            TextView nameView = (TextView)convertView.findViewById(R.id.circleTypeItemName);
            nameView.setText(vo.name);

            TextView descView = (TextView)convertView.findViewById(R.id.circleTypeItemDes);
            descView.setText(vo.desc);

            ImageView iconView = (ImageView)convertView.findViewById(R.id.circleTypeItemImg);
            mImageLoader.DisplayImage(vo.icon, iconView, false);
        }

        return convertView;
    }
}
