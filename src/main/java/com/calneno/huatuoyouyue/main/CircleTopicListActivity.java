/*
 * Shows one circle's header (logo, name, intro, fan count and follow button) and its topics, page
 * by page. The circle is taken from one of two DataCenter lists, chosen by isMine; if it is not
 * found, the screen shows a toast and closes. onResume reloads page 1, and stopping at the bottom
 * of the list loads the next page. Each accepted page is appended to dataList, which is shared
 * with the adapter and DataCenter. listGeneration and the page check in the reply drop stale or
 * repeated pages, and the reply also carries groupinfo, which the appointment button needs.
 */
package com.calneno.huatuoyouyue.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.adapter.CircleTopicListAdapter;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.model.GroupInfoEntity;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.utils.syncloadbmp.ImageLoader;
import com.calneno.huatuoyouyue.vo.CircleInfo;
import com.calneno.huatuoyouyue.vo.CircleTopicVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleTopicListActivity extends AppBaseActivity{
	
	private CircleTopicListAdapter adapter;
	private ImageView circleImg;
	private DisplayMetrics metrics;
	private CircleInfo circleInfo;
	private ImageLoader imageLoader;
	private ListView list;
	
	private ArrayList<CircleTopicVO> dataList;
	
	// 群信息实体对象
	private GroupInfoEntity groupinfo;
	public Gson gson = new Gson();
	
	
	private String groupId;
	/**
	 * lastSelection, scrollX and scrollY remember where the list stood when the next page was
	 * requested. They let the list be put back there after the adapter is reset.
	 */
	private int lastSelection = 0;
	private int scrollX = 0;
	private int scrollY = 0;
	/**
	 * page and pageTotal come from the last accepted reply. page is reset to 1 on every onResume.
	 */
	private int pageTotal = 1;
	private int page = 1;
	// Advanced on every page-1 load; replies to requests sent before it are ignored.
	private int listGeneration = 0;

    private Boolean isMine;
    private String groupName;

	
	@Override
	protected void onCreate(Bundle icicle){
		super.onCreate(icicle);
		mContext = this;
		
		Bundle b = this.getIntent().getExtras();
		if(b != null){
            isMine = b.getBoolean("isMine");
			groupId = b.getString("groupId");
            groupName = b.getString("groupName");
		}
		initView(7,R.layout.activity_circletopiclist,R.layout.titlebar_child,groupName);
		// isMine selects the DataCenter list that holds the circle. CircleListActivity fills
		// myFocusCircleTypeList only for the user's own circles, and circleList every time.
		if(this.isMine){
			circleInfo = DataCenter.getInstance().getCircleInfoFromMyCircleList(groupId);
		}else{
			circleInfo = DataCenter.getInstance().getCircleInfo(groupId);
		}
		if(circleInfo != null){
			metrics = CommonUtil.getDisplayMetricsByContext(mContext);
			imageLoader = new ImageLoader(mContext);
			circleImg = (ImageView) findViewById(R.id.circleDetailImg);
			imageLoader.DisplayImage(circleInfo.logo, circleImg, false);
			
			((TextView) findViewById(R.id.circleDetailTitle)).setText(circleInfo.name);
			((TextView) findViewById(R.id.circleDetailIntro)).setText(circleInfo.skill);
			
			
			// With 1080 px width and density 3, this gives (1080 - 75) / 2 = 502 and a height of
			// 96.
			int borderWidth = (metrics.widthPixels - (int) (25 * metrics.density)) / 2;
			int itemHeight = (int) (32 * metrics.density);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(borderWidth, itemHeight);
			
			((TextView) findViewById(R.id.funsCntTxt)).setText("粉丝" + circleInfo.fansnum);
			
			params.leftMargin = (int) (10 * metrics.density);
			TextView tv = (TextView) findViewById(R.id.circleDetailFocusTxt);
			tv.setText(circleInfo.isFollowed() ? "取消关注" : "+关注");
			
			params.leftMargin = (int) (5 * metrics.density);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					submitFollow();
				}
			});

            //点击预约跳到医生首页
            findViewById(R.id.orderAppointment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // groupinfo stays null until a topic page has been parsed, so a tap before
                    // then does nothing.
                    if (groupinfo!=null){
                        Log.d("大夫数据",groupinfo.getName());
                        Intent it = new Intent(mContext, DoctorDetailInfoActiviy.class);
                        Bundle b = new Bundle();
                        b.putString("date","");
                        b.putString("did",groupinfo.getDid());
                        it.putExtras(b);
                        mContext.startActivity(it);
                    }
                }
            });
            // 点击跳转发帖页
			((RelativeLayout) findViewById(R.id.createTopicBtn)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext, CreateTopicActivity.class);
					Bundle b = new Bundle();
					b.putString("groupId", groupId);
					it.putExtras(b);
					startActivity(it);
				}
			});
			
			adapter = new CircleTopicListAdapter(mContext);
			dataList = new ArrayList<CircleTopicVO>();
			list = (ListView) findViewById(R.id.circleTopicList);
			list.setAdapter(adapter);
			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	// 跳转到话题详情界面
	            	CircleTopicListAdapter tempAdp = (CircleTopicListAdapter)parent.getAdapter();
	            	if(tempAdp != null){
	            		// canChooseBestAnswer is cleared before a topic is opened from here, and
	            		// isMine is always sent as false.
	            		DataCenter.getInstance().canChooseBestAnswer = false;
	            		CircleTopicVO vo = tempAdp.getTopicInfo(position);
	            		Intent it = new Intent(mContext, TopicDetailActivity.class);
	            		Bundle b = new Bundle();
                        b.putString("topicid", vo.topicid);
                        b.putBoolean("isMine", false);
	            		it.putExtras(b);
	            		startActivity(it);
	            		
	            		
	            	}
	            }
	        });
			list.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView lw, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// 滚动到底部时加载下一页
					if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() -1){
						// Position and scroll are saved before the request, because the reply
						// resets the adapter and would otherwise leave the list at its top.
						lastSelection = view.getLastVisiblePosition();
						scrollX = list.getScrollX();
						scrollY = list.getScrollY();
						// Once page reaches pageTotal, nothing more is requested. For example,
						// page 2 of 3 requests page 3.
						if(pageTotal > page){
							getCircleTopicInfo(page + 1);
						}
					}
				}

			});
		}else{
			CommonUtil.showToask(mContext, "圈子数据获取失败，请重试");
			this.finish();
		}
	}
    @Override
    public void finish(){
        DataCenter.getInstance().resumeTag = 1;

        super.finish();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		//调用网络请求
		page = 1;
		getCircleTopicInfo(page);
	}
	
	//更新关注按钮显示状态
	private void updateFollowedBtn(){
		((TextView) findViewById(R.id.circleDetailFocusTxt)).setText(circleInfo.isFollowed() ? "取消关注" : "+关注");
	}
	// 提交关注
	private void submitFollow(){
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler(){

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if(super.isSuccess()){
					try{
						// The flag is flipped first, so the next line reads the new state:
						// following adds 1 and unfollowing takes 1 away. For example, 10 fans
						// become 11 on a follow.
						circleInfo.followed = circleInfo.isFollowed() ? "0" : "1";
						circleInfo.fansnum = String.valueOf(Integer.parseInt(circleInfo.fansnum) + (circleInfo.isFollowed() ? 1 : -1));
						((TextView) findViewById(R.id.funsCntTxt)).setText("粉丝" + circleInfo.fansnum);
						updateFollowedBtn();
						
					}catch(Exception e){
						
					}
				}
			}
			
		};
		handler.defaultShowAlert = false;
        handler.waitingCancelable = true;
        handler.mContext = this;
        // Sends 0 to unfollow when already followed and 1 to follow otherwise. Local state changes
        // only after the server reports success.
        ServerProxy.getInstance().submitFollow(circleInfo.isFollowed() ? "0" : "1", circleInfo.groupId, handler);
	}
	
	private void clearMyTopicData(){
		// Page 1 is collected in a fresh list, so the shown topics stay until it arrives.
		dataList = new ArrayList<CircleTopicVO>();
		listGeneration++;
		this.lastSelection = 0;
        this.scrollX = 0;
        this.scrollY = 0;
	}
	
	//获取圈子内话题
	private void getCircleTopicInfo(final int pageNo){
		
		if(pageNo == 1){
			clearMyTopicData();
		}
		// The generation is captured when the request is sent, so the reply can tell whether a
		// page-1 reload has started since then.
		final int generation = listGeneration;
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler(){

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// a page asked for twice (the list stopped at its end again before it came) is added once
				if(super.isSuccess() && generation == listGeneration && (pageNo == 1 || pageNo == page + 1)){
					try{
						JSONObject jobj = super.getJOject().getJSONObject("data");
						JSONArray jsonArray = jobj.getJSONArray("list");
						// page and pageTotal are taken from the server's reply, not from pageNo.
						page = jobj.getInt("page");
						pageTotal = jobj.getInt("totalPage");
                        groupinfo = gson.fromJson(jobj.getJSONObject("groupinfo").toString(),GroupInfoEntity.class);
						int len = jsonArray.length();
						CircleTopicVO vo = null;
						for(int i=0;i<len;i++){
							vo = new CircleTopicVO();
							vo.initWithJson(jsonArray.getJSONObject(i));
							dataList.add(vo);
						}
						 
						// The adapter, DataCenter and this screen share one list object, so
						// appended topics appear in all three.
						adapter.dataList = dataList; 
						DataCenter.getInstance().myCircleTopicList = dataList;
						// Setting the adapter again redraws the list from the top, which is why
						// the saved selection and scroll are restored for later pages.
						list.setAdapter(adapter);
						if(page > 1){
							list.setSelection(lastSelection);
							list.scrollTo(scrollX, scrollY);
						}
					}catch(Exception e){
						
					}
				}
			}
			
		};
		handler.defaultShowAlert = false;
        handler.waitingCancelable = true;
        handler.mContext = this;
		// Requests page pageNo of this group, with DataCenter.CIRCLE_PER_PAGE_CNT topics per page.
		ServerProxy.getInstance().searchTopics("0", groupId, "", DataCenter.CIRCLE_PER_PAGE_CNT, String.valueOf(pageNo), handler);
	}

}
