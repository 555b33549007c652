/*
 * Lists the user's own circle topics, filtered by resolution state, and loads them page by page
 * into the shared DataCenter.myCircleTopicList. onResume always restarts at page 1, which clears
 * the shared list. Scrolling to the last row while idle requests the next page when the server's
 * totalPage is higher. Each response appends its items, updates the page counters and points the
 * adapter at the shared list. Tapping a row opens that topic's detail screen.
 */
package com.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.CircleTopicListAdapter;
import com.model.DataCenter;
import com.net.BaseAsyncResponseHandler;
import com.net.ServerProxy;
import com.calneno.huatuoyouyue.R;
import com.vo.CircleTopicVO;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTopicListActivity extends AppBaseActivity {
	ListView topicList;
	private String topicType;
	private TextView nothing;
	private CircleTopicListAdapter topicAdapter;
	
	/**
	 * These are values of the 'topicType' extra. getTitleByType maps them to titles, an empty
	 * string means all topics, and any other value gives an empty title.
	 */
	public static String Resolved = "1";
	public static String UnResolved = "0";
	
	private DataCenter dataCenter;
	
	private int lastSelection = 0;
	private int scrollX = 0;
	private int scrollY = 0;
	
	/**
	 * Paging state taken from the last response. Example: after page 1 of 3 loads, reaching the
	 * bottom requests page 2. Once page 3 arrives, 3 > 3 fails and no further request is made.
	 */
	private int currentListPageTotal = 1;
	private int currentListPage = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataCenter = DataCenter.getInstance();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			topicType = bundle.getString("topicType");
		}
		this.initView(7, R.layout.activity_mytopiclist, R.layout.titlebar_child, getTitleByType(topicType));
		mContext=this;
		topicList = (ListView) findViewById(R.id.myTopicList);
		topicAdapter = new CircleTopicListAdapter(mContext);

		topicList.setAdapter(topicAdapter);
		topicList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if ((scrollState == SCROLL_STATE_IDLE)
						&& (view.getLastVisiblePosition() == view.getCount() - 1)) {
					// 滑动到最后一行
					lastSelection = view.getLastVisiblePosition();
					scrollX = topicList.getScrollX();
					scrollY = topicList.getScrollY();
					if (currentListPageTotal > currentListPage) { // 如果当前页小于总页数,则加载下一数据
						getMyCircleTopicList(currentListPage + 1);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		topicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CircleTopicListAdapter adapter = (CircleTopicListAdapter) parent.getAdapter();
				if (adapter != null) {
					dataCenter.canChooseBestAnswer = true; //拥有设置最佳答案权限
					CircleTopicVO info = adapter.getTopicInfo(position);
					Intent itTopicDetail = new Intent(mContext, TopicDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("topicid",info.topicid);
					bundle.putBoolean("isMine", false);
					itTopicDetail.putExtras(bundle);
					startActivity(itTopicDetail);
				}

			}

		});
		
		nothing = (TextView) findViewById(R.id.myTopicListnothingTxt);
	}
	
	@Override
	public void finish() {
		// Sets DataCenter.resumeTag to 1 each time this screen closes through finish.
		DataCenter.getInstance().resumeTag = 1;
		super.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen restarts from page 1, so the list is rebuilt rather than
		// appended to.
		this.currentListPage = 1;
		this.getMyCircleTopicList(this.currentListPage);
	}
	
	private void clearMyTopicData() {
		dataCenter.myCircleTopicList.clear();
		lastSelection = 0;
		scrollX = 0;
		scrollY = 0;
	}
	
	private void getMyCircleTopicList(int pageNo) {
		// Page 1 empties the shared list before the request, so its rows are replaced. Later pages
		// keep the existing rows and the response appends to them.
		if (pageNo == 1) {
			this.clearMyTopicData();
		}

		BaseAsyncResponseHandler onGetMyCircleTopicList = new BaseAsyncResponseHandler() {

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				if (isSuccess()) {
					try {
						JSONObject jObject = this.getJOject().getJSONObject(
								"data");
						JSONArray arr = jObject.getJSONArray("list");
						int length = arr.length();
						for (int i = 0; i < length; i++) {
							CircleTopicVO info = new CircleTopicVO();
							JSONObject obj;
							obj = arr.getJSONObject(i);
							info.initWithJson(obj);
							dataCenter.myCircleTopicList.add(info);
						}

						// The counters come from the response, not from pageNo, so the scroll
						// listener's next request follows the server's page number.
						currentListPage = jObject.getInt("page");
						currentListPageTotal = jObject.getInt("totalPage");
						// A page with no items shows the empty text and leaves the adapter
						// untouched. A non-empty page hides the text and redraws the adapter from
						// the shared list.
						if (length > 0) {
							topicAdapter.dataList = dataCenter.myCircleTopicList;
							nothing.setVisibility(View.GONE);
							topicAdapter.notifyDataSetChanged();
						} else {
							nothing.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {

					}
				}
			}
		};
		onGetMyCircleTopicList.defaultShowAlert = true;
		onGetMyCircleTopicList.waitingCancelable = false;
		onGetMyCircleTopicList.mContext = this;
		ServerProxy.getInstance().searchTopics("2", "", topicType,
				DataCenter.CIRCLE_PER_PAGE_CNT, String.valueOf(pageNo),
				onGetMyCircleTopicList);
	}
	
	private String getTitleByType(String type){
		String title="";
		if(type.length()==0){
			title="全部话题";
		}else if(type.equals(MyTopicListActivity.Resolved)){
			title="已答复话题";
		}else if(type.equals(MyTopicListActivity.UnResolved)){
			title="未答复话题";
		}
		return title;
	}

}
