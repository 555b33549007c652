/*
 * Shows one discussion topic with its comments, loaded page by page. onCreate looks up the topic
 * in DataCenter using the "topicid" and "isMine" intent extras, builds the list with a header
 * view, and wires the owner's delete option. updateView fills the header from topicInfo and
 * bestComments. getTopicDetail fetches the best comment, and getComment appends each page of
 * comments to DataCenter's shared commentList, which the adapter displays. onResume reloads from
 * page 1, and scrolling to the bottom requests the next page while the server reports more pages.
 */
package com.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adapter.TopicDetailCommentAdapter;
import com.model.DataCenter;
import com.net.BaseAsyncResponseHandler;
import com.net.ServerProxy;
import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;
import com.utils.syncloadbmp.ImageLoader;
import com.vo.CircleTopicVO;
import com.vo.TopicCommentVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicDetailActivity extends AppBaseActivity{

	private ImageLoader mImageLoader;
	/**
	 * Last page number the server reported; it is set to 1 before a fresh load and then replaced
	 * by the response's "page" field.
	 */
	private int page = 0;
	/**
	 * Comes from the response's "total" field and is lowered locally when getFirstComment removes
	 * a comment; the header shows it in parentheses.
	 */
	private int totalComments = 0;
	private int totalPage = 0;
	
	private LinearLayout listHead;
	private DisplayMetrics metrics;
	private CircleTopicVO topicInfo;
	private TopicDetailCommentAdapter adapter;
	private ListView topicList;
	/**
	 * Stays null until getTopicDetail succeeds, and updateView hides the best-answer block while
	 * it is null.
	 */
	private TopicCommentVO bestComments;
	
	/**
	 * These three values are captured when the list reaches its bottom, restored after the next
	 * page rebinds the adapter, and reset to 0 by clearMyTopicData.
	 */
	private int lastSelection = 0;
	private int scrollX = 0;
	private int scrollY = 0;
	
	TopicCommentVO parentComment;
	
	ImageView setupBtn;
	RelativeLayout topicDetailOptView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext=this;
		Boolean isMine;
		String tid;
		// If there are no extras, topicInfo stays null and the activity shows a toast and closes.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle!=null){
			tid = bundle.getString("topicid");
			isMine = bundle.getBoolean("isMine");
			topicInfo = DataCenter.getInstance().getTopicInfo(tid,isMine);
		}

		if(topicInfo==null){
			CommonUtil.showToask(mContext, "话题数据获取失败，请重试");
			this.finish();
		}else{
			initView(7,R.layout.activity_topicdetail, R.layout.titlebar_child_righticon, "圈子");
			
			topicDetailOptView = (RelativeLayout)findViewById(R.id.topicDetailOptView);
			
			RelativeLayout createCommentBtn = (RelativeLayout)findViewById(R.id.createCommentBtn);
			createCommentBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, CreateCommentActivity.class);
			        Bundle bundle=new Bundle();
			        bundle.putString("topicid",topicInfo.topicid);
			        intent.putExtras(bundle);
			        startActivity(intent);
				}
				
			});
			
			Button btn = (Button)findViewById(R.id.deleteTopicDetailBtn);
			btn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					topicDetailOptView.setVisibility(View.GONE);
					deleteTopic();
				}
				
			});
			
			btn = (Button)findViewById(R.id.cancelTopicDetailBtn);
			btn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					topicDetailOptView.setVisibility(View.GONE);
				}
				
			});
			
			
			setupBtn=(ImageView)mWindow.findViewById(R.id.titleBarOpBtn);
			setupBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					topicDetailOptView.setVisibility(View.VISIBLE);
				}
				
			});
			// The options button appears only when the logged-in user's name equals the topic
			// author's nickName, which makes this a display-name comparison.
			if(DataCenter.getInstance().myName.equals(topicInfo.nickName))
				setupBtn.setVisibility(View.VISIBLE);
			else
				setupBtn.setVisibility(View.GONE);
			
			metrics = CommonUtil.getDisplayMetricsByContext(mContext);
			
			topicList = (ListView)findViewById(R.id.topicDetailList);
			
			
	         //对listview添加头文件
	        LayoutInflater inflater = LayoutInflater.from(mContext);
	        listHead = (LinearLayout) inflater.inflate(R.layout.listhead_topicdetail, null);
	        topicList.addHeaderView(listHead);
	        
	        adapter = new TopicDetailCommentAdapter(mContext,this);
	        topicList.setAdapter(adapter);
	        
	        
			// Paging trigger: when scrolling stops with the last row visible, the next page is
			// requested only while totalPage > page. getCount includes the header view, so it
			// compares correctly with the last position.
			topicList.setOnScrollListener(new AbsListView.OnScrollListener() {  
	            
				@Override  
				public void onScrollStateChanged(AbsListView view, int scrollState) {  
	                //scrollState的参数是滚动状态的常量，SCROLL_STATE_IDLE表示滚动停止，SCROLL_STATE_FLINGING是由于用户的操作而开始的，或惯性滚动引起的滚动  
	                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE  
	                        && view.getLastVisiblePosition() == view.getCount() - 1) {  
	                    // The scroll position is saved here because getComment calls setAdapter,
	                    // which returns the list to the top.
	                    lastSelection=view.getLastVisiblePosition();
	                    scrollX = topicList.getScrollX();
	                    scrollY = topicList.getScrollY();
	                    if(totalPage>page){
	                    	getComment(page+1);
	                    }
	                    
	                }  
	            }  
	            @Override  
	            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {  
	                
	            }  
	        });
	        
			// The loader must exist before updateView runs, since updateView uses it for avatars
			// and thumbnails.
			mImageLoader = new ImageLoader(mContext);
			
			// The header is drawn first without a best comment and redrawn once getTopicDetail
			// returns.
			updateView();
			getTopicDetail(topicInfo.topicid);
			
		}
		 
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// onResume runs after onCreate and again on each return to this screen, such as from
		// CreateCommentActivity. Reloading page 1 clears the list and fetches it again, so new
		// comments appear.
		page = 1;
		getComment(page);

	}
	
	@Override
	public void finish()
	{
		// DataCenter's resumeTag is set to 1 on every way out, including after deletion and when
		// the topic failed to load.
		DataCenter.getInstance().resumeTag = 1 ; 
		super.finish();
	}

	/**
	 * Re-fetches the topic detail, and with it the best comment, for callers outside this class.
	 */
	public void UpdateTopicDetail(){
		getTopicDetail(topicInfo.topicid);
		
	}
	
	
	/**
	 * Replaces bestComments with the response's data.bestComment and redraws the header. Parse
	 * exceptions are swallowed, so in that case the header is not redrawn.
	 */
	public void getTopicDetail(String topicId){
		BaseAsyncResponseHandler onGetTopicDetail = new BaseAsyncResponseHandler(){

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if(isSuccess()){
					JSONObject jObject;
					try {
						jObject = getJOject().getJSONObject("data");
						bestComments = new TopicCommentVO();
						bestComments.initWithJson(jObject.getJSONObject("bestComment"));
						
						updateView();

					} catch (Exception e) {
					}
				}
			}

		};
		onGetTopicDetail.defaultShowAlert=false;
		onGetTopicDetail.waitingCancelable=true;
		onGetTopicDetail.mContext=this;
		
		ServerProxy.getInstance().topicDetail(topicId, onGetTopicDetail);
	}
	/**
	 * Drops the reply target once a comment has been submitted.
	 */
	private void clear(){
		parentComment = null;
	}

	
	

	private void submitComment(String content){
		BaseAsyncResponseHandler onSubmitComment = new BaseAsyncResponseHandler(){

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				// On success, comments are reloaded from page 1 so the list includes the new
				// entry, and then the reply target is cleared.
				if(isSuccess()){
					try {
						page = 1;
						getComment(page);
						
						clear();
					} catch (Exception e) {
					}
				}
			}

		};
		onSubmitComment.defaultShowAlert=false;
		onSubmitComment.waitingCancelable=true;
		onSubmitComment.mContext=this;
		
	}
	
	/**
	 * Empties the comment list stored in DataCenter, which is the same list the adapter displays,
	 * and forgets the saved scroll position so page 1 starts from the top.
	 */
	private void clearMyTopicData(){
		DataCenter.getInstance().commentList.clear();
		adapter.notifyDataSetChanged();
		lastSelection = 0;
		scrollX = 0;
		scrollY = 0;
	}
	
	/**
	 * Removes the comment with this id from DataCenter, rebinds the adapter, and decrements the
	 * header count with a floor of 0. For example, a count of 0 becomes -1 and is then clamped
	 * back to 0.
	 */
	public void getFirstComment(String cid){
		DataCenter.getInstance().deleteCommentById(cid);
		
		adapter.datalist = DataCenter.getInstance().commentList;
		adapter.notifyDataSetChanged();
		
		totalComments--;
		totalComments = (totalComments>0)?totalComments:0;
		TextView txt = (TextView) listHead.findViewById(R.id.topicDetailCommentCntTxt);
		txt.setText("("+String.valueOf(totalComments)+")");
		
		
		
	}
	
	/**
	 * Page 1 clears the list first. Any other page appends to the existing list, so pages build up
	 * in order. page, totalComments and totalPage are all overwritten from the response.
	 */
	private void getComment(int cpage){
		
		if(cpage==1)
			clearMyTopicData();
			
		BaseAsyncResponseHandler onGetComment = new BaseAsyncResponseHandler(){

			ArrayList<TopicCommentVO> commentList;
			
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if(isSuccess()){
					JSONObject jObject;
					try {
						
						commentList = DataCenter.getInstance().commentList;
						
						jObject = getJOject().getJSONObject("data");
						page = jObject.getInt("page");
						totalComments = jObject.getInt("total");
						totalPage = jObject.getInt("totalPage");
						JSONArray arr = jObject.getJSONArray("list");
						
						TopicCommentVO info;
						int length = arr.length();
						for (int i = 0; i < length; i++) {
							info = new TopicCommentVO();
							info.initWithJson(arr.getJSONObject(i));
							// Each parsed comment is stamped with this topic's id before it is
							// added to the shared list.
							info.topicId = topicInfo.topicid;
							commentList.add(info);
	
						}
						adapter.datalist = commentList;
						// setAdapter resets the scroll position, so for pages after the first the
						// saved row and offset are restored.
						topicList.setAdapter(adapter);
						if (page > 1) {
							topicList.setSelection(lastSelection);
							topicList.scrollTo(scrollX, scrollY);
						}
						
						TextView txt = (TextView) listHead.findViewById(R.id.topicDetailCommentCntTxt);
						txt.setText("("+String.valueOf(totalComments)+")");
						
						
					} catch (Exception e) {
					}
				}
			}

		};
		onGetComment.defaultShowAlert=false;
		onGetComment.waitingCancelable=true;
		onGetComment.mContext=this;
		
		// The page number is sent as a string, and the page size comes from
		// DataCenter.COMMENT_PER_PAGE_CNT.
		ServerProxy.getInstance().searchComments(topicInfo.topicid, DataCenter.COMMENT_PER_PAGE_CNT, String.valueOf(cpage), onGetComment);
	}
	
	
	private void deleteTopic(){
		BaseAsyncResponseHandler onDeleteTopic = new BaseAsyncResponseHandler(){

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if(isSuccess()){
					// The screen closes only when the server reports success. Any other outcome
					// leaves it open.
					TopicDetailActivity.this.finish();
				}
			}

		};
		onDeleteTopic.defaultShowAlert=false;
		onDeleteTopic.waitingCancelable=true;
		onDeleteTopic.mContext=this;
		
		ServerProxy.getInstance().deleteTopic(topicInfo.topicid, onDeleteTopic);
		
	}
	
	private void updateView(){
		
		ImageView img;
		
		
		//标题
		TextView txt = (TextView) listHead.findViewById(R.id.topicDetailTitle);
		txt.setText(topicInfo.title);
		
		
		//作者
		txt = (TextView) listHead.findViewById(R.id.topicDetailAuthorName);
		txt.setText(topicInfo.nickName);		
		
		//描述
		txt = (TextView) listHead.findViewById(R.id.topicDetailContent);
		txt.setText(topicInfo.desc);
		
		//精华回复
		RelativeLayout topicDetailBestAnswer = (RelativeLayout) listHead.findViewById(R.id.topicDetailBestAnswer);
		// The best-answer block is shown only when a best comment exists and has a non-empty id.
		if(bestComments != null && bestComments.commentId.length()>0){
			topicDetailBestAnswer.setVisibility(View.VISIBLE);
			
			txt = (TextView) listHead.findViewById(R.id.topicDetailBestAnswerAuthorName);
			txt.setText(bestComments.nickName);
			
			txt = (TextView) listHead.findViewById(R.id.topicDetailBestAnswerCreateTime);
			txt.setText(CommonUtil.getTimePastDescribe2(bestComments.time));
			
			txt = (TextView) listHead.findViewById(R.id.topicDetailBestAnswerContent);
			txt.setText(bestComments.content);

			img = (ImageView) listHead.findViewById(R.id.topicDetailBestAnswerHeadImg);
			// An empty logo URL falls back to the default head icon. Otherwise the background is
			// cleared and the loader sets the image.
			if(bestComments.authorLogo.length()>0){
				img.setBackgroundResource(0);
				mImageLoader.DisplayImage(bestComments.authorLogo, img, false);
			}else
				img.setBackgroundResource(R.drawable.login_head_icon);
			
		}else
			topicDetailBestAnswer.setVisibility(View.GONE);
		
		//发布时间
		txt = (TextView) listHead.findViewById(R.id.topicDetailCreateTime);
		txt.setText(CommonUtil.getTimePastDescribe2(topicInfo.time));
		
		//头像
		img = (ImageView) listHead.findViewById(R.id.topicDetailHeadImg);
		if(topicInfo.authorLogo.length()>0){
			img.setBackgroundResource(0);
			mImageLoader.DisplayImage(topicInfo.authorLogo, img, false);
		}else
			img.setBackgroundResource(R.drawable.login_head_icon);

		LinearLayout con1 = (LinearLayout) listHead.findViewById(R.id.topicDetailThumbsContainer1);
		LinearLayout con2 = (LinearLayout) listHead.findViewById(R.id.topicDetailThumbsContainer2);
		// Thumbnails are split across two rows: row one gets `columns` images and row two gets the
		// rest. For example, 5 thumbs give columns 3, so row one has 3 and row two has 2. With 3
		// thumbs, row one has 3 and row two is hidden.
		if(topicInfo.thumbList!=null && topicInfo.thumbList.size()>0){
			int i;
			int thumbLength = topicInfo.thumbList.size();
			int columns = getGridNumColumns(thumbLength);
			
			con1.setVisibility(View.VISIBLE);
						
			con2.setVisibility((thumbLength>columns)?View.VISIBLE:View.GONE);
			
			
			ImageView thumbImg;
			// Each thumbnail is square. density is truncated to an int before multiplying, so a
			// screen 1080 px wide at density 3 gives (1080 - 195) / 4 = 221 px.
			int w = (metrics.widthPixels - (int)metrics.density*65) / 4;
			int h = w;
			LinearLayout.LayoutParams thumbParams = new LinearLayout.LayoutParams(w,h);
			thumbParams.leftMargin = (int)metrics.density*10;

			
			// Existing child views are reused, and new ones are created only when the row is
			// short. Each view's id is its index in thumbList, so a click opens the matching
			// image.
			for (i=0; i < columns; i++){
				if(con1.getChildCount()>i){
					thumbImg = (ImageView) con1.getChildAt(i);
					thumbImg.setBackgroundResource(0);
				}else{
					thumbImg = new ImageView(mContext);
					thumbImg.setId(i);
					con1.addView(thumbImg);
					
					thumbImg.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View arg0) {
							viewImage(arg0.getId(),topicInfo.thumbList);
						}
						
					});
				}
				
				thumbImg.setScaleType(ImageView.ScaleType.CENTER_CROP);				
				thumbImg.setVisibility(View.VISIBLE);
				thumbImg.setLayoutParams(thumbParams);
				
				mImageLoader.DisplayImage(topicInfo.thumbList.get(i), thumbImg, false);
				
			}
			
			// Children left over from an earlier, longer list are hidden rather than removed, so
			// they can be reused later.
			int childCnt = con1.getChildCount();
			for (;i<childCnt;i++) {
				thumbImg = (ImageView) con1.getChildAt(i);
				thumbImg.setVisibility(View.GONE);
			}
			
			
			// In the second row, ids are offset by `columns` so they keep matching thumbList
			// indices. After this loop, i equals thumbLength - columns for the hiding loop that
			// follows.
			for (i=0; i < thumbLength - columns; i++){
				if(con2.getChildCount()>i){
					thumbImg = (ImageView) con2.getChildAt(i);
					thumbImg.setBackgroundResource(0);
				}else{
					thumbImg = new ImageView(mContext);
					thumbImg.setId(i+columns);
					con2.addView(thumbImg);
					
					thumbImg.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View arg0) {
							viewImage(arg0.getId(),topicInfo.thumbList);
						}
						
					});
				}
				
				thumbImg.setScaleType(ImageView.ScaleType.CENTER_CROP);				
				thumbImg.setVisibility(View.VISIBLE);
				thumbImg.setLayoutParams(thumbParams);
				mImageLoader.DisplayImage(topicInfo.thumbList.get(i+columns), thumbImg, false);
				
			}
			
			childCnt = con2.getChildCount();
			for (;i<childCnt;i++) {
				thumbImg = (ImageView) con2.getChildAt(i);
				thumbImg.setVisibility(View.GONE);
			}
			
		}else{
			con1.setVisibility(View.GONE);
			con2.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Marks the images as remote in DataCenter, then opens the pager with the full URL list and
	 * the starting index.
	 */
	public void viewImage(int pos,ArrayList<String> list) {

		DataCenter.getInstance().ViewImageIsFromRemote = true;
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", list);
		intent.putExtra("image_index", pos);
		startActivity(intent);
	}
	
	/**
	 * Maps a count to the length of the first row: 1 to 3 stay in one row, 4 gives 2 + 2, 5 or 6
	 * gives 3 per row, and 7 or more puts 4 in the first row with the remainder in the second. For
	 * example, 9 gives 4 + 5.
	 */
	private int getGridNumColumns(int cnt){
		if(cnt > 6){
			return 4;
		}else if(cnt > 4){
			return 3;
		}else if(cnt > 3){
			return 2;
		}else
			return cnt;
	}
	

}
