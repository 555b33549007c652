/*
 * Feeds a ListView with one text row per string in the list it was given, in list order. The
 * adapter keeps a reference to the caller's list rather than a copy, so rows follow later changes
 * to it once notifyDataSetChanged runs.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;

import java.util.ArrayList;

/**
 * 就诊进度：one row per stage text, in the order given.
 */
public class OrderTrackingAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> list;

    public OrderTrackingAdapter(Context context, ArrayList<String> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id changes whenever rows are inserted or removed ahead
        // of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a fresh row is inflated; a recycled row keeps its layout and only gets new text
            // below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_ordertracking, null);
        }
        TextView txt = (TextView) convertView.findViewById(R.id.ordertrackingItemTxt);
        txt.setText(list.get(position));
        return convertView;
    }
}
