/*
 * Shows server articles a page at a time in a list, with a side drawer of categories that filters
 * them. historyArticle requests one page for a category. Its handler appends that page to datalist
 * only when the category is still selectCategory and the page is the first or the next one, then
 * takes page and pageTotal from the response. Reaching the list's end while idle asks for page+1
 * until pageTotal is reached, and picking a category in the drawer restarts at page 1. Tapping an
 * article opens MyProgressActivity on its pageUrl.
 */
package com.calneno.huatuoyouyue.main;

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

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.adapter.HistoryArticleAdapter;
import com.calneno.huatuoyouyue.adapter.HistoryArticleTypeApdater;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.vo.HistoryArticleTypeVO;
import com.calneno.huatuoyouyue.vo.HistoryArticleVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryArticleActivity extends AppBaseActivity {

	private ImageView setupBtn;
	ListView listView;
	HistoryArticleAdapter adapter;
	DrawerLayout articleDrawLayout;
	LinearLayout articleTypeDraw;
	ListView typelist;
	HistoryArticleTypeApdater typeAdapter;
	DisplayMetrics metrics;

	/**
	 * Where the list stood when it reached its end. setAdapter is called again for each new page,
	 * so these values are put back once a later page is shown.
	 */
	private int lastSelection=0,scrollX=0,scrollY=0;
	/**
	 * Both start at 1, so no further page is asked for until the first response sets the real
	 * totalPage.
	 */
	private int pageTotal=1;
	private int page=1;
	
	ArrayList<HistoryArticleVO> datalist=new ArrayList<HistoryArticleVO>();
	/**
	 * Category sent with each request; a response is kept only if it was asked for this category.
	 */
	private String selectCategory="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		initView(7, R.layout.activity_historyarticle,R.layout.titlebar_child_righticon,"资讯信息");
		metrics=CommonUtil.getDisplayMetricsByContext(mContext);
		setupBtn=(ImageView)mWindow.findViewById(R.id.titleBarOpBtn);
		setupBtn.setImageResource(R.drawable.history_article_icon);
		setupBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The categories are first requested at the end of onCreate. If the list is still
				// empty when the button is tapped, for instance because that request failed, they
				// are requested again while the drawer opens.
				if(typeAdapter.getCount()==0){
					getArticleType();
				}
				articleDrawLayout.openDrawer(articleTypeDraw);
			}
		});
		
		FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)setupBtn.getLayoutParams();
		// at density 1.5 the button is 66 px, at 3.0 it is 132 px.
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HistoryArticleVO vo=adapter.getItem(position);
				Intent intent=new Intent(mContext,MyProgressActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("url", vo.pageUrl);
				bundle.putString("title", "");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
	            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
	                //判断是否滚动到底部
	                if(view.getLastVisiblePosition() == view.getCount()-1){
	                    //加载更多功能的代码
	                	lastSelection=view.getLastVisiblePosition();
	            		scrollX=listView.getScrollX();
	            		scrollY=listView.getScrollY();
	            		// With page 2 and pageTotal 3, page 3 is requested; at page 3 nothing more
	            		// is loaded.
	            		if(pageTotal>page){
		                	historyArticle(page+1,selectCategory);
		                }
	                }
	            }
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		articleTypeDraw=(LinearLayout)findViewById(R.id.articleTypeDraw);
		articleDrawLayout=(DrawerLayout)findViewById(R.id.articleDrawLayout);
    	typelist=(ListView)findViewById(R.id.historyArticleTypeList);
    	typelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HistoryArticleTypeVO vo=typeAdapter.getItem(position);
				// Set before the request, so a reply still on its way for the former category
				// fails the handler's check and is dropped.
				selectCategory=vo.type;
				historyArticle(1,vo.type);
				articleDrawLayout.closeDrawer(articleTypeDraw);
			}
		});
    	getArticleType();
	}
	
	private void getArticleType(){
		BaseAsyncResponseHandler handler=new BaseAsyncResponseHandler(){

		@Override
		public void onSuccess(String ds) {
			super.onSuccess(ds);
			if(isSuccess()){
				try{
				JSONArray jarr=getJOject().getJSONObject("data").getJSONArray("list");
				ArrayList<HistoryArticleTypeVO> tempdatalist=new ArrayList<HistoryArticleTypeVO>();
				int size=jarr.length();
				for(int i=0;i<size;i++){
					HistoryArticleTypeVO vo=new HistoryArticleTypeVO();
					vo.initWithJson(jarr.getJSONObject(i));
					tempdatalist.add(vo);
				}
				// The whole category list is replaced and shown through setAdapter; a reply that
				// fails to parse leaves the drawer as it was.
				typeAdapter.datalist=tempdatalist;
				typelist.setAdapter(typeAdapter);
				}
				catch(Exception ee){}
			}
		}};
		handler.defaultShowAlert=false;
		handler.waitingCancelable=true;
		handler.mContext=this;
		ServerProxy.getInstance().articleCategory(handler);
	}
	
	private void clearArticleData(){
		lastSelection=0;scrollX=0;scrollY=0;
		// Page 1 is collected in a fresh list, so the shown articles stay until it arrives.
		datalist=new ArrayList<HistoryArticleVO>();
	}
	
	private void historyArticle(int page,String currCategoryId){
		if(page==1){
			clearArticleData();
		}
		BaseAsyncResponseHandler handler=new BaseAsyncResponseHandler(){

		@Override
		public void onSuccess(String ds) {
			super.onSuccess(ds);
			// a page asked for twice (the list stopped at its end again before it came) is added once
			if(isSuccess() && currCategoryId.equals(selectCategory) && (page==1 || page==HistoryArticleActivity.this.page+1)){
				// A page that can't be parsed adds none of its items.
				try{
				JSONObject tempobj=getJOject().getJSONObject("data");
				JSONArray jarr=tempobj.getJSONArray("list");
				int newPage=tempobj.getInt("page");
				int newPageTotal=tempobj.getInt("totalPage");
				ArrayList<HistoryArticleVO> list=new ArrayList<HistoryArticleVO>();
				int size=jarr.length();
				for(int i=0;i<size;i++){
					HistoryArticleVO vo=new HistoryArticleVO();
					vo.initWithJson(jarr.getJSONObject(i));
					list.add(vo);
				}
				// The server's page and totalPage replace the counters, so the next end-of-list
				// load asks for the page after the one received.
				HistoryArticleActivity.this.page=newPage;
				HistoryArticleActivity.this.pageTotal=newPageTotal;
				datalist.addAll(list);
				adapter.datalist=datalist;
				listView.setAdapter(adapter);
				// Page 1 starts at the top; later pages go back to the saved row.
				if(HistoryArticleActivity.this.page>1){
					listView.setSelection(lastSelection);
					listView.scrollTo(scrollX, scrollY);
				}
				}
				catch(Exception ee){
					CommonUtil.showToask(mContext, "数据加载失败");
				}
			}
		}};
		handler.defaultShowAlert=false;
		handler.waitingCancelable=true;
		handler.mContext=this;
		// The page number is sent as text, with DataCenter.CIRCLE_PER_PAGE_CNT as page size.
		ServerProxy.getInstance().historyArticle(String.valueOf(page),DataCenter.CIRCLE_PER_PAGE_CNT,currCategoryId, handler);
	}
	
	@Override
	public void finish(){
		// Writes 2 into the shared DataCenter's resumeTag before closing, for whichever screen
		// reads it.
		DataCenter.getInstance().resumeTag=2;
		super.finish();
	}
}
