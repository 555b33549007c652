/*
 * Lets the user rate a finished visit by picking comment tags and sending them with a star score.
 * onCreate builds a three-column tag grid and reads "did" and "oid" from the extras, finishing at
 * once if there are none. getPraiseList then fetches the tags and fills the adapter. Tapping a tag
 * flips its selected flag. The title-bar button joins the selected descriptions with commas and
 * passes them, the whole-star rating and did to submitComment, which also sends oid and closes the
 * screen once the server reports success.
 */
package com.calneno.huatuoyouyue.main;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.coorchice.library.SuperTextView;
import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.utils.SpaceBothItemDecoration;
import com.calneno.huatuoyouyue.vo.CommentVO;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class WritePraiseActivity extends AppBaseActivity {

    /**
     * Set only from the launch extras. did picks the tag list to load and is sent with the
     * comment; oid goes only into the submit request.
     */
    private String did;
    private  String oid;
    private RecyclerView myRecycleview;
    private QuickAdapter mAdapter;
    private Button opBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(7, R.layout.activity_writepraise, R.layout.titlebar_child_rightbtn, "写评价");
        mContext = this;

        myRecycleview = (RecyclerView)findViewById(R.id.myRecycleview);
        GridLayoutManager layoutManager=new GridLayoutManager(this, 3);
        myRecycleview.setLayoutManager(layoutManager);
        mAdapter = new QuickAdapter();
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        myRecycleview.setAdapter(mAdapter);
        myRecycleview.addItemDecoration(new SpaceBothItemDecoration(DensityUtil.dp2px(3)));

        // Selection is stored on the CommentVO items themselves, so the send handler reads it back
        // from the adapter data. notifyDataSetChanged makes convert recolour the tapped cell.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if(mAdapter.getData().get(position).isSelected()){
                    mAdapter.getData().get(position).setSelected(false);
                }else{
                    mAdapter.getData().get(position).setSelected(true);
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        opBtn = (Button) mWindow.findViewById(R.id.titleBarOpBtn);
        opBtn.setText("发送");
        opBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RatingBar mBar = (RatingBar) findViewById(R.id.praiseRatebar);
                // The cast drops any half star, so a 3.5 rating is sent as "3".
                int mScore = (int) mBar.getRating();
                List<CommentVO> mList = new ArrayList<CommentVO>();
                for(int i=0;i<mAdapter.getData().size();i++){
                    if(mAdapter.getData().get(i).isSelected()){
                        mList.add(mAdapter.getData().get(i));
                    }
                }
                // Descriptions are joined with a comma between them and none at the end, so tags
                // "A" and "B" become "A,B". With nothing selected the string stays empty and the
                // toast below stops the send.
                String mContent = "";
                for(int i=0 ;i<mList.size();i++){
                    if(i == mList.size()-1){
                        mContent += mList.get(i).getDesc();
                    }else {
                        mContent += mList.get(i).getDesc()+",";
                    }
                }
                if(mContent.length() == 0){
                    CommonUtil.showToask(mContext,"请输入评价内容再提交");
                    return;
                }
                submitComment(String.valueOf(did),String.valueOf(mScore),mContent);
            }
        });

        Bundle bundle = this.getIntent().getExtras();
        // Without extras there is no did to load tags for, so the screen closes instead.
        if(bundle != null) {
            did = bundle.getString("did");
            oid = bundle.getString("oid");
            getPraiseList(did);
            // This button is hidden. Its listener sends the free text typed in writePraiseEditTxt
            // instead of the selected tags, with the same rating and did.
            Button sendBtn = (Button) findViewById(R.id.sendPraiseBtn);
            sendBtn.setVisibility(View.INVISIBLE);
            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView contentTxt = (TextView) findViewById(R.id.writePraiseEditTxt);
                    String content = contentTxt.getText().toString();
                    if (content.length() < 1) {
                        CommonUtil.showToask(mContext, "请输入评价内容再提交");
                        return;
                    }
                    RatingBar mBar = (RatingBar) findViewById(R.id.praiseRatebar);
                    int mScore = (int) mBar.getRating();
                    submitComment(String.valueOf(did), String.valueOf(mScore), content);

                }
            });
        }else{
            finish();
        }
    }
    
    /**
     * The did parameter shadows the field, while oid is read from the field. On a successful reply
     * the toast shows and the activity finishes; an exception thrown there is swallowed.
     */
    void submitComment(String did,String score,String content){
        Log.d("评价提交------",content);
        BaseAsyncResponseHandler responseHandler = new BaseAsyncResponseHandler(){
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if(super.isSuccess()){
                    try{
                        CommonUtil.showToask(mContext,"评价成功");
                        WritePraiseActivity.this.finish();
                    }catch(java.lang.Exception ex){

                    }
                }
            }

        };
        responseHandler.mContext = this.mContext;
        ServerProxy.getInstance().submitComment(did,score,content,oid,responseHandler);
    }
    
    /**
     * Expects a body shaped like {"data":{"commentList":[...]}}. fastjson maps each entry to a
     * CommentVO, and the whole list replaces the adapter's data. A missing key throws inside the
     * try and is ignored, leaving the grid unchanged.
     */
    private void getPraiseList(String did){
        BaseAsyncResponseHandler responseHandler = new BaseAsyncResponseHandler(){
            private JSONArray commentList;

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if(super.isSuccess()){
                    try{
                        Log.d("评价列表------",content);
                        JSONObject mJsonObject = JSONObject.parseObject(content);
                        JSONObject mData = mJsonObject.getJSONObject("data");
                        commentList = mData.getJSONArray("commentList");
                        List<CommentVO> mList = new ArrayList<CommentVO>();
                        for(int i= 0; i<commentList.size(); i++){
                            CommentVO comment = (CommentVO) JSONObject.toJavaObject(commentList.getJSONObject(i), CommentVO.class);
                            mList.add(comment);
                        }
                        mAdapter.replaceData(mList);
                    }catch(java.lang.Exception ex){
                        
                    }
                }
            }

        };
        responseHandler.mContext = this.mContext;
        ServerProxy.getInstance().getPraiseList(did,responseHandler);
    }
    
    /**
     * Binds each CommentVO into item_comment: its description becomes the text, which is drawn
     * with orange text and border when selected and black otherwise.
     */
    public static class QuickAdapter extends BaseQuickAdapter<CommentVO, BaseViewHolder>{

        public QuickAdapter() {
            super(R.layout.item_comment);
        }

        @Override
        protected void convert(BaseViewHolder helper, CommentVO item) {
            helper.setText(R.id.commentTitle,item.getDesc());
            SuperTextView title = (SuperTextView) helper.getView(R.id.commentTitle);
            if(item.isSelected()){
                helper.setTextColor(R.id.commentTitle, mContext.getResources().getColor(R.color.orange));
                title.setStrokeColor(mContext.getResources().getColor(R.color.orange));
            }else{
                helper.setTextColor(R.id.commentTitle, mContext.getResources().getColor(R.color.black));
                title.setStrokeColor(mContext.getResources().getColor(R.color.black));
            }
        }
    }

}
