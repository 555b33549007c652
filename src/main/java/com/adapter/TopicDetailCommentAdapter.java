/*
 * Binds topic comments to list rows. Each row shows the author, the text, a relative time, up to
 * two rows of thumbnails and an action icon that either deletes the comment or marks it as the
 * best answer. Touch listeners are built per row from datalist. On ACTION_UP they open a dialog,
 * or hand the comment's thumbnail list to the owning TopicDetailActivity for viewing. Deletion and
 * best-answer requests go through ServerProxy, and a successful response calls back into the
 * activity (getFirstComment or UpdateTopicDetail) so it can refresh.
 */
package com.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmenix.AlertDialogUtil;
import com.main.TopicDetailActivity;
import com.model.DataCenter;
import com.net.BaseAsyncResponseHandler;
import com.net.ServerProxy;
import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;
import com.utils.syncloadbmp.ImageLoader;
import com.vo.TopicCommentVO;

import java.util.ArrayList;

public class TopicDetailCommentAdapter extends BaseAdapter {
    /**
     * Filled from outside. A null list gives a count of zero, so getView, which indexes it
     * directly by position, is only reached once it is set.
     */
    public ArrayList<TopicCommentVO> datalist;

    private Context mContext;

    TopicDetailActivity activity;

    /**
     * Read once at construction and used to turn dp sizes into pixels for the thumbnails.
     */
    private DisplayMetrics metrics;
    private ImageLoader mImageLoader;

    public TopicDetailCommentAdapter(Context context, TopicDetailActivity act) {
        super();
        mContext = context;
        activity = act;
        metrics = CommonUtil.getDisplayMetricsByContext(mContext);
        mImageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return datalist != null ? datalist.size() : 0;
    }

    @Override
    public TopicCommentVO getItem(int position) {
        return (position > 0) ? datalist.get(position - 1) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Rows are recycled, so the steps below set visibility and content on every call
            // instead of relying on the inflated layout.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_topicdetail_comment, null);
        }

        TopicCommentVO vo = datalist.get(position);

        // 作者昵称
        TextView txt = (TextView) convertView.findViewById(R.id.topicCommentAuthorName);
        txt.setText(vo.nickName);

        // 评论内容
        TextView txt1 = (TextView) convertView.findViewById(R.id.topicCommentContent);
        txt1.setText(vo.content);

        // 时间
        TextView txt2 = (TextView) convertView.findViewById(R.id.topicCommentCreateTime);
        txt2.setText(CommonUtil.getTimePastDescribe2(vo.time));

        // 删除按钮
        Boolean isDelete = true;
        // The icon is a delete button when the comment's nickname equals the current user's name,
        // a best-answer button when the user may choose one, and hidden otherwise. isDelete
        // records which case applies so the touch listener opens the matching dialog.
        ImageView img = (ImageView) convertView.findViewById(R.id.deleteTopicCommentBtn);
        img.setVisibility(View.VISIBLE);
        if (vo.nickName.equals(DataCenter.getInstance().myName)) {
            img.setBackgroundResource(R.drawable.delete_icon);
        } else {
            if (DataCenter.getInstance().canChooseBestAnswer) {
                isDelete = false;
                img.setBackgroundResource(R.drawable.choose_best_answer);
            } else {
                img.setVisibility(View.GONE);
            }
        }

        // 评论中的图片
        LinearLayout con1 = (LinearLayout) convertView.findViewById(R.id.topicCommentItemThumbsContainer1);
        LinearLayout con2 = (LinearLayout) convertView.findViewById(R.id.topicCommentItemThumbsContainer2);

        if (vo.thumbList != null && vo.thumbList.size() > 0) {
            int thumbLength = vo.thumbList.size();
            // columns is the length of the first row, and the rest go to the second row. For
            // example, 5 thumbnails give 3 columns, so row one holds 3 and row two holds 2.
            int columns = getGridNumColumns(thumbLength);
            con1.setVisibility(View.VISIBLE);
            con2.setVisibility((thumbLength > columns) ? View.VISIBLE : View.GONE);

            // Sizes are given in dp and scaled by the screen density.
            int thumbWidth = (int) (60 * metrics.density);
            int thumbHeight = thumbWidth;
            // One params object is shared by every thumbnail in both rows, so all of them get the
            // same size and left margin.
            LinearLayout.LayoutParams thumbParams = new LinearLayout.LayoutParams(thumbWidth, thumbHeight);
            thumbParams.leftMargin = (int) (10 * metrics.density);

            int i = 0;
            for (; i < columns; i++) {
                ImageView thumbImg;
                // Children left from a recycled row are reused and their background is cleared.
                // New image views are added only when the row has too few.
                if (con1.getChildCount() > i) {
                    thumbImg = (ImageView) con1.getChildAt(i);
                    thumbImg.setBackgroundResource(0);
                } else {
                    thumbImg = new ImageView(mContext);
                    con1.addView(thumbImg);
                }
                thumbImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                thumbImg.setVisibility(View.VISIBLE);
                thumbImg.setLayoutParams(thumbParams);
                mImageLoader.DisplayImage(vo.thumbList.get(i), thumbImg, false);
            }
            // Surplus children stay attached but hidden, so a later row with more thumbnails can
            // reuse them.
            int childCnt = con1.getChildCount();
            for (; i < childCnt; i++) {
                ImageView thumbImg = (ImageView) con1.getChildAt(i);
                thumbImg.setVisibility(View.GONE);
            }
            // The second row takes thumbnails from index columns onward, so its child i shows
            // thumbList entry i + columns.
            for (i = 0; i < thumbLength - columns; i++) {
                ImageView thumbImg;
                if (con2.getChildCount() > i) {
                    thumbImg = (ImageView) con2.getChildAt(i);
                    thumbImg.setBackgroundResource(0);
                } else {
                    thumbImg = new ImageView(mContext);
                    con2.addView(thumbImg);
                }
                thumbImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                thumbImg.setVisibility(View.VISIBLE);
                thumbImg.setLayoutParams(thumbParams);
                thumbImg.setId(i);
                mImageLoader.DisplayImage(vo.thumbList.get(i + columns), thumbImg, false);
            }
            childCnt = con2.getChildCount();
            for (; i < childCnt; i++) {
                ImageView thumbImg = (ImageView) con2.getChildAt(i);
                thumbImg.setVisibility(View.GONE);
            }

            // The listener sits on the whole containers, so a touch anywhere in either row opens
            // the viewer at image index 0 with the comment's full thumbnail list.
            imageListener imgListener = new imageListener(0, position);
            con1.setOnTouchListener(imgListener);
            con2.setOnTouchListener(imgListener);
        } else {
            con1.setVisibility(View.GONE);
            con2.setVisibility(View.GONE);
        }

