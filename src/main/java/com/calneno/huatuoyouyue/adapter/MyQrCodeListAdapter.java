/*
 * Lists health cards, each showing a name, a card number and a square QR image that ImageLoader
 * fetches from the card's twoCodeUrl. The list passed in is held by reference and read on every
 * bind. getView builds the loader on first use, then sizes and places the image from the screen's
 * display metrics before starting the load.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.controls.RoundCornerImageView;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.utils.syncloadbmp.ImageLoader;
import com.calneno.huatuoyouyue.vo.HealthCardVO;

import java.util.ArrayList;

public class MyQrCodeListAdapter extends BaseAdapter {
    private Context mContext;
    public ArrayList<HealthCardVO> msgList;
    private ImageLoader imageLoader;
    public MyQrCodeListAdapter(Context context, ArrayList<HealthCardVO> list) {
        mContext = context;
        msgList = list;
    }

    public int getCount() {
        return this.msgList.size();
    }

    public HealthCardVO getItem(int position) {
        return this.msgList.get(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = null;
        if (convertView == null) {
            inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.listitem_myqrcode, null);
        }
        TextView nameText=(TextView) convertView.findViewById(R.id.listitemMyCardName);
        HealthCardVO data = getItem(position);
        nameText.setText(data.uname);
        TextView numText = (TextView) convertView.findViewById(R.id.listitemMyCardNum);
        numText.setText(data.cardnum);
        // Built once on the first bind and then reused for every row.
        if(imageLoader == null){
        	imageLoader = new ImageLoader(mContext);
        }
        RoundCornerImageView imgView=(RoundCornerImageView) convertView.findViewById(R.id.listitemMyqrImg);
        DisplayMetrics dm = CommonUtil.getDisplayMetricsByContext(mContext);
        // The image is a square as wide as the screen less 60dp on each side. On a 1080px screen
        // at density 3 that is 1080-360=720. The left margin is (1080-180-720)>>1=90px, the top
        // margin 15px and the bottom margin 60px.
        int margin = 60;
        int imgsize = dm.widthPixels - (int)(dm.density*(margin*2));
        android.widget.LinearLayout.LayoutParams param = new android.widget.LinearLayout.LayoutParams(imgsize, imgsize);
        param.setMargins((dm.widthPixels-(int)(dm.density*margin)-imgsize)>>1, (int)(dm.density*5), 0, (int)(dm.density*20));
        imgView.setLayoutParams(param);
        imageLoader.DisplayImage(data.twoCodeUrl, imgView,false);
        return convertView;
    }
}
