/*
 * Backs a list of circle topics. updateList appends fetched topics to dataList and refreshes the
 * list. getView binds one topic per row: author, title, text, source, relative time, last reply,
 * avatar, resolved state and up to two rows of image thumbnails. Avatars and thumbnails go through
 * one ImageLoader shared by all rows, and thumbnail sizes come from the screen metrics read once
 * in the constructor. When the user's role in DataCenter is "1", the unresolved icon becomes a
 * button that asks for confirmation, sends updateTopic to the server and, on success, marks the
 * topic locally and redraws the list.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.utils.syncloadbmp.ImageLoader;
import com.calneno.huatuoyouyue.vo.CircleTopicVO;

import java.util.ArrayList;

/**
 * 圈子话题列表
 */
public class CircleTopicListAdapter extends BaseAdapter {

    /**
     * Public so callers can read it; it starts empty, and in this class it is only appended to, by
     * updateList.
     */
    public ArrayList<CircleTopicVO> dataList;

    private Context mContext;
    private ImageLoader mImageLoader;

    /**
     * Screen size and density, read once; getView uses them to turn dp sizes for thumbnails and
     * margins into pixels.
     */
    private DisplayMetrics metrics;

    public CircleTopicListAdapter(Context context){
        dataList = new ArrayList<>();
        this.mContext = context;
        mImageLoader = new ImageLoader(mContext);

        metrics = CommonUtil.getDisplayMetricsByContext(context);
    }

    @Override
    public int getCount() {
        return dataList!=null?dataList.size():0;
    }