        /** 删除评论或选为最佳答案 */
        buttonListener listener = new buttonListener(position, isDelete);
        // The listener is attached in every case. When the icon is GONE it receives no touches.
        img.setOnTouchListener(listener);

        return convertView;
    }

    /**
     * Sends a delete request for the comment id. On a successful response the activity is given
     * the same id so it can reload its comments. The handler's fields are set before the request
     * is issued.
     */
    private void deleteComment(final String cid) {
        BaseAsyncResponseHandler onDeleteComment = new BaseAsyncResponseHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (isSuccess()) {
                    activity.getFirstComment(cid);
                }
            }
        };
        onDeleteComment.defaultShowAlert = false;
        onDeleteComment.waitingCancelable = true;
        onDeleteComment.mContext = mContext;
        ServerProxy.getInstance().deleteComment(cid, onDeleteComment);
    }

    /**
     * Asks the server to mark comment cid as the best answer of topic tid; the proxy call takes
     * them in the order tid, cid. On success the activity reloads the topic detail if it is
     * present.
     */
    private void bestAnswer(String cid, String tid) {
        BaseAsyncResponseHandler onBestAnswer = new BaseAsyncResponseHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (isSuccess()) {
                    if (activity != null)
                        activity.UpdateTopicDetail();
                }
            }
        };
        onBestAnswer.defaultShowAlert = false;
        onBestAnswer.waitingCancelable = true;
        onBestAnswer.mContext = mContext;
        ServerProxy.getInstance().submitBestCommnent(tid, cid, onBestAnswer);
    }
    
    /** 根据图片个数获取图片显示列数 */
    private int getGridNumColumns(int cnt) {
        // Up to 3 thumbnails stay on one row, 4 gives 2 columns, 5 or 6 give 3, and anything above
        // 6 gives 4. For example, 9 thumbnails put 4 in row one and 5 in row two.
        int result;
        if (cnt > 6) {
            result = 4;
        } else if (cnt > 4) {
            result = 3;
        } else if (cnt > 3) {
            result = 2;
        } else {
            result = cnt;
        }
        return result;
    }

    /** 删除评论或选为最佳答案 **/
    class buttonListener implements View.OnTouchListener {
        /**
         * The comment is captured when the listener is built, so the dialog acts on the comment
         * that the row showed at that time.
         */
        private TopicCommentVO vo;
        Boolean isDelete = false;

        buttonListener(int pos, Boolean isDelete) {
            vo = datalist.get(pos);
            this.isDelete = isDelete;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_UP opens a dialog. Returning true for every action consumes the whole
            // gesture on the icon.
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (isDelete) {
                        // Deletion asks for confirmation first. The negative button only closes
                        // the dialog.
                        new AlertDialog.Builder(mContext).setTitle("确认删除评论？").setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                	deleteComment(vo.commentId);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    } else {
                        // The best-answer dialog comes back from AlertDialogUtil already built.
                        // Its OK view is looked up inside it, and tapping it both submits the
                        // choice and dismisses the dialog.
                        final AlertDialog dialog = AlertDialogUtil.showBestAnswer(mContext);
                        TextView ok = (TextView)dialog.findViewById(R.id.bestAnswerOkBtn);
                        ok.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								bestAnswer(vo.commentId, vo.topicId);
								dialog.dismiss();
							}
						});
                    }
                default:
                    break;
            }
            return true;
        }

    }

    /** 图片点击 */
    class imageListener implements View.OnTouchListener {
        /**
         * getView always passes 0 here.
         */
        int imgPos = 0;
        TopicCommentVO vo;

        imageListener(int pos, int commentPos) {
            imgPos = pos;
            vo = datalist.get(commentPos);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    activity.viewImage(imgPos, vo.thumbList);
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
