/*
 * Shows doctor search results for a keyword or, when the keyword is empty, a doctor duty schedule
 * by date. onCreate reads the search extras, builds the hospital popup and the date controls, and
 * starts a page-1 load through getDoctorList. Each later filter change (hospital, date list,
 * previous or next day, a new day found in onResume) clears totaldoctorInfoList and loads page 1
 * again. getDoctorList chains one request per page, collects doctors into totaldoctorInfoList, and
 * only after the last page hands them to showDoctor, which picks the schedule adapter or the plain
 * list adapter by isShowDuty. The fields page, listGeneration, dateIndex, currentDate and areaId
 * are shared by all these paths and carry the current query.
 */
package com.calneno.huatuoyouyue.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.adapter.DoctorListAdapter;
import com.calneno.huatuoyouyue.adapter.DoctorListAdapter2;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.utils.DateUtil;
import com.calneno.huatuoyouyue.utils.DividerLine;
import com.calneno.huatuoyouyue.utils.GuideHelper;
import com.calneno.huatuoyouyue.vo.AreaVO;
import com.calneno.huatuoyouyue.vo.DoctorInfo;
import com.calneno.huatuoyouyue.vo.HospitalVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultAcitivy extends AppBaseActivity{
	private ListView doctorlist;
	private String key;
	private TextView nothingTxt;
	private SharedPreferences sharedPreferences;
	
	private String sid;
	private TextView introTxt;

	private RelativeLayout deptimeSelect;
	private TextView doctorlistDateTxt;
	private LinearLayout prevDate;
	private LinearLayout nextDate;
	private RelativeLayout hospitalSelector;
	private RelativeLayout doctorlist_worklistContainer;
	private ListView doctorlist_worklist;
	
	

	/**
	 * Dates offered in the schedule view; onCreate takes them from DataCenter.workingTime and
	 * getDoctorType replaces them. dateIndex points into this list.
	 */
	private Vector<String> timeList;
	/**
	 * 排班情况适配器
	 */
	private DoctorListAdapter2 adapter2;
	/**
	 * Index of the selected date in timeList. The previous and next buttons wrap it around both
	 * ends, and WorklistAdapter highlights the row at this index.
	 */
	private int dateIndex;
	private GuideHelper guideHelper;
	private TextView hosNameTxt;
	/**
	 * Hospital filter sent with every search. It starts as an empty string, the same value the
	 * "全部医馆" entries carry, and a popup click sets it to the chosen hosid.
	 */
	private String areaId;
	private String city;
	private Boolean onlyToday=false;
	/**
	 * Date from the last non-empty params given to getDoctorList. It keeps its value when a later
	 * call passes an empty date, and it is the date handed to the detail screen.
	 */
	private String currentDate="";
	/**
	 * True when the search keyword is empty. It selects the dated schedule controls in onCreate
	 * and the three-slot DoctorListAdapter2 in showDoctor.
	 */
	private  Boolean isShowDuty=false;
	private View parentView;
	
	// popupwindow
	private PopupWindow popupWindow;
	private RecyclerView myRecycleview;
	/**
	 * 1-based page for the next request. Every new query resets it inline, as page=1, inside its
	 * getDoctorList call.
	 */
	private int page=1;
	// Advanced on every page-1 load; replies to requests sent before it are ignored.
	private int listGeneration = 0;
	private int hosIndex=0;
	
     @Override
     protected void onCreate(Bundle savedInstanceState) {
    	 super.onCreate(savedInstanceState);
    	 mContext=this;
    	 // The "date" preference holds the last day seen by onResume, which uses it to detect a
    	 // day change.
    	 sharedPreferences=getSharedPreferences("date", 0);
    	 DataCenter.getInstance().ShowHospital=false;
   	  Bundle b0 = getIntent().getExtras();
   	  if(b0!=null){
   		    // 搜索的关键字
   		    key = b0.getString("key");
   		    // 搜索使用的类型
   		    sid = b0.getString("sid");
   		    // 是否只看今日
   		    onlyToday=b0.getBoolean("onlyToday");
   		    if(StringUtils.isNotBlank(b0.getString("city"))){
   		    	city = b0.getString("city");
   		    	Log.d("当前城市", city);
   		    }
   		    if(StringUtils.isNotBlank(b0.getString("cityName"))){
   		    	cityName = b0.getString("cityName");
   		    }
   		    areaId="";
   		    // A non-empty keyword is a name search, so no date schedule is shown.
   		    // DataCenter.showDoctorDuty is always set to the opposite of isShowDuty.
   		    if (key.length()>0) {
   		    	isShowDuty=false;
   		    	DataCenter.getInstance().showDoctorDuty=true;
			}else{
				isShowDuty=true;
				DataCenter.getInstance().showDoctorDuty=false;
			}
   		    // This assignment shares the same Vector object that DataCenter holds.
   		    timeList = DataCenter.getInstance().workingTime;
   		    Log.d("日期集合", timeList.toString());
   	  }else{
   		  finish();
   	  }
   	  
   	  
   	  // The title is the department name when departments are shown; an empty name sends the user
   	  // back to the main screen instead. Otherwise an empty keyword gives the today-only title or
   	  // the schedule title, and a keyword is used as the title itself.
   	  if( DataCenter.getInstance().showDepartment ){
   		  // 展示科室信息
   		  String departmentName = DataCenter.getInstance().getDepartmentName();
   		  if( departmentName.length() > 0 ){
   			  initView(7, R.layout.activity_doctorlist, R.layout.titlebar_child, departmentName);
   		  }else{
   			  backToMainActivity();
   			  return;
   		  }
   	  }else{
   		  if(isShowDuty){
   			if(onlyToday){
   				Log.d("判断条件", "1");
   				initView(7, R.layout.activity_doctorlist, R.layout.titlebar_child, "今日医生");
   			}else {
   				Log.d("判断条件", "2");
   				initView(7, R.layout.activity_doctorlist, R.layout.titlebar_child, "医生排班情况");
			}
   			       		
   		  }else{
   			  Log.d("判断条件", "3");
   			  initView(7, R.layout.activity_doctorlist, R.layout.titlebar_child, key);
   		  }
   	 
   	  }
   	
   	  
   	  deptimeSelect=(RelativeLayout) findViewById(R.id.doctorListTimeSelCon);
   	  doctorlistDateTxt=(TextView) findViewById(R.id.doctorlistDateTxt);
   	  
   	  guideHelper=new GuideHelper(this);
   	  // hosList starts with an "all hospitals" entry whose areaId is empty, followed by
   	  // DataCenter's areas in their order.
   	  hosList=new ArrayList<AreaVO>();
   	AreaVO areaVO=new AreaVO();
	areaVO.areaName="全部医馆";
	areaVO.areaId="";
	hosList.add(areaVO);
	   if( DataCenter.getInstance().areaList != null ){
        	int count = DataCenter.getInstance().areaList.size();
       for( int i=0;i< count;i++ ){
       	AreaVO area = DataCenter.getInstance().areaList.get(i);
       	hosList.add(area);
          }
	   }
   	  
   	  
	 // 加载popupwindow布局
		parentView = LayoutInflater.from(this).inflate(R.layout.popview_hospital, null);
		// 找到控件
		myRecycleview=(RecyclerView)parentView.findViewById(R.id.myRecycleview);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		myRecycleview.setLayoutManager(linearLayoutManager);
		myRecycleview.addItemDecoration(new DividerLine(myRecycleview.getContext(),DividerLine.LineDrawMode.VERTICAL));
   		mAdapter=new QuickAdapter();
   		mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
       myRecycleview.setAdapter(mAdapter);
       mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
				// Choosing a hospital discards the collected doctors, shows the hospital's name,
				// and reloads page 1 with no date, so currentDate keeps its previous value.
				totaldoctorInfoList.clear();
				List<HospitalVO>  datalist=mAdapter.getData();
				hosNameTxt.setText(datalist.get(i).hosName);
			  	areaId=datalist.get(i).hosid;
			  	getDoctorList(sid, key, "", page=1);
			  	popupWindow.dismiss();
			}
		});
       popupWindow=new PopupWindow(parentView);
       popupWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
       popupWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
       popupWindow.setFocusable(true);
       popupWindow.setBackgroundDrawable(new ColorDrawable());
       popupWindow.setOutsideTouchable(true);
	  // The hospital list is requested only when a city name arrived; otherwise the popup adapter
	  // stays empty.
	  if (!cityName.isEmpty()) {
		  executeHoslist();
	  }
       
       hosNameTxt=(TextView) findViewById(R.id.doctorlistHosNameTxt);
   	   hosNameTxt.setText("全部医馆");
   	   hospitalSelector=(RelativeLayout) findViewById(R.id.doctorListHospitalSelCon);
   	   // The hospital selector starts hidden. Its click opens the popup directly below it.
   	   hospitalSelector.setVisibility(View.GONE);
   	   
		hospitalSelector.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.d("判断条件", "弹窗");
				popupWindow.showAsDropDown(arg0);
			}
		});
  	  // 日期索引
  	  dateIndex=0;
   	  // In the schedule view with known dates, the first date is loaded and the date bar is shown
   	  // unless the search is for today only. In every other case the search has no date and the
   	  // date bar is hidden.
   	  if(isShowDuty&&timeList!=null&&timeList.size()>0){
   		  getDoctorList(sid, key, timeList.get(dateIndex),page=1);
   		  if(onlyToday){
   			deptimeSelect.setVisibility(View.GONE);
   		  }else{
   			deptimeSelect.setVisibility(View.VISIBLE);
   		  }
   	  } else {
   		  getDoctorList(sid, key, "",page=1);
   		 deptimeSelect.setVisibility(View.GONE);
   	  }
   	  
   	  
   	  doctorlist_worklistContainer=(RelativeLayout) findViewById(R.id.doctorlist_worklistContainer);
   	  doctorlist_worklist=(ListView) findViewById(R.id.doctorlist_worklist);
   	  doctorlist_worklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
   		  
   		  @Override
   		  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
   				  long arg3) {
   			  // Picking a row selects that date and reloads page 1 with an empty keyword. An
   			  // out-of-range row loads nothing but still closes the list.
   			  totaldoctorInfoList.clear();
   			  WorklistAdapter adapter=(WorklistAdapter) arg0.getAdapter();
   			  if(adapter==null){
   				  return;
   			  }
   			  if(timeList==null){
   				  return;
   			  }
   			  if(arg2>=0&& timeList.size()>arg2){
   				 dateIndex=arg2;
   				  getDoctorList(sid, "", timeList.get(arg2),page=1);
   			  }
   			  
   			  
   			  doctorlist_worklistContainer.setVisibility(View.GONE);
   		  }
   	  });
   	  deptimeSelect.setOnClickListener(new View.OnClickListener() {
   		  
   		  @Override
   		  public void onClick(View v) {
   			  // A new WorklistAdapter is set on each open, so the rows reflect the current
   			  // timeList and dateIndex.
   			  doctorlist_worklistContainer.setVisibility(View.VISIBLE);
   			  WorklistAdapter adapter=new WorklistAdapter(mContext);
   			  doctorlist_worklist.setAdapter(adapter);
   		  }
   	  });
   	  
   	  doctorlist_worklistContainer.setOnClickListener(new View.OnClickListener() {
   		  
   		  @Override
   		  public void onClick(View v) {
   			  // Tapping the container itself closes the date list.
   			  doctorlist_worklistContainer.setVisibility(View.GONE);
   		  }
   	  });
   	  
   	  nothingTxt = (TextView) findViewById(R.id.nothingTxt);
   
	  // 上一日
	  prevDate=(LinearLayout) findViewById(R.id.docListPrevDate);
	  prevDate.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			totaldoctorInfoList.clear();
			if(sid==null){
				return;
			}
			Vector<String> timeList2 = timeList;
			if(timeList2==null){
				return;
			}
			
			// Previous wraps from the first date to the last: with 3 dates and dateIndex 0,
			// dateIndex becomes 3 and then 2. With an empty list, dateIndex ends at -1 and the
			// range check skips the request.
			if(dateIndex<=0){
				dateIndex=timeList2.size();
			}
			dateIndex--;
			if(dateIndex>=0&&timeList2.size()>dateIndex){
				getDoctorList(sid, "", timeList2.get(dateIndex),page=1);
			}
				
		}
	});
	  
	  nextDate=(LinearLayout) findViewById(R.id.docListNextDate);
	  nextDate.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			totaldoctorInfoList.clear();
			if(sid==null){
				return;
			}
			Vector<String> timeList2 = timeList;
			if(timeList2==null){
				return;
			}
			int size = timeList2.size();
			// Next wraps from the last date to the first: with 3 dates and dateIndex 2, dateIndex
			// becomes -1 and then 0. With an empty list it ends at 0 and the range check skips the
			// request.
			if(dateIndex+1>=size){
				dateIndex=-1;
			}
			dateIndex++;
			if(dateIndex>=0&&timeList2.size()>dateIndex){
				getDoctorList(sid, "", timeList2.get(dateIndex),page=1);
			}
		}
	});
       doctorlist = (ListView) findViewById(R.id.doctorlist);
       
       doctorlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The list holds either adapter, depending on isShowDuty in showDoctor, so the id is
			// read through whichever type is set. Before any result arrives the adapter is null
			// and the id stays empty.
			BaseAdapter adapter=(BaseAdapter)arg0.getAdapter();
			String doctorId = "";
			if (adapter instanceof DoctorListAdapter) {
				DoctorListAdapter doctorAdapter=(DoctorListAdapter) adapter;
				if(doctorAdapter!=null){
					doctorId = doctorAdapter.getDoctorId(arg2);
				}
			}else{
				DoctorListAdapter2 doctorAdapter=(DoctorListAdapter2) adapter;
				if(doctorAdapter!=null){
					doctorId = doctorAdapter.getDoctorId(arg2);
				}
				
			}
			
		
			
			Log.d("跳转", ""+doctorId);
			// Ids that are empty or "0" open nothing.
			if( doctorId.length() == 0 || doctorId.equals("0") ){
				return;
			}
				// The detail screen gets the selected date along with the doctor id.
				Intent i = new Intent(mContext, DoctorDetailInfoActiviy.class);
				Bundle b = new Bundle();
				b.putString("date", currentDate);
				b.putString("did", doctorId);
				i.putExtras(b);
				startActivity(i);
			}
       });
       
     }
     
 	// 当前城市
 	private String cityName="";

	/**
	 * 查询医馆信息（查询地址）
	 */
	private void executeHoslist() {
		BaseAsyncResponseHandler handler=new BaseAsyncResponseHandler(){
			@Override
			public void onSuccess(String content) {

				super.onSuccess(content);
				Log.d("地区返回值", content);
				if(isSuccess()){
					
					try{
						
						JSONObject jObject=getJOject();
						// 全部的数据列表
						ArrayList<AreaVO> areaList =new ArrayList<AreaVO>();
						// Reads data.arealist into AreaVO objects. For the area whose areaId
						// equals the city extra, it fills the popup with an "all hospitals" entry
						// (empty hosid, so no hospital filter) followed by that area's hospitals.
						JSONObject obj2=jObject.getJSONObject("data");
						JSONArray arealist = obj2.getJSONArray("arealist");
						int length2 = arealist.length();
						List<HospitalVO> items=new ArrayList<HospitalVO>();
						
						for( int i=0;i< length2;i++ ){
							AreaVO areaVO=new AreaVO();
							areaVO.initWithJson(arealist.getJSONObject(i));
							Log.d("城市", areaVO.areaName);
							areaList.add(areaVO);
						}
						
						
						for (int i = 0; i < areaList.size(); i++) {
							if (areaList.get(i).areaId.equals(city)) {
								HospitalVO hospitalVO=new HospitalVO();
								hospitalVO.hosid="";
								hospitalVO.hosName="全部医馆";
								hospitalVO.hospitalAddress="全部";
								items.add(hospitalVO);
								items.addAll(areaList.get(i).hospitalList);
								mAdapter.replaceData(items);
							}
						}
						
						
					}catch (Exception e) {

					}
					
				}else{
					Log.d("区域按钮", "false");
				}

			}
		};
		
		handler.defaultShowAlert=false;
		// The waiting dialog is shown only when the guide check returns false.
		handler.showWaiting=!guideHelper.guideCheck();
		handler.waitingCancelable=true;
		handler.mContext=this;
		ServerProxy.getInstance().getAreaList(handler);
	}
	
	
	/**
	 * 医馆列表集合
	 */
	private ArrayList<AreaVO> hosList;
	
	/**
	 * 列表适配器
	 */
	private DoctorListAdapter adapter=null;
	
	public QuickAdapter mAdapter;
	
	ArrayList<DoctorInfo> totaldoctorInfoList=new ArrayList<DoctorInfo>();
	
	 /**
	  * Requests one page of doctors for keyword key and date params (an empty date keeps the
	  * previous one), together with the current city and areaId. pageNum 1 starts a fresh result
	  * set. Both views stay hidden until the reply arrives, and the reply handler requests any
	  * later pages itself.
	  */
	 private void getDoctorList(final String sid, final String key, final String params,final int pageNum) {
		 if(!params.isEmpty()){
	   		  // 设置日期
	   		  currentDate=params;
	   	  }
		 Log.d("当前日期", currentDate+"======="+city+"===="+areaId);
		 if (doctorlist != null) {
			 doctorlist.setVisibility(View.GONE);
		 }
		 if (nothingTxt != null) {
			 nothingTxt.setVisibility(View.GONE);
		 }
		 // Only a first page opens a new generation. The chained pages 2, 3 and so on of the same
		 // query keep the number captured here, so their replies are still accepted.
		 if (pageNum == 1) {
			 listGeneration++;
		 }
		 final int generation = listGeneration;
		 BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
			 @Override
			 public void onSuccess(String content) {
				 super.onSuccess(content);
				 // A reply from an older query is dropped, for example page 2 of a search that a
				 // new date replaced before that reply arrived.
				 if (generation != listGeneration) {
					 return;
				 }
			
				 if( isSuccess() ){
					 try {
						 Log.d("医生查询-----", content+"===");
						 if (doctorlist != null) {
							 doctorlist.setVisibility(View.VISIBLE);
						 }
						 if (nothingTxt != null) {
							 nothingTxt.setVisibility(View.GONE);
						 }
						 JSONObject obj = getJOject().getJSONObject("data");
						 DataCenter dataCenter = DataCenter.getInstance();
						
						 //判断当前页数和总页数
						 if(obj!=null){
							 // currentPage is also stored in DataCenter. It decides whether
							 // another page is requested and, further down, whether the list is
							 // drawn.
							 int currentPage = obj.getInt("page");
							 dataCenter.currentPage=currentPage;
							 int totalPage = obj.getInt("totalPage");
							 if (dataCenter.currentPage<totalPage) {
								 // Pages are fetched one after another: each reply asks for the
								 // next page until the server's page reaches totalPage. With
								 // totalPage 3, reply 1 requests page 2 and reply 2 requests page
								 // 3. The page field is shared, so every new search must reset it
								 // to 1.
								 getDoctorList(sid, key, params,++page);
							 }
							 ArrayList<DoctorInfo> list = new ArrayList<DoctorInfo>();
							 
							 JSONArray jArray = obj.getJSONArray("list");
							 int count = jArray.length();
							
							 // An empty page shows the empty text. Every accepted successful reply
							 // makes the list visible again before parsing.
							 if( count == 0 ){
								 if (nothingTxt != null) {
									 nothingTxt.setVisibility(View.VISIBLE);
								 }
								 if (doctorlist != null) {
									 doctorlist.setVisibility(View.GONE);
								 }
								
							 }
							 for( int i=0;i<count;i++ ){
								 DoctorInfo doctorInfo = new DoctorInfo();
								 JSONObject dObj = jArray.getJSONObject(i);
								 
								 doctorInfo.dname = dObj.getString("dname");
								 doctorInfo.docid = dObj.getString("did");
								 // 图片地址
								 doctorInfo.thumb = dObj.getString("thumb");
								 // Thumbnails longer than 4 characters are switched to the sized
								 // file, so a/b.jpg becomes a/b_150x150.jpg. Names without .jpg
								 // stay unchanged.
								 if( doctorInfo.thumb.length() > 4 ){
									 doctorInfo.thumb = doctorInfo.thumb.replace(".jpg", "_150x150.jpg");
								 }
								 doctorInfo.score = dObj.getInt("score");
								
								 doctorInfo.scount = dObj.getInt("scount");
								 doctorInfo.jtitle = dObj.getString("jtitle");
								 
								 doctorInfo.intro = dObj.getString("intro");
								 //是否正在值班中
								 doctorInfo.dutyValue=dObj.getString("duty");
								 // duty is true only when the duty string equals
								 // DoctorInfo.DUTY_WORKING.
								 doctorInfo.duty = doctorInfo.dutyValue.equals(DoctorInfo.DUTY_WORKING);
								 doctorInfo.skill= dObj.getString("skill");
								 // 在此处获取到医生排班情况
								 // 查看值班状态
								 if (doctorInfo.duty) {
									
									JSONArray timeJsonArray = dObj.getJSONArray("timeList");
									addTimeList(timeJsonArray, doctorInfo);
									list.add(0, doctorInfo); 
								 }else{
								 			JSONArray jsonArray = dObj.getJSONArray("timeList");
											addTimeList(jsonArray, doctorInfo);
											list.add(doctorInfo); 
									}
							
								 
								 // Each parsed doctor is also registered with DataCenter.
								 dataCenter.addDoctor(doctorInfo);
							 }
							 // a first page starts the list again (a search asked for twice adds once)
							 if (pageNum == 1) {
								 totaldoctorInfoList.clear();
							 }
							 totaldoctorInfoList.addAll(list);
						
							// The list is drawn only when the reply for the final page arrives,
							// using everything collected across all pages.
							if (dataCenter.currentPage==totalPage) {
								 
								showDoctor(totaldoctorInfoList);
							}
							 
							 
						 }
						 
					

					}catch ( Exception e) {
						// Any missing field or parse error shows the empty text for the whole
						// query.
						Log.d("医生查询", "解析失败", e);
						if (nothingTxt != null) {
							nothingTxt.setVisibility(View.VISIBLE);
						}
						if (doctorlist != null) {
							doctorlist.setVisibility(View.GONE);
						}

					}
				}else{
					// A reply the server marks as failed also shows the empty text.
					if (nothingTxt != null) {
						 nothingTxt.setVisibility(View.VISIBLE);
					 }
					 if (doctorlist != null) {
						 doctorlist.setVisibility(View.GONE);
					 }
				}
			}
		 };

		 // When a date is given, the header shows it converted by strToDateStr, then four spaces,
		 // then the weekday from getWeekByStr2.
		 if(params.length()>0){
			 String timeto = CommonUtil.strToDateStr(params)+"    ";
			 String timeFrom = CommonUtil.getWeekByStr2(params);
			 timeto=timeto+timeFrom;
			 doctorlistDateTxt.setText(timeto);
			 Log.d("日期", ""+timeto);
		 }

		 handler.mContext = mContext;
		 handler.defaultShowAlert = false;
		 handler.showWaiting = true;
		 // DataCenter.psize and the page number are sent as strings with the filters. currentDate
		 // is sent even when params was empty.
		 String pageStartNumber=DataCenter.getInstance().psize;
		 ServerProxy.getInstance().searchDoctor(sid, city, key, currentDate,areaId,pageStartNumber,String.valueOf(pageNum), handler);

	
		 }
