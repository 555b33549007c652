/*
 * Shows the comments on a topic as list rows. Each row has the author, the text, the elapsed time,
 * up to two rows of image thumbnails, a nested list of hospital entries and one action button.
 * Comments are appended through updateList, which triggers a redraw. Touching the action button
 * opens a confirm dialog that either deletes the comment or marks it as the best answer, and each
 * request's success handler calls back into TopicDetailActivity to refresh. Touching a thumbnail
 * row asks the activity to open its image viewer.
 */
package com.calneno.huatuoyouyue.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.controls.AlertDialogUtil;
import com.calneno.huatuoyouyue.main.DoctorDetailInfoActiviy;
import com.calneno.huatuoyouyue.main.TopicDetailActivity;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.model.HospitalEntitys;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.utils.DividerLine;
import com.calneno.huatuoyouyue.utils.syncloadbmp.ImageLoader;
import com.calneno.huatuoyouyue.vo.TopicCommentVO;

import java.util.ArrayList;

public class TopicDetailCommentAdapter extends BaseAdapter {
    /**
     * This list is appended to by updateList; getView reads it by position with no offset.
     */
    public ArrayList<TopicCommentVO> datalist = new ArrayList<>();
    private Context mContext;
    private ImageLoader mImageLoader;
    private DisplayMetrics metrics;
    TopicDetailActivity activity;


    public TopicDetailCommentAdapter(Context c, TopicDetailActivity activity) {
        this.mContext = c;
        this.activity = activity;
        // Density is read once here and later used to size the thumbnails.
        metrics = CommonUtil.getDisplayMetricsByContext(this.mContext);
        mImageLoader = new ImageLoader(c);
    }

    /**
     * Binds HospitalEntitys to item_doctor_info4 rows: a circle-cropped image, with dname in
     * hosName and jtitle in address.
     */
    public static class QuickAdapter extends
           BaseQuickAdapter<HospitalEntitys, BaseViewHolder> {
        public QuickAdapter() {
            super(R.layout.item_doctor_info4);
        }

        @Override
        protected void convert(BaseViewHolder helper, HospitalEntitys item) {

            RequestOptions options = new RequestOptions();
            options.circleCrop();

            // The image URL is the ServerProxy base Url joined with the item's thumb path.
            Glide.with(mContext).load(ServerProxy.getInstance().Url+item.getThumb()).apply(options)
                    .into((ImageView) helper.getView(R.id.hospitalImage));
            helper.setText(R.id.hosName, item.getDname());
            helper.setText(R.id.address, item.getJtitle());

        }
    }

    @Override
    public int getCount() {
        return datalist!=null?datalist.size():0;
    }

    @Override
    public TopicCommentVO getItem(int position) {
        if (position>0) {
            return datalist.get(position-1);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.listitem_topicdetail_comment, null);
        }

        TopicCommentVO vo = datalist.get(position);


