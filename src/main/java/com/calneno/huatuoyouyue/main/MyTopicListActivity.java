/*
 * Lists the current user's circle topics, filtered by the topicType passed in the intent, and
 * loads the next page when the list is scrolled to its end. Each onResume restarts from page 1:
 * clearMyTopicData empties the shared DataCenter myCircleTopicList and advances listGeneration.
 * Each request's callback captures the generation and page it was sent for. Accepted responses
 * append their rows to that shared list, copy the page counters from the server and refresh the
 * adapter. Tapping a row opens that topic's detail screen.
 */
package com.calneno.huatuoyouyue.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.adapter.CircleTopicListAdapter;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.vo.CircleTopicVO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：自己的话题列表；
 */

public class MyTopicListActivity extends AppBaseActivity {

    /**
     * Values passed as topicType to filter topics; getTitleByType treats an empty topicType as all
     * topics.
     */
    public static String Resolved = "1"; //已答复话题
    public static String UnResolved = "0";  //未答复话题

    private DataCenter dataCenter;
    private String topicType;

    private CircleTopicListAdapter topicAdapter;
    ListView topicList;
    private TextView nothing;

    private int lastSelection = 0;
    private int scrollX = 0;
    private int scrollY = 0;
    // 分页相关的变量
    private int currentListPageTotal = 1; // 总共有多少页
    private int currentListPage = 1; // 当前显示的是哪一页的数据
    // Advanced on every page-1 load; responses to requests sent before it are ignored.
    private int listGeneration = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataCenter = DataCenter.getInstance();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            topicType = bundle.getString("topicType");
        }
        initView(7, R.layout.activity_mytopiclist, R.layout.titlebar_child, this.getTitleByType(topicType));

        mContext = this;
        topicList = (ListView) this.findViewById(R.id.myTopicList);
        topicAdapter = new CircleTopicListAdapter(mContext);
        topicList.setAdapter(topicAdapter);
        topicList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts once scrolling stops with the last row visible. Example: with page 2 of 5
                // loaded, page 3 is requested; with page 5 of 5 loaded, nothing is sent.
                if ((scrollState == SCROLL_STATE_IDLE)
                        && (view.getLastVisiblePosition() == (view.getCount() - 1))) {
                    lastSelection = view.getLastVisiblePosition();
                    scrollX = topicList.getScrollX();
                    scrollY = topicList.getScrollY();
                    if (currentListPageTotal > currentListPage) {
                        getMyCircleTopicList(currentListPage + 1);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        topicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                CircleTopicListAdapter adapter = (CircleTopicListAdapter) parent.getAdapter();
                if (adapter != null) {
                    // The shared canChooseBestAnswer flag is raised for the detail screen opened
                    // next; the row's topic is looked up by position in the adapter.
                    DataCenter.getInstance().canChooseBestAnswer = true;
                    CircleTopicVO info = adapter.getTopicInfo(position);
                    Intent intent = new Intent(mContext, TopicDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("topicid", info.topicid);
                    bundle.putBoolean("isMine", false);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        nothing = (TextView) findViewById(R.id.myTopicListnothingTxt);
    }

    @Override
    public void finish() {
        // Sets resumeTag in the shared DataCenter before the normal finish, so the value is
        // already in place when another screen resumes.
        DataCenter.getInstance().resumeTag = 1;
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading from page 1 on each resume refreshes the list after returning from a topic's
        // detail screen.
        currentListPage = 1;
        getMyCircleTopicList(currentListPage);
    }

    /**
     * Runs before any page-1 request is sent. Example: listGeneration goes from 4 to 5, so a
     * page-3 response still in flight, captured with 4, is dropped.
     */
    private void clearMyTopicData() {
        dataCenter.myCircleTopicList.clear();
        listGeneration++;
        // the list shown is this one: it is told at once
        topicAdapter.notifyDataSetChanged();
        lastSelection = 0;
        scrollX = 0;
        scrollY = 0;
    }

    private void getMyCircleTopicList(int page) {
        if (page == 1)
            clearMyTopicData();
        // Captured together with page by the callback below, which compares both with the live
        // fields when the response arrives.
        final int generation = listGeneration;
        BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // a page asked for twice (the list stopped at its end again before it came) is added once
                if (isSuccess() && generation == listGeneration && (page == 1 || page == currentListPage + 1)) {
                    try {
                        JSONObject joRet = this.getJOject();
                        JSONObject dataObj = joRet.getJSONObject("data");
                        JSONArray postList = dataObj.getJSONArray("list");
                        int postCount = postList.length();
                        for (int i = 0; i < postCount; i++) {
                            JSONObject postObj = postList.getJSONObject(i);
                            CircleTopicVO circleInfo = new CircleTopicVO();
                            circleInfo.initWithJson(postObj);
                            dataCenter.myCircleTopicList.add(circleInfo);
                        }
                        // The server's page number, not the requested one, becomes the current
                        // page.
                        currentListPage = dataObj.getInt("page");
                        currentListPageTotal = dataObj.getInt("totalPage");

                        if (postCount > 0) {
                            // Points the adapter at the shared list itself, so rows appended later
                            // show after notifyDataSetChanged.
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
        handler.defaultShowAlert = true;
        handler.waitingCancelable = false;
        handler.mContext = this;
        // The page number is sent as a string, and the page size comes from
        // DataCenter.CIRCLE_PER_PAGE_CNT.
        ServerProxy.getInstance().searchTopics("2", "", topicType, DataCenter.CIRCLE_PER_PAGE_CNT, String.valueOf(page), handler);
    }

    private String getTitleByType(String type) {

        // Example: "" gives 全部话题, "1" gives 已答复话题, "0" gives 未答复话题, and any other value gives an
        // empty title.
        return type.length() == 0 ? "全部话题" : type.equals(Resolved) ? "已答复话题" : type.equals(UnResolved) ? "未答复话题" : "";
    }

}
