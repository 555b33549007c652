/*
 * Shows a list of QuestionVO messages as a conversation. Messages whose author id matches
 * DataCenter's user id use the self bubble and head icon, and all others use the system bubble and
 * its icon. A message with a picture URL shows the loaded image in place of the text bubble.
 * Because rows are recycled, getView sets the visibility of each variant on every call, so the
 * result depends only on who wrote the message and whether it has a picture.
 */
package com.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.DataCenter;
import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;
import com.utils.syncloadbmp.ImageLoader;
import com.vo.QuestionVO;

import java.util.ArrayList;

public class ZiXunAdapter extends BaseAdapter {
    /**
     * Set from outside. getCount and getItem treat null as an empty list.
     */
    public ArrayList<QuestionVO> dataList;

    private Context mContext;
    private ImageLoader mImageLoader;
    private DisplayMetrics metrics;

    public ZiXunAdapter(Context context) {
        super();
        mContext = context;
        mImageLoader = new ImageLoader(context);
        metrics = CommonUtil.getDisplayMetricsByContext(mContext);
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public QuestionVO getItem(int position) {
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_zixun, null);
        }
        
        String userId = DataCenter.getInstance().userId;
        QuestionVO vo = getItem(position);
        // Decides which side of the conversation the message is drawn on.
        Boolean isMe = userId.equals(vo.author.userId);

        TextView zixunContent = (TextView) convertView.findViewById(R.id.zixunContent);
        zixunContent.setText(vo.content);
        // The text goes into both bubbles. Only one of them stays visible after the branches
        // below.
        TextView zixunContent1 = (TextView) convertView.findViewById(R.id.zixunContentTxt);
        zixunContent1.setText(vo.content);

        ImageView myImg = (ImageView) convertView.findViewById(R.id.zixunHeadIcon);
        ImageView sysImg = (ImageView) convertView.findViewById(R.id.zixunHeadIcon2);
        LinearLayout myContent = (LinearLayout) convertView.findViewById(R.id.zixunContentSelf);
        LinearLayout sysContent = (LinearLayout) convertView.findViewById(R.id.zixunContentSys);
        ImageView imgContent = (ImageView)convertView.findViewById(R.id.zixunImgview);

        // 显示图片
        if(vo.picUrl.length() > 0) {
        	imgContent.setVisibility(View.VISIBLE);
        	mImageLoader.DisplayImage(vo.picUrl, imgContent, false);
        	
        	myContent.setVisibility(View.GONE);
        	sysContent.setVisibility(View.GONE);
        } else {
        	imgContent.setVisibility(View.GONE);
        	
        	myContent.setVisibility(View.VISIBLE);
        	sysContent.setVisibility(View.VISIBLE);
        }
        
        // For the user's own message, the self bubble shows only when there is no picture. The
        // author's head icon goes into the self icon, and the other side's views are hidden.
        if (isMe) {
        	if (vo.picUrl.length() > 0) {
            	myContent.setVisibility(View.GONE);
            	imgContent.setVisibility(View.VISIBLE);
            } else {
            	myContent.setVisibility(View.VISIBLE);
                imgContent.setVisibility(View.GONE);
            }

            mImageLoader.DisplayImage(vo.author.headerUrl, myImg, false);
            myImg.setVisibility(View.VISIBLE);

            sysContent.setVisibility(View.GONE);
            sysImg.setVisibility(View.GONE);
        } else {
            mImageLoader.DisplayImage(vo.author.headerUrl, sysImg, false);

            // For other authors, the image view keeps the visibility set above, and the system
            // bubble shows only when there is no picture.
            sysContent.setVisibility(vo.picUrl.length() > 0 ? View.GONE : View.VISIBLE);
            sysImg.setVisibility(View.VISIBLE);

            myContent.setVisibility(View.GONE);
            myImg.setVisibility(View.GONE);
        }

        return convertView;
    }
    
}