private void addTimeList(JSONArray jsonArray,DoctorInfo doctorInfo){
	
	// Appends each entry of the doctor's JSON timeList to doctorInfo.timeList, creating the list
	// first if needed. A read error stops the loop and keeps the entries added so far.
	try {
		if (doctorInfo.timeList==null) {
			doctorInfo.timeList=new ArrayList<String>();
		}
		 int length = jsonArray.length();
		 for (int j = 0; j < length; j++) {
				 String index =jsonArray.getString(j);
				 doctorInfo.timeList.add(index);
		 }
	 
		} catch (Exception e) {

		}
	
}
	//判断是否搜索医生排班情况
	private void showDoctor(ArrayList<DoctorInfo>list){
		CommonUtil.getDisplayMetricsByContext(mContext);
		 // In the schedule view, the first three entries of each doctor's timeList pick the slots:
		 // with ["1","0","1"] the doctor goes into first and third. Doctors with no entries are
		 // skipped, and the first three entries are read for every other doctor.
		 if(isShowDuty){
			 ArrayList<DoctorInfo>first=new ArrayList<DoctorInfo>();
			 ArrayList<DoctorInfo>second=new ArrayList<DoctorInfo>();
			 ArrayList<DoctorInfo>third=new ArrayList<DoctorInfo>();
			 for (int i = 0,length=list.size(); i <length; i++) {
					DoctorInfo doctorInfo=list.get(i);
					Log.d("医生排班情况==============", doctorInfo.dname+"==="+doctorInfo.timeList);
					if (doctorInfo.timeList==null||doctorInfo.timeList.size()==0) {
						continue;
					}
					if (doctorInfo.timeList.get(0).equals("1")) {
						first.add(doctorInfo);
					}
					if (doctorInfo.timeList.get(1).equals("1")) {
						second.add(doctorInfo);
					}
					if (doctorInfo.timeList.get(2).equals("1")) {
						third.add(doctorInfo);
					}
				}
			 // A new DoctorListAdapter2 is built on each full load and given the three slot lists.
			 adapter2=new DoctorListAdapter2(0, this);
			 adapter2.loadData(first, second, third);
			 doctorlist.setAdapter(adapter2);
			 adapter2.notifyDataSetChanged();
			 adapter2.notifyDataSetInvalidated();
		 }else{
			 // The keyword view shows every collected doctor in the order gathered.
			 adapter = new DoctorListAdapter(list, mContext);
			 doctorlist.setAdapter(adapter);
		 }
		 
	}
	@Override
	protected void onResume() {
		
		super.onResume();
		// Compares today's date with the one stored in the "date" preference. The first run only
		// stores it. A changed day stores the new date, clears the collected doctors, and fetches
		// fresh working dates through getDoctorType.
		String format = DateUtil.dateToYMD(new Date());
		String string = sharedPreferences.getString("date", "");
		if(string.isEmpty()){
			Log.d("获取日期-------", format+"==="+sharedPreferences.getString("date", ""));
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("date", format);
			editor.commit();
		}else{
			Log.d("获取日期", format+"==="+sharedPreferences.getString("date", ""));
			if(!sharedPreferences.getString("date", "").equals(format)){
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("date", format);
				editor.commit();
				 totaldoctorInfoList.clear();
				getDoctorType();
				
			}
		}
		 
		
	}
	/**
	 * Fetches the home data for DataCenter.lastSelectedHosId, rebuilds the working dates from
	 * data.tlist, then reloads page 1 for the first date with the original keyword.
	 */
	private void getDoctorType(){
		// 历史调理医生
		RelativeLayout historyDoctorContainer=(RelativeLayout) findViewById(R.id.historyDoctorContainer);
		// 同科室医生
		 RelativeLayout sameDepartDoctorContainer=(RelativeLayout) findViewById(R.id.sameDepartDoctorContainer);

		BaseAsyncResponseHandler handler=new BaseAsyncResponseHandler(){
			@Override
			 public void onSuccess(String content) {
			
				super.onSuccess(content);
			
				Log.d("地区返回值同科医生查询接口", content);
				if(isSuccess()){
					
					try {
						JSONObject tlist = getJOject();
						// A reply without a JSON body ends here quietly.
						if( tlist == null ){
							return;
						}
						
						
						JSONArray array = tlist.getJSONObject("data").getJSONArray("tlist");
						int count = array.length();
						
						Vector<String> numberList=new Vector<String>();
						
						for( int i=0;i< count;i++ ){
							String date = array.getString(i);
							// Each date is converted with strDateToStr before it is stored.
							String transDate = CommonUtil.strDateToStr( date );
							numberList.add(transDate);
						}
						
						// 可用的时间集合
						DataCenter.getInstance().workingTime = numberList;
						timeList=numberList;
						// 初始化
						dateIndex = 0;
						getDoctorList(sid, key, timeList.get(dateIndex),page=1);
						
					}catch (Exception e) {
						Log.d("日期查询", "解析失败", e);
						if (nothingTxt != null) {
							nothingTxt.setVisibility(View.VISIBLE);
						}
						if (doctorlist != null) {
							doctorlist.setVisibility(View.GONE);
						}
						
					}
				}
			}
		};
		
		
		handler.showWaiting=!guideHelper.guideCheck();
		handler.waitingCancelable=true;
		
		handler.defaultShowAlert=false;
		handler.mContext=this;
		ServerProxy.getInstance().getHome(DataCenter.getInstance().lastSelectedHosId,handler);
		
		
	}
		
		/**
		 * 门诊日程列表适配器
		 */
		class WorklistAdapter extends BaseAdapter{
			private Context context;
			
			public WorklistAdapter(Context context){
				this.context=context;
			}
			@Override
			public int getCount() {
				// A missing date list shows no rows.
				if(timeList==null){
					return 0;
				}else{
					return timeList.size();
				}
				
			}

			@Override
			public Object getItem(int arg0) {
				return arg0;
			}

			@Override
			public long getItemId(int arg0) {
				return arg0;
			}

			@Override
			public View getView(int arg0, View arg1, ViewGroup arg2) {
				// A recycled row is reused; otherwise a new row is inflated.
				if(arg1==null){
					arg1=LayoutInflater.from(mContext).inflate(R.layout.listitem_worktimelist, null);
				}
				
				final TextView  timeText=(TextView) arg1.findViewById(R.id.listitem_workTimeTxt);
				
				// The selected date is drawn in bluegreen and every other date in black, so a
				// reused row never keeps an old color.
				if(arg0==dateIndex){
					timeText.setTextColor(context.getResources().getColor(R.color.bluegreen));
				}else{
					timeText.setTextColor(context.getResources().getColor(R.color.black));
				}
				String string = timeList.get(arg0);
				if (string!=null) {
					String timeto = CommonUtil.strToDateStr(string)+"    ";
					String transDate = CommonUtil.getWeekByStr2(string);
					timeText.setText(timeto + transDate);
				}
				return arg1;
			}
			
		}
		/**
		 * Binds each HospitalVO to a row in the hospital popup, showing its name and its address
		 * with the "地址：" prefix.
		 */
		public static class QuickAdapter extends BaseQuickAdapter<HospitalVO, BaseViewHolder> {
						
					public QuickAdapter() {
						super(R.layout.item_doctor_info2);
					}
										
					@Override
					protected void convert(BaseViewHolder helper, HospitalVO item) {
						
						helper.setText(R.id.hosName,""+item.hosName);
						helper.setText(R.id.address, "地址："+item.hospitalAddress);
						
   					
					}
					
		 }
		
	
	
	
	
}