    /**
     * Returns the position, not the topic; use getTopicInfo to get the CircleTopicVO.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside dataList.
     */
    public CircleTopicVO getTopicInfo(int position){
        return dataList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are inflated once and then recycled, so every view in the row has to be reset
        // below. Inflating with a null parent means the layout's root size attributes are not
        // applied.
        if (convertView == null){
            LayoutInflater inflate = LayoutInflater.from(mContext);
            convertView = inflate.inflate(R.layout.listitem_topicinfo,null);
        }
        // A position past the end of the list returns the view unbound, as inflated or recycled,
        // rather than throwing.
        if(dataList!=null&&dataList.size()>position)
        {
            final CircleTopicVO vo = dataList.get(position);
            TextView authorView = (TextView)convertView.findViewById(R.id.topicItemAuthorName);
            authorView.setText(vo.nickName);
            TextView titleView = (TextView)convertView.findViewById(R.id.topicItemTitle);
            titleView.setText(vo.title);

            TextView descView = (TextView)convertView.findViewById(R.id.topicItemContent);
            descView.setText(vo.desc);

            TextView fromView = (TextView)convertView.findViewById(R.id.topicItemFrom);
            fromView.setText("来自 " + vo.from);

            TextView createTimeView = (TextView)convertView.findViewById(R.id.topicItemCreateTime);
            // The raw time is turned into a relative description by CommonUtil.
            createTimeView.setText(CommonUtil.getTimePastDescribe2(vo.time));

            TextView replayView = (TextView)convertView.findViewById(R.id.topicItemLastreplay);
            // The reply line shows only when the last comment has a non-empty nickname, for
            // example "name 回复: content". Otherwise it is set to GONE so it takes no space in a
            // recycled row.
            if (vo.lastComment != null && vo.lastComment.nickName.length() > 0){
                replayView.setVisibility(View.VISIBLE);
                replayView.setText(vo.lastComment.nickName + " 回复: " + vo.lastComment.content);
            }
            else {
                replayView.setVisibility(View.GONE);
            }
            //头像
            ImageView headImgView = (ImageView)convertView.findViewById(R.id.topicItemHeadImg);

            // An empty logo URL falls back to the bundled default head icon, decoded again on each
            // bind; authorLogo itself must be non-null.
            if (vo.authorLogo.length() > 0){
                mImageLoader.DisplayImage(vo.authorLogo,headImgView,false);
            }
            else
            {
                Bitmap bitmap = BitmapFactory.decodeResource(convertView.getResources(),R.drawable.login_head_icon);
                headImgView.setImageBitmap(bitmap);
            }

            //已解决图标
            ImageView resolvedIcon = (ImageView)convertView.findViewById(R.id.topicItemResolvedIcon);
            // The resolved and unresolved icons are always given opposite visibility, so exactly
            // one of them shows.
            resolvedIcon.setVisibility(vo.isResolved()?View.VISIBLE:View.GONE);

            //未解决图标可点击
            final ImageView unResolvedIcon = (ImageView)convertView.findViewById(R.id.topicItemUnResolvedIcon);
            unResolvedIcon.setVisibility(vo.isResolved()?View.GONE:View.VISIBLE);
            // Only role "1" gets the edit icon and the click handler; clicking lets that user
            // close the topic through the server.
            if (DataCenter.getInstance().role.equals("1")){
                unResolvedIcon.setImageResource(R.drawable.icon_edittodone);
                final View finalConvertView = convertView;
                unResolvedIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirmation dialog with "否" as the cancel button and a single other
                        // button, "是".
                        new AlertView("是否结束话题","","否",new String[]{"是"},null,v.getContext(), AlertView.Style.Alert, new OnItemClickListener(){
                            @Override
                            public void onItemClick(Object o,int position){

                                // Position 0 is the first entry of the other-buttons array, "是";
                                // any other position does nothing.
                                if(position==0){
                                    BaseAsyncResponseHandler defResponseHandler = new BaseAsyncResponseHandler(){
                                        @Override
                                        public void onSuccess(String response) {
                                            super.onSuccess(response);
                                            // Local state changes only after the server reports
                                            // success. Setting state to "1" and notifying makes
                                            // the list rebind this row from the updated vo.
                                            if(isSuccess()){
                                                //更新列表

                                                vo.state = "1";
                                                CircleTopicListAdapter.this.notifyDataSetChanged();
                                                Log.d("更新帖子状态",response);
                                            }
                                        }
                                    };
                                    // The handler is configured before the request goes out; its
                                    // context comes from the row view captured as
                                    // finalConvertView.
                                    defResponseHandler.defaultShowAlert = false;
                                    defResponseHandler.waitingCancelable = true;
                                    defResponseHandler.mContext = finalConvertView.getContext();
                                    ServerProxy.getInstance().updateTopic(vo.topicid,defResponseHandler);
                                }
                            }
                        }).show();


                    }
                });

            }

             //缩略图
             LinearLayout thumbsContainer1 = (LinearLayout)convertView.findViewById(R.id.topicItemThumbsContainer1);
             LinearLayout thumbsContainer2 = (LinearLayout)convertView.findViewById(R.id.topicItemThumbsContainer2);
             // Thumbnails are laid out in up to two rows: the first holds numColumns images and
             // the second holds the rest.
             if (vo.thumbList != null && vo.thumbList.size() > 0) {

                int count = vo.thumbList.size();
                // For example, 5 thumbs give 3 columns, so row one shows 3 and row two shows 2. 4
                // thumbs give 2 and 2. 2 thumbs give 2 and row two is hidden.
                int numColumns = getGridNumColumns(count);


                thumbsContainer1.setVisibility(View.VISIBLE);
                if (count <= numColumns)
                    thumbsContainer2.setVisibility(View.GONE);
                else
                    thumbsContainer2.setVisibility(View.VISIBLE);

                // The width is always divided by at least 3, so one or two thumbs keep the size
                // they would have in a three-column row instead of growing.
                int nShowColumns = numColumns >= 3 ? numColumns : 3;

                // density 2.75 gives 2.75 * 65 = 178; at 1080 px wide that gives
                // (1080 - 178) / 3 = 300 px per thumb.
                int thumbWidth = (metrics.widthPixels - (int)(metrics.density * 65)) / nShowColumns;
                ImageView iView = null;
                // One params object is shared by every thumb in both rows, with a 10 dp left
                // margin.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbWidth, thumbWidth);
                params.leftMargin = (int)(metrics.density * 10);
                int i = 0;
                // Existing children are reused and their background cleared; a new ImageView is
                // added only when the row has fewer children than needed.
                for (i = 0; i< numColumns; i++) {
                    if (thumbsContainer1.getChildCount() > i){
                        iView = (ImageView) thumbsContainer1.getChildAt(i);
                        iView.setBackgroundResource(0);
                    } else {
                        iView = new ImageView(mContext);
                        thumbsContainer1.addView(iView);
                    }
                    iView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iView.setVisibility(View.VISIBLE);

                    iView.setLayoutParams(params);
                    mImageLoader.DisplayImage(vo.thumbList.get(i), iView, false);
                }
                // i continues from numColumns, so children left over from an earlier topic with
                // more thumbs are hidden rather than removed.
                int numChild = thumbsContainer1.getChildCount();
                for (; i < numChild; i++) {
                    iView = (ImageView) thumbsContainer1.getChildAt(i);
                    iView.setVisibility(View.GONE);
                }

                // The second row takes thumbList entries from index numColumns on; when count is
                // at most numColumns the loop does not run.
                for (i = 0; i < count - numColumns; i++) {
                      if (thumbsContainer2.getChildCount() > i){
                        iView = (ImageView) thumbsContainer2.getChildAt(i);
                        iView.setBackgroundResource(0);
                     } else {
                        iView = new ImageView(mContext);
                        thumbsContainer2.addView(iView);
                     }
                    iView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iView.setVisibility(View.VISIBLE);

                    iView.setLayoutParams(params);
                    mImageLoader.DisplayImage(vo.thumbList.get(i + numColumns), iView, false);
                }
                // i now equals the number of second-row thumbs shown (or 0), and every later child
                // is hidden.
                numChild = thumbsContainer2.getChildCount();
                for (; i < numChild; i++) {
                   iView = (ImageView) thumbsContainer2.getChildAt(i);
                   iView.setVisibility(View.GONE);
                }
            } else {

                // With no thumbnails both rows are hidden, so a recycled row drops the previous
                // topic's images.
                thumbsContainer1.setVisibility(View.GONE);
                thumbsContainer2.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Frees the bitmap behind an ImageView's BitmapDrawable unless it is already recycled. The
     * view must not draw that bitmap afterwards; drawables of other types are left alone.
     */
    public void releaseImageViewResouce(ImageView imageView)  {
        if (imageView == null) return;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Appends rather than replaces, so each new page adds to the existing topics; the log records
     * the new total.
     */
    public void updateList(ArrayList<CircleTopicVO> arrayList){
        this.dataList.addAll(arrayList);
        this.notifyDataSetChanged();

        Log.d("更新适配器",this.dataList.size()+"");
    }

    /**
     * Maps the thumb count to first-row columns: more than 6 gives 4, 5 or 6 give 3, 4 gives 2,
     * and 1 to 3 give the count itself, so up to 3 thumbs fit in one row.
     */
    private int getGridNumColumns(int count){
        int numColumns = 0;
        if (count > 6) {
            numColumns = 4;
        } else if (count > 4) {
            numColumns = 3;
        } else if (count > 3) {
            numColumns = 2;
        } else {
            numColumns = count;
        }
        return numColumns;
    }

}