        RecyclerView recyclerView=(RecyclerView) convertView.findViewById(R.id.myRecycleview);
       // A new layout manager and a new QuickAdapter are set on every bind, so a recycled row's
       // nested list starts over instead of keeping the previous comment's entries.
       recyclerView. setLayoutManager(new LinearLayoutManager(mContext));
        // one divider per row: a recycled row keeps the one it has
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerLine(recyclerView.getContext(), DividerLine.LineDrawMode.VERTICAL));
        }
       QuickAdapter mAdapter=new QuickAdapter();
        // Tapping a nested entry opens the doctor detail screen and passes the entry's did under
        // the key "did".
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

               HospitalEntitys entitys =  (HospitalEntitys) mAdapter.getData().get(position);
                Intent intent1 = new Intent(activity, DoctorDetailInfoActiviy.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("did", entitys.getDid());
                intent1.putExtras(mBundle);
                activity.startActivity(intent1);
            }
        });

      mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        recyclerView.setAdapter(mAdapter);

        // Only a non-empty hospital list is loaded; otherwise the new adapter stays empty.
        // hospitalEntitys must not be null.
        if (vo.hospitalEntitys.size()>0){
            mAdapter.replaceData(vo.hospitalEntitys);
        }

        TextView authorName = (TextView) convertView.findViewById(R.id.topicCommentAuthorName);
        authorName.setText(vo.nickName);

        TextView commentContent = (TextView) convertView.findViewById(R.id.topicCommentContent);
        commentContent.setText(vo.content);

        TextView createTime = (TextView) convertView.findViewById(R.id.topicCommentCreateTime);
        createTime.setText(CommonUtil.getTimePastDescribe2(vo.time));

        ImageView deleteBtn = (ImageView) convertView.findViewById(R.id.deleteTopicCommentBtn);
        // Sets the button mode. The viewer's own comment gets the delete icon and delete mode.
        // Another person's comment gets the best-answer icon when DataCenter allows choosing one;
        // otherwise the button is hidden. isDelete starts true, so a hidden button still carries
        // delete mode.
        Boolean isDelete = true;
        deleteBtn.setVisibility(View.VISIBLE);
        // Ownership is decided by comparing nicknames with DataCenter.myName, so vo.nickName must
        // not be null.
        if(vo.nickName.equals(DataCenter.getInstance().myName)){
            deleteBtn.setBackgroundResource(R.drawable.delete_icon);
            isDelete = true;
        }else{
            if(DataCenter.getInstance().canChooseBestAnswer){
                deleteBtn.setBackgroundResource(R.drawable.choose_best_answer);
                isDelete = false;
            }else{
                deleteBtn.setVisibility(View.GONE);
            }
        }

        LinearLayout gridView1 = (LinearLayout) convertView.findViewById(R.id.topicCommentItemThumbsContainer1);
        LinearLayout gridView2 = (LinearLayout) convertView.findViewById(R.id.topicCommentItemThumbsContainer2);

        if (vo.thumbList != null && vo.thumbList.size() > 0) {
            int count = vo.thumbList.size();
            // Thumbnails beyond col spill into the second row. For example, 5 thumbnails give 3
            // columns, so the first row holds 3 and the second holds 2.
            int col = getGridNumColumns(count);

            gridView1.setVisibility(View.VISIBLE);
            gridView2.setVisibility(count > col ? View.VISIBLE : View.GONE);

            // Sizes are scaled by density, then truncated to int. A density of 1.5 gives 90px and 3.0
            // gives 180px. The same params object is shared by every thumbnail.
            int w = (int) (60 * metrics.density);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
            params.leftMargin = (int) (10 * metrics.density);
            int i = 0;
            for (i = 0; i < col; i++) {
                ImageView img = null;
                // Child views left from earlier binds are reused, and new ones are created only
                // when the row has too few. Extra children are hidden below, not removed.
                if (gridView1.getChildCount() > i) {
                    img = (ImageView) gridView1.getChildAt(i);
                    img.setBackgroundResource(0);
                } else {
                    img = new ImageView(mContext);
                    gridView1.addView(img);
                }
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                img.setVisibility(View.VISIBLE);
                img.setLayoutParams(params);
                mImageLoader.DisplayImage(vo.thumbList.get(i), img, false);
            }
            // Here i equals col, so every child past col is hidden. A row that once held 4 images
            // and now shows 2 hides children 2 and 3.
            int total = gridView1.getChildCount();
            for (; i < total; i++) {
                gridView1.getChildAt(i).setVisibility(View.GONE);
            }

            // The second row shows thumbnails col through count-1. i starts at 0, so child i holds
            // thumbList index i+col.
            for (i = 0; i < count - col; i++) {

                ImageView img = null;
                if (gridView2.getChildCount() > i) {
                    img = (ImageView) gridView2.getChildAt(i);
                    img.setBackgroundResource(0);
                } else {
                    img = new ImageView(mContext);
                    gridView2.addView(img);
                }
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                img.setVisibility(View.VISIBLE);
                img.setLayoutParams(params);
                // Each second-row child's id is set to its index within that row.
                img.setId(i);
                mImageLoader.DisplayImage(vo.thumbList.get(i + col), img, false);

            }
            total = gridView2.getChildCount();
            for (; i < total; i++) {
                gridView2.getChildAt(i).setVisibility(View.GONE);
            }


            // One listener serves both rows and always passes image index 0, so a touch anywhere
            // opens the viewer at the first image.
            imageListener listener = new imageListener(0, position);
            gridView1.setOnTouchListener(listener);
            gridView2.setOnTouchListener(listener);
           
        } else {
            gridView1.setVisibility(View.GONE);
            gridView2.setVisibility(View.GONE);
        }

        // The button listener is replaced on every bind so it carries this row's comment and mode.
        deleteBtn.setOnTouchListener(new buttonListener(position, isDelete));
        return convertView;
    }

    /**
     * 根据图片张数分两行显示
     */
    private int getGridNumColumns(int count) {
        // Gives the number of first-row columns for a thumbnail count. Counts 1 to 3 keep that
        // many, 4 gives 2, 5 or 6 give 3, and 7 or more give 4. With 9 images col is 4, so the
        // second row gets 5.
        int col = count;
        if (count > 6) {
            col = 4;
        } else {
            if (count > 4) {
                col = 3;
            } else {
                if (count > 3) {
                    col = 2;
                }
            }
        }
        return col;
    }

    /**
     * Holds the comment resolved at bind time and the mode. It acts only on ACTION_UP and returns
     * true to consume every event of the gesture.
     */
    class buttonListener implements View.OnTouchListener {
        Boolean isDelete = false;
        private TopicCommentVO vo;
        buttonListener(int position, Boolean isDelete) {
            vo = datalist.get(position);
            this.isDelete = isDelete;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                if(!isDelete){
                    // In best-answer mode, the OK view is looked up inside the dialog returned by
                    // showBestAnswer, which must contain bestAnswerOkBtn. OK submits the choice
                    // and then dismisses the dialog.
                    final AlertDialog dialog = AlertDialogUtil.showBestAnswer(mContext);
                    TextView okBtn = (TextView) dialog.findViewById(R.id.bestAnswerOkBtn);
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bestAnswer(vo.commentId, vo.topicId);
                            dialog.dismiss();
                        }
                    });

                }else{
                    // In delete mode, a confirm dialog sends the delete request from its positive
                    // button; the negative button only closes the dialog.
                    new AlertDialog.Builder(mContext).setTitle("确认删除评论？").setIcon(
                            android.R.drawable.ic_dialog_info).setPositiveButton("删除",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    deleteComment(vo.commentId);
                                }

                            }).setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            }).show();
                }
            }
            return true;
        }
    }

    /**
     * Sends a delete request for the comment. On a successful response, the activity's
     * getFirstComment is called with the deleted id. The handler shows a cancellable wait and no
     * default alert.
     */
    private void deleteComment(String cid){
        // The id is copied to a final local so the anonymous handler can capture it.
        final String contentId = cid;
        BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (isSuccess()) {
                    activity.getFirstComment(contentId);
                }
            }
        };
        handler.defaultShowAlert = false;
        handler.waitingCancelable = true;
        handler.mContext = mContext;
        ServerProxy.getInstance().deleteComment(cid, handler);
    }

    /**
     * Submits the comment as the topic's best answer. On success the activity reloads the topic
     * detail, but only if activity is not null.
     */
    private void bestAnswer(String commentId, String topicId){

        BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (isSuccess() && activity != null) {
                    activity.UpdateTopicDetail();
                }
            }
        };
        handler.defaultShowAlert = false;
        handler.waitingCancelable = true;
        handler.mContext = mContext;
        ServerProxy.getInstance().submitBestCommnent(topicId, commentId, handler);

    }

    /**
     * Handles touches on a thumbnail row. It holds a starting image index and the comment resolved
     * at construction, and on ACTION_UP passes both to the activity's viewer.
     */
    class imageListener implements View.OnTouchListener {
        int imgPos = 0;
        TopicCommentVO vo;

        imageListener(int pos, int position) {
            imgPos = pos;
            vo = datalist.get(position);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                activity.viewImage(imgPos, vo.thumbList);
            }
            return true;
        }
    }

    /**
     * Appends rather than replaces, so passing the same page twice shows its comments twice.
     * notifyDataSetChanged then re-runs getView for the visible rows.
     */
    public void updateList(ArrayList<TopicCommentVO> list) {
        datalist.addAll(list);
        notifyDataSetChanged();
    }
}
