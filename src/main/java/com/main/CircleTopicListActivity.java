/*
 * Screen for one circle: a header with logo, name, skill, fan count and a follow toggle, above a
 * paged list of that circle's topics. onCreate resolves the circle from DataCenter, fills the
 * header and wires the listeners. onResume reloads from page 1 through getCircleTopicInfo.
 * Scrolling to the last row requests the following page. Each response appends to dataList, which
 * the adapter and DataCenter.myCircleTopicList then share. The follow state flips locally only
 * after the server reports success.
 */
package com.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adapter.CircleTopicListAdapter;
import com.model.DataCenter;
import com.net.BaseAsyncResponseHandler;
import com.net.ServerProxy;
import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;
import com.utils.syncloadbmp.ImageLoader;
import com.vo.CircleInfo;
import com.vo.CircleTopicVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleTopicListActivity extends AppBaseActivity {
	private ArrayList<CircleTopicVO> dataList;
	private CircleTopicListAdapter adapter;
	private ListView list;
	
	/**
	 * Position saved when the user reaches the list's end; re-applied after the next page arrives,
	 * because getCircleTopicInfo calls setAdapter, which resets the scroll.
	 */
	private int lastSelection = 0;
	private int scrollX = 0;
	private int scrollY = 0;
	/**
	 * Together with page, decides whether reaching the bottom fetches more; both are overwritten
	 * from every successful response.
	 */
	private int pageTotal = 1;// 后台获取的圈子总页数
	private int page = 1;// 后台获取的当前页数
	
	private Boolean isMine;
	private DisplayMetrics metrics;
	private ImageLoader imageLoader;
	private ImageView circleImg;
	private CircleInfo circleInfo;
	
	private String groupId;
	private String groupName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;

		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			isMine = extras.getBoolean("isMine");
			groupId = extras.getString("groupId");
			groupName = extras.getString("groupName");
		}
		
		initView(7, R.layout.activity_circletopiclist,
				R.layout.titlebar_child, groupName);

		// The flag picks the lookup: circles from the user's own list versus the general circle
		// data.
		if(isMine) {
			circleInfo = DataCenter.getInstance().getCircleInfoFromMyCircleList(groupId);
		}
		else {
			circleInfo = DataCenter.getInstance().getCircleInfo(groupId);
		}
		// Without circle data the header cannot be filled, so the screen closes before any view or
		// listener is set up.
		if(circleInfo == null) {
			CommonUtil.showToask(mContext, "圈子数据获取失败，请重试");
			this.finish();
			return;
		}

		metrics = CommonUtil.getDisplayMetricsByContext(mContext);
		imageLoader = new ImageLoader(mContext);
		
		circleImg = (ImageView)findViewById(R.id.circleDetailImg);
		imageLoader.DisplayImage(circleInfo.logo, circleImg, false);
		
		TextView txt = (TextView)findViewById(R.id.circleDetailTitle);
		txt.setText(circleInfo.name);
		TextView txt1 = (TextView)findViewById(R.id.circleDetailIntro);
		txt1.setText(circleInfo.skill);
		
		// The cast applies to density before multiplying, so a fractional density is truncated.
		// For example, width 1080 at density 3.0 gives (1080 - 75)/2 = 502 px. At density 1.5 the
		// cast gives 1, so 25 px is subtracted.
		int btnWidth = (metrics.widthPixels - (int)metrics.density*25)/2;
		int btnHeight = (int)metrics.density*32;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(btnWidth, btnHeight);
		
		TextView txt2 = (TextView)findViewById(R.id.funsCntTxt);
		txt2.setText("粉丝"+circleInfo.fansnum);
		params.leftMargin = (int)metrics.density*10;
		txt2.setLayoutParams(params);

		TextView txt3 = (TextView)findViewById(R.id.circleDetailFocusTxt);
		txt3.setText(circleInfo.isFollowed() ? "取消关注" : "+关注");
		params.leftMargin = (int)metrics.density*5;
		txt3.setLayoutParams(params);
		txt3.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				submitFollow();
			}
		});
		
		RelativeLayout createTopicBtn = (RelativeLayout)findViewById(R.id.createTopicBtn);
		createTopicBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, CreateTopicActivity.class);
				Bundle extras = new Bundle();
				extras.putString("groupId", groupId);
				intent.putExtras(extras);
				startActivity(intent);
			}
		});
		
		dataList = new ArrayList<CircleTopicVO>();
		adapter = new CircleTopicListAdapter(mContext);
		list = (ListView)findViewById(R.id.circleTopicList);
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position,
					long id) {
				CircleTopicListAdapter _adapter = (CircleTopicListAdapter)parent.getAdapter();
				if(_adapter != null){
					// Cleared before opening a topic from this list; the detail screen is launched
					// with isMine false as well.
					DataCenter.getInstance().canChooseBestAnswer = false;
					CircleTopicVO cTopicVO = _adapter.getTopicInfo(position);
					Intent intent = new Intent(mContext, TopicDetailActivity.class);
					Bundle extras = new Bundle();
					extras.putString("topicid", cTopicVO.topicid);
					extras.putBoolean("isMine", false);
					intent.putExtras(extras);
					startActivity(intent);
				}
			}
		});
		
		list.setOnScrollListener(new AbsListView.OnScrollListener() {			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == SCROLL_STATE_IDLE){
					// Only an idle list whose last visible row is the final item triggers paging.
					// Mid-list stops are ignored.
					if(view.getLastVisiblePosition() == view.getCount()-1) {
						lastSelection = view.getLastVisiblePosition();
						scrollX = list.getScrollX();
						scrollY = list.getScrollY();
						
						// For example, with page 2 and pageTotal 2, nothing more is requested.
						if(pageTotal > page) {
							getCircleTopicInfo(page + 1);
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	@Override
	public void finish() {
		// Set on every close, including the early exit when circle data is missing.
		DataCenter.getInstance().resumeTag = 1;
		super.finish();
	}
	
	protected void onResume() {
		super.onResume();

		// Runs on first display and on every return, for example after CreateTopicActivity, so the
		// list restarts at page 1.
		page = 1;
		
		getCircleTopicInfo(page);
	}
	
	private void updateFollowedBtn() {
		TextView txt3 = (TextView)findViewById(R.id.circleDetailFocusTxt);
		txt3.setText(circleInfo.isFollowed() ? "取消关注" : "+关注");
	}
	
	private void submitFollow() {
        BaseAsyncResponseHandler msgResponseHandler = new BaseAsyncResponseHandler(){
            @Override  
            public void onSuccess(String content) {
            	super.onSuccess(content);
            	Boolean result = this.isSuccess();
        		try {
	                if(result == true) {
	                	// The request asked for the opposite of the old state, so success means
	                	// the local "0"/"1" flag is toggled to match.
	                	circleInfo.followed = circleInfo.isFollowed() ? "0" : "1";
	                	updateFollowedBtn();
	                }
        		} catch(Exception exception) {
        		}
            }
        };
        msgResponseHandler.defaultShowAlert = false;
        msgResponseHandler.waitingCancelable = true;
        msgResponseHandler.mContext = this;
        // Sends "0" when currently followed and "1" otherwise, so each tap requests the opposite
        // state.
        ServerProxy.getInstance().submitFollow(circleInfo.isFollowed() ? "0" : "1", circleInfo.groupId, msgResponseHandler);
	}
	
	/**
	 * After a successful load, myCircleTopicList refers to dataList, so clearing it here also
	 * empties the list the adapter shows.
	 */
	private void clearMyTopicData() {
		DataCenter.getInstance().myCircleTopicList.clear();
		adapter.notifyDataSetChanged();
		
		this.lastSelection = 0;
		this.scrollX = 0;
		this.scrollY = 0;
	}
	
	private void getCircleTopicInfo(int _page) {
		// A page-1 request starts fresh; later pages append to whatever is already loaded.
		if(_page == 1) {
			clearMyTopicData();
		}
		
        BaseAsyncResponseHandler msgResponseHandler = new BaseAsyncResponseHandler(){
            @Override  
            public void onSuccess(String content) {
            	super.onSuccess(content);
            	Boolean result = this.isSuccess();
        		try {
	                if(result == true) {
	                	JSONObject jsonData = this.getJOject().getJSONObject("data");
	                	JSONArray jsonArray = jsonData.getJSONArray("list");
	                	// The server's reported page and total replace the local values. The
	                	// scroll listener relies on them for its next decision.
	                	page = jsonData.getInt("page");
	                	pageTotal = jsonData.getInt("totalPage");
	
	        			int cnt = jsonArray.length();
	                	for(int i=0;i<cnt;i++){
	                		CircleTopicVO topicVO = new CircleTopicVO();
	                		topicVO.initWithJson(jsonArray.getJSONObject(i));
	                		dataList.add(topicVO);
	                	}
	                	
	            		// The same list object is handed to the adapter and DataCenter, so later
	            		// appends and clears affect both.
	            		adapter.dataList = dataList;
	            		DataCenter.getInstance().myCircleTopicList = dataList;
	            		list.setAdapter(adapter);
	            		
	                	// Only follow-up pages restore the saved row and offset. Page 1 stays at
	                	// the top.
	                	if(page > 1) {
	                		list.setSelection(lastSelection);
	                		list.scrollTo(scrollX, scrollY);
	                	}
	                }
        		} catch(Exception e) {
        		}
            }
        };
        msgResponseHandler.defaultShowAlert = false;
        msgResponseHandler.waitingCancelable = true;
        msgResponseHandler.mContext = this;
        // Requests the given page with the DataCenter.CIRCLE_PER_PAGE_CNT page size; the response
        // is handled asynchronously above.
        ServerProxy.getInstance().searchTopics("0", groupId, "", DataCenter.CIRCLE_PER_PAGE_CNT, String.valueOf(_page), msgResponseHandler);
	}
}
