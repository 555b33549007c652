/*
 * Renders a consultation chat in which each row is one question message. A row shows either the
 * user's own bubble with one avatar, or another party's bubble with a second avatar, or a picture
 * when the message has one. dataList is a public field set by the owner, and getCount and getItem
 * treat null as empty. getView first sets visibility from whether there is a picture, then adjusts
 * it by whether the author is the logged-in user.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.utils.syncloadbmp.ImageLoader;
import com.calneno.huatuoyouyue.vo.QuestionVO;

import java.util.ArrayList;

public class ZiXunAdapter  extends  BaseAdapter{
    private Context mContext;
    private ImageLoader mImageLoader;
    private DisplayMetrics metrics;

    /**
     * The owner assigns this directly and should call notifyDataSetChanged after replacing it.
     */
    public  ArrayList<QuestionVO> dataList;

    public ZiXunAdapter(Context c) {
        this.mContext = c;
        mImageLoader = new ImageLoader(c);
        metrics = CommonUtil.getDisplayMetricsByContext(this.mContext);

    }

    @Override
    public int getCount() {
       return dataList==null?0:dataList.size();
    }

    @Override
    public QuestionVO getItem(int position) {
        return dataList==null?null:dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.listitem_zixun, null);
        }
        String  userId=DataCenter.getInstance().userId;
        QuestionVO item=getItem(position);
        // Authorship is decided by comparing DataCenter's userId with the author's id. userId,
        // author and picUrl must all be non-null.
        Boolean  isSelf= userId.equals(item.author.userId);

        // Both text views get the same content, so whichever bubble stays visible shows it.
        TextView  qusType= (TextView) convertView.findViewById(R.id.zixunContent);
        qusType.setText(item.content);

        TextView  zixunContentTxt= (TextView) convertView.findViewById(R.id.zixunContentTxt);
        zixunContentTxt.setText(item.content);

        ImageView zixunHeadIcon= (ImageView) convertView.findViewById(R.id.zixunHeadIcon);
        ImageView zixunHeadIcon2= (ImageView) convertView.findViewById(R.id.zixunHeadIcon2);

        LinearLayout zixunContentSelf= (LinearLayout) convertView.findViewById(R.id.zixunContentSelf);
        LinearLayout zixunContentSys= (LinearLayout) convertView.findViewById(R.id.zixunContentSys);

        ImageView zixunImgview= (ImageView) convertView.findViewById(R.id.zixunImgview);

        // In this first pass, a picture hides both bubbles and shows the image, and no picture
        // does the reverse. The branch below then decides which bubble and avatar remain.
        if (item.picUrl.length()>0){
            zixunImgview.setVisibility(View.VISIBLE);
            mImageLoader.DisplayImage(item.picUrl, zixunImgview, false);
            zixunContentSelf.setVisibility(View.GONE);
            zixunContentSys.setVisibility(View.GONE);
        } else {
            zixunImgview.setVisibility(View.GONE);
            zixunContentSelf.setVisibility(View.VISIBLE);
            zixunContentSys.setVisibility(View.VISIBLE);
        }


        // An own message shows zixunHeadIcon and hides the other side's bubble and avatar. An own
        // text message ends with the self bubble visible; an own picture message ends with only
        // the image and zixunHeadIcon visible.
        if (isSelf){
            if (item.picUrl.length()>0){
                zixunContentSelf.setVisibility(View.GONE);
                zixunImgview.setVisibility(View.VISIBLE);
            } else {
                zixunImgview.setVisibility(View.GONE);
                zixunContentSelf.setVisibility(View.VISIBLE);
            }
            mImageLoader.DisplayImage(item.author.headerUrl, zixunHeadIcon, false);
            zixunHeadIcon.setVisibility(View.VISIBLE);
            zixunContentSys.setVisibility(View.GONE);
            zixunHeadIcon2.setVisibility(View.GONE);
        }else {
            // Others' messages use zixunHeadIcon2 and the sys bubble, hidden next to a picture.
            mImageLoader.DisplayImage(item.author.headerUrl, zixunHeadIcon2, false);
            zixunContentSys.setVisibility(item.picUrl.length()>0 ? View.GONE : View.VISIBLE);
            zixunHeadIcon2.setVisibility(View.VISIBLE);
            zixunContentSelf.setVisibility(View.GONE);
            zixunHeadIcon.setVisibility(View.GONE);
        }
        return convertView;
    }
}
