/*
 * Supplies mCount rows of the listitem_appointment_time layout; each row is inflated once and
 * returned as is, with no data bound per position.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calneno.huatuoyouyue.R;

public class DoctorAppointmentTimeAdapter extends BaseAdapter {

    private Context mContext;
    private int mCount;
    private String[] urlArrays;

    public DoctorAppointmentTimeAdapter(int count,Context context,String[] urls){

        this.mCount = count;
        this.urlArrays = urls;
        this.mContext = context;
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
        // Recycled rows are returned unchanged, since nothing is set per position.
        if (convertView == null){
            LayoutInflater inflate = LayoutInflater.from(mContext);
            convertView = inflate.inflate(R.layout.listitem_appointment_time, null);
        }
        return convertView;
    }
}
