/*
 * Shows a paged list of articles with a side drawer of categories that filters the list. The list
 * starts by loading page 1 of category "0" when the screen opens. After that, each new page is
 * requested when the list settles on its last row. Picking a category from the drawer reloads from
 * page 1. Every response adds its rows to one shared list, and the page counters come from the
 * server. Before each later page loads, the scroll position is saved, and it is put back after the
 * adapter is set again.
 */
package com.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.adapter.HistoryArticleAdapter;
import com.adapter.HistoryArticleTypeApdater;
import com.model.DataCenter;
import com.net.BaseAsyncResponseHandler;
import com.net.ServerProxy;
import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;
import com.vo.HistoryArticleTypeVO;
import com.vo.HistoryArticleVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryArticleActivity extends AppBaseActivity{
	HistoryArticleAdapter adapter;
	HistoryArticleTypeApdater typeAdapter;
	/**
	 * Index of the last visible row, saved before a next-page request so the list can jump back to
	 * it once the adapter is set again.
	 */
	private int lastSelection=0;
	private int scrollX=0;
	private int scrollY=0;
	/**
	 * Total page count reported by the server; starts at 1, so no further page is requested until
	 * the first response arrives.
	 */
	private int pageTotal=1;
	private int page=1;
	ArrayList<HistoryArticleVO> datalist=new ArrayList<HistoryArticleVO>();
	/**
	 * Category id sent with every page request; the drawer replaces it, and later pages keep using
	 * it.
	 */
	private String selectCategory="0";
	DrawerLayout articleDrawLayout;
	LinearLayout articleTypeDraw;
	DisplayMetrics metrics;
	ListView listView;
	ListView typelist;
	private ImageView setupBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		initView(7,R.layout.activity_historyarticle,R.layout.titlebar_child_righticon,"资讯信息");
		metrics=CommonUtil.getDisplayMetricsByContext(mContext);
		setupBtn=(ImageView) mWindow.findViewById(R.id.titleBarOpBtn);
		setupBtn.setImageResource(R.drawable.history_article_icon);
		setupBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The categories are fetched again only when the first fetch has not filled the
				// adapter, so that a failed load can be retried from this button.
				if(typeAdapter.getCount()==0){
					getArticleType();
				}
				articleDrawLayout.openDrawer(articleTypeDraw);
			}
		});
		FrameLayout.LayoutParams params=(FrameLayout.LayoutParams) setupBtn.getLayoutParams();
		// The sizes are given in dp and scaled to pixels; at density 2.0 the button is 88 by 88 px
		// with a 20 px right margin.
		params.width=(int)(44*metrics.density);
		params.height=(int)(44*metrics.density);
		params.rightMargin=(int)(10*metrics.density);
		setupBtn.setLayoutParams(params);
		listView=(ListView)findViewById(R.id.historyArticleList);
		adapter=new HistoryArticleAdapter(mContext);
		typeAdapter=new HistoryArticleTypeApdater(mContext);
		historyArticle(page,selectCategory);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position,
					long id) {
				HistoryArticleVO vo=adapter.getItem(position);
				Intent intent = new Intent(mContext, MyProgressActivity.class);
				Bundle bundle=new Bundle();
				// The detail screen gets only the article's page URL and an empty title.
				bundle.putString("url", vo.pageUrl);
				bundle.putString("title", "");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Loads the next page once the list comes to rest at its last item
			@Override
			public void onScrollStateChanged(AbsListView listView, int state) {
				if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
						lastSelection=listView.getLastVisiblePosition();
						scrollX=HistoryArticleActivity.this.listView.getScrollX();
						scrollY=HistoryArticleActivity.this.listView.getScrollY();
						// The next page is asked for only while the server reports more pages; for
						// example, with page 2 of 3 loaded, page 3 is requested.
						if (pageTotal > page)
							historyArticle(page+1,selectCategory);
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {	}
		});
		articleTypeDraw=(LinearLayout) findViewById(R.id.articleTypeDraw);
		articleDrawLayout = (DrawerLayout) findViewById(R.id.articleDrawLayout);
		typelist=(ListView) findViewById(R.id.historyArticleTypeList);
		typelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position,
					long id) {
				HistoryArticleTypeVO vo=typeAdapter.getItem(position);
				selectCategory=vo.type;
				// Page 1 clears the list first, so the new category's results replace the old rows
				// rather than being added after them.
				historyArticle(1,vo.type);
				articleDrawLayout.closeDrawer(articleTypeDraw);
			}
		});
		getArticleType();
	}
	/**
	 * Loads the category list into the drawer; on a failed status or a parse error, nothing
	 * changes and no alert is shown.
	 */
	private void getArticleType(){
		BaseAsyncResponseHandler onGetArticleType=new BaseAsyncResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				boolean isSuccess = isSuccess();
				try {
					if (isSuccess) {
						JSONObject jAll = getJOject();
						JSONArray jarray=jAll.getJSONObject("data").getJSONArray("list");
						ArrayList<HistoryArticleTypeVO> list=new ArrayList<HistoryArticleTypeVO>();
						int len=jarray.length();
						for(int i=0;i<len;i++){
							HistoryArticleTypeVO vo=new HistoryArticleTypeVO();
							vo.initWithJson(jarray.getJSONObject(i));
							list.add(vo);
						}
						// The whole list is replaced and the adapter is set again, so repeated
						// fetches do not add duplicate categories.
						typeAdapter.datalist=list;
						typelist.setAdapter(typeAdapter);
					}
				} catch (Exception e) {
				}
			}
		};
		onGetArticleType.defaultShowAlert=false;
		onGetArticleType.waitingCancelable = true;
		onGetArticleType.mContext = this;
		ServerProxy.getInstance().articleCategory(onGetArticleType);
	}
	/**
	 * Resets the saved scroll state and the rows so that a page-1 load starts from an empty list.
	 */
	private void clearMyTopicData() {
		lastSelection=0;
		scrollX=0;
		scrollY=0;
		datalist.clear();
	}
	/**
	 * Requests one page of articles in a category. Page 1 clears the current rows before the
	 * request is sent; later pages add to them.
	 */
	private void historyArticle(int infoPage,String category){
		if(infoPage==1)clearMyTopicData();
		BaseAsyncResponseHandler onHistoryArticle=new BaseAsyncResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				boolean isSuccess = isSuccess();
				try {
					if (isSuccess) {
						JSONObject jAll = getJOject();
						JSONObject jObject = jAll.getJSONObject("data");
						JSONArray jarray=jObject.getJSONArray("list");
						int newPage=jObject.getInt("page");
						int newPageTotal=jObject.getInt("totalPage");
						ArrayList<HistoryArticleVO> list=new ArrayList<HistoryArticleVO>();
						int len=jarray.length();
						for(int i=0;i<len;i++){
							HistoryArticleVO vo=new HistoryArticleVO();
							vo.initWithJson(jarray.getJSONObject(i));
							list.add(vo);
						}
						// Page numbers come from the response rather than the request, so the next
						// scroll asks for the page after the one the server actually returned.
						page=newPage;
						pageTotal=newPageTotal;
						datalist.addAll(list);
						// The adapter shares the same list object; setting the adapter again
						// resets the list's scroll, which is why the saved position is restored
						// just below.
						adapter.datalist=datalist;
						listView.setAdapter(adapter);
						// Page 1 starts at the top, so the position is restored only for the pages
						// after it.
						if (page > 1) {
							listView.setSelection(lastSelection);
							listView.scrollTo(scrollX,scrollY);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(HistoryArticleActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		onHistoryArticle.defaultShowAlert=false;
		onHistoryArticle.waitingCancelable = true;
		onHistoryArticle.mContext = this;
		// The number of rows per page is fixed by DataCenter.CIRCLE_PER_PAGE_CNT, and the page
		// number is sent as a string.
		ServerProxy.getInstance().historyArticle(String.valueOf(infoPage), DataCenter.CIRCLE_PER_PAGE_CNT, category,onHistoryArticle);
	}
	@Override
	public void finish() {
		// Marks how this screen was left before closing it; both the back path and the return path
		// reach this.
		DataCenter.getInstance().resumeTag=2;
		super.finish();
	}
}
