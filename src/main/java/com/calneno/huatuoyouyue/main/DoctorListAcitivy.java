/*
 * Shows a paged doctor search, optionally filtered by hospital and working date, and opens a
 * doctor's detail screen when a row is tapped. onCreate reads the launch extras and chooses
 * between a plain keyword list and a duty schedule view. It then wires the hospital popup, the
 * date drop-down and the previous/next date buttons, and starts the first search. Every search
 * goes through getDoctorList, which fetches pages one after another, gathers them in
 * totaldoctorInfoList and passes the whole list to showDoctor after the last page. The filter
 * state lives in fields shared by all these paths (currentDate, areaId, city, timeList,
 * dateIndex), and onResume reloads the working dates through getDoctorType when the stored day has
 * changed.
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

public class DoctorListAcitivy extends AppBaseActivity {
    private String key;
    private ListView doctorlist;
    private TextView nothingTxt;

    private DoctorListAdapter adapter = null;
    private DoctorListAdapter2 adapter2;
    private String sid;
    private RelativeLayout deptimeSelect;
    private TextView doctorlistDateTxt;
    private LinearLayout prevDate, nextDate;
    private ListView doctorlist_worklist;
    private RelativeLayout doctorlist_worklistContainer;
    private GuideHelper guideHelper;

    private View parentView;
    private PopupWindow popupWindow;

    private RecyclerView myRecycleview;
    public  QuickAdapter mAdapter ;
    private ArrayList<AreaVO> hosList;
    private RelativeLayout hospitalSelector ;
    /**
     * When true, the duty view is titled for today and the date selector stays hidden.
     */
    private Boolean onlyToday = false;
    /**
     * currentDate keeps the last non-empty date given to getDoctorList; calls with an empty date
     * reuse it, and it is also passed to the detail screen. city comes from the extras and serves
     * both as a search filter and as the area id matched in executeHoslist.
     */
    private String city,currentDate = "";
    /**
     * True when the launch key is empty; showDoctor then groups results by working slot instead of
     * showing a flat list.
     */
    private Boolean isShowDuty = false ;
    /**
     * Page number of the running search. Calls write page = 1 to reset it and pass 1, and each
     * reply that reports more pages pre-increments it for the next request.
     */
    private int page = 1;
    // Advanced on every page-1 load; replies to requests sent before it are ignored.
    private int listGeneration = 0;
    /**
     * Gathers doctors across all pages of one search. It is cleared before a new search and again
     * on a first-page reply, and it is drawn only once the last page arrives.
     */
    ArrayList<DoctorInfo> totaldoctorInfoList = new ArrayList<>();
    private int hosIndex = 0;
    private SharedPreferences sharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Private preferences holding the year-month-day last seen in onResume, used to detect
        // that the day has changed.
        sharedPreferences = this.getSharedPreferences("date", Context.MODE_PRIVATE);
        DataCenter.getInstance().ShowHospital = false;
        // 接收参数
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            key = extras.getString("key");
            sid = extras.getString("sid");
            onlyToday = extras.getBoolean("onlyToday");
            if (StringUtils.isNotBlank(extras.getString("city"))){
                city = extras.getString("city");
            }
            if (StringUtils.isNotBlank(extras.getString("cityName"))){
                cityName = extras.getString("cityName");
            }
            areaId = "";
            // A non-empty key means a plain keyword search with no duty grouping here, and
            // DataCenter's showDoctorDuty is set to the opposite of isShowDuty.
            if (key.length() > 0) {
                this.isShowDuty = false ;
                DataCenter.getInstance().showDoctorDuty = true ;
            } else {
                this.isShowDuty = true ;
                DataCenter.getInstance().showDoctorDuty = false ;
            }
            // The selectable working dates come from DataCenter; getDoctorType replaces them when
            // the day changes.
            this.timeList =  DataCenter.getInstance().workingTime ;
        } else{
            finish();
        }

        // With department display on, the title is the department name. An empty name sends the
        // user back to the main screen before any view is built.
        if (DataCenter.getInstance().showDepartment) {
            String titleShow = DataCenter.getInstance().getDepartmentName();
            if (titleShow.length() <= 0) {
                backToMainActivity();
                return;
            }
            this.initView(7, R.layout.activity_doctorlist,
                    R.layout.titlebar_child, titleShow);
        } else {
            if(isShowDuty){
                if (onlyToday){
                    Log.d("判断条件","1");
                    this.initView(7, R.layout.activity_doctorlist,
                            R.layout.titlebar_child, "今日医生");
                }else {
                    Log.d("判断条件","2");
                    this.initView(7, R.layout.activity_doctorlist,
                            R.layout.titlebar_child, "医生排班情况");
                }
            }else {
                Log.d("判断条件","3");
                this.initView(7, R.layout.activity_doctorlist,
                        R.layout.titlebar_child, key);
            }
        }

        deptimeSelect = (RelativeLayout) findViewById(R.id.doctorListTimeSelCon);
        doctorlistDateTxt = (TextView) findViewById(R.id.doctorlistDateTxt);

        guideHelper = new GuideHelper(this);

        hosList = new ArrayList<AreaVO>();
        AreaVO hospitalVO = new AreaVO();
        hospitalVO.areaName = "全部医馆";
        hospitalVO.areaId = "";
        hosList.add(hospitalVO);
        if (DataCenter.getInstance().areaList!=null){
            int count = DataCenter.getInstance().areaList.size();
            for (int i = 0; i <count; i++) {
                AreaVO hosbean = DataCenter.getInstance().areaList.get(i);
                hosList.add(hosbean);
            }
        }
        //列表填充器
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        //获得布局
        parentView = layoutInflater.inflate(R.layout.popview_hospital, null);
        // The popup's rows are filled by executeHoslist through replaceData.
        myRecycleview = (RecyclerView) parentView.findViewById(R.id.myRecycleview);
        LinearLayoutManager mManager = new LinearLayoutManager(this);
        myRecycleview.setLayoutManager(mManager);
        myRecycleview.addItemDecoration(new DividerLine(myRecycleview.getContext(), DividerLine.LineDrawMode.VERTICAL));
        mAdapter = new QuickAdapter();
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        myRecycleview.setAdapter(mAdapter);
        // 简单点击事件
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                totaldoctorInfoList.clear();
                List<HospitalVO> data= mAdapter.getData();
                hosNameTxt.setText(data.get(position).hosName);
                areaId = data.get(position).hosid;
                getDoctorList(sid, key, "",page = 1);
                popupWindow.dismiss();
            }
        });

        popupWindow = new PopupWindow(parentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // With focus, a background drawable and outside touch enabled, a tap outside the popup
        // dismisses it.
        popupWindow.setOutsideTouchable(true);
        // The hospital list is requested only when a city name came with the launch extras.
        if (!cityName.isEmpty()) {
            executeHoslist();
        }

        hosNameTxt = (TextView) findViewById(R.id.doctorlistHosNameTxt);
        hosNameTxt.setText("全部医馆");

        // 选择医院
        hospitalSelector = (RelativeLayout) findViewById(R.id.doctorListHospitalSelCon);

        hospitalSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("判断条件","弹窗");
                popupWindow.showAsDropDown(view);
            }
        });

        // For the first search, the duty view with known dates starts on the first date and shows
        // the date selector unless onlyToday is set. Otherwise it searches with no date and hides
        // the selector.
        dateIndex = 0;
        if (isShowDuty  && this.timeList != null && this.timeList.size() > 0) {
            getDoctorList(sid, key, this.timeList.get(dateIndex),page = 1);
            if (onlyToday){
                deptimeSelect.setVisibility(View.GONE);
            }else {
                deptimeSelect.setVisibility(View.VISIBLE);
            }

        } else {
            getDoctorList(sid, key,  "",page = 1);
            deptimeSelect.setVisibility(View.GONE);
        }

        doctorlist_worklistContainer = (RelativeLayout) findViewById(R.id.doctorlist_worklistContainer);
        doctorlist_worklist = (ListView) findViewById(R.id.doctorlist_worklist);
        // Choosing a row searches that date from page 1 with an empty key, records the row in
        // dateIndex so the list highlights it next time, and closes the list. A row outside
        // timeList only closes it.
        doctorlist_worklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                totaldoctorInfoList.clear();
                WorklistAdapter adapter = (WorklistAdapter) adapterView
                        .getAdapter();
                if (adapter == null) {
                    return;
                }
                if (timeList == null) {
                    return;
                }
                if (i >= 0 && timeList.size() > i) {
                    dateIndex = i;
                    getDoctorList(sid, "",
                            timeList.get(i),page = 1);

                }
                doctorlist_worklistContainer.setVisibility(View.GONE);
            }
        });

        deptimeSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                doctorlist_worklistContainer.setVisibility(View.VISIBLE);
                // A fresh adapter on each open makes the rows reflect the current timeList and
                // dateIndex.
                WorklistAdapter adapter = new WorklistAdapter(
                        mContext);
                doctorlist_worklist.setAdapter(adapter);
            }
        });

        doctorlist_worklistContainer
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the dimmed container around the list closes it without changing
                        // the date.
                        doctorlist_worklistContainer
                                .setVisibility(View.GONE);
                    }
                });

        nothingTxt = (TextView) findViewById(R.id.nothingTxt);

        prevDate = (LinearLayout) findViewById(R.id.docListPrevDate);
        // Steps back one date, wrapping from the first to the last, and searches with an empty
        // key. With three dates, dateIndex 0 becomes 3 and then 2, and date 2 is searched. With no
        // dates it becomes 0, then -1, and returns without a request.
        prevDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                totaldoctorInfoList.clear();
                if (sid == null) {
                    return;
                }
                if (timeList == null) {
                    return;
                }
                if (dateIndex <= 0) {
                    dateIndex = timeList.size();
                }
                dateIndex--;
                if (dateIndex < 0) {
                    return;
                }
                if (timeList.size() > dateIndex) {
                    getDoctorList(sid, "",
                            timeList.get(dateIndex),page = 1);
                }
            }
        });

        nextDate = (LinearLayout) findViewById(R.id.docListNextDate);
        // Steps forward one date, wrapping from the last to the first. With three dates, dateIndex
        // 2 gives 2 + 1 >= 3, so it is set to -1 and then 0. With no dates it ends at 0 and the
        // size check skips the request.
        nextDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                totaldoctorInfoList.clear();
                if (sid == null) {
                    return;
                }
                if (timeList == null) {
                    return;
                }
                int size = timeList.size();
                if (dateIndex + 1 >= size) {
                    dateIndex = -1;
                }
                dateIndex++;
                if (dateIndex < 0) {
                    return;
                }
                if (timeList.size() > dateIndex) {
                    getDoctorList(sid, "",
                            timeList.get(dateIndex),page = 1);
                }
            }
        });

        doctorlist = (ListView) findViewById(R.id.doctorlist);
        doctorlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The id is read from whichever adapter showDoctor installed. An empty id or "0"
                // is ignored; otherwise the detail screen opens with the id and the current search
                // date.
                BaseAdapter adapter1 = (BaseAdapter)arg0.getAdapter();
                String did ;
                if (adapter1 instanceof DoctorListAdapter){
                    DoctorListAdapter adapter = (DoctorListAdapter) adapter1;
                    if (adapter != null) {
                        did = adapter.getDoctorId(arg2);
                    } else {
                        did = "";
                    }
                }else {
                    DoctorListAdapter2 adapter = (DoctorListAdapter2) adapter1;
                    if (adapter != null) {
                        did = adapter.getDoctorId(arg2);
                    } else {
                        did = "";
                    }
                }
                Log.d("跳转",did+"");
                if (did.length() == 0 || did.equals("0")) {
                    return;
                }
                Intent intent = new Intent(mContext, DoctorDetailInfoActiviy.class);
                Bundle data = new Bundle();
                data.putString("date", currentDate);
                data.putString("did", did);
                intent.putExtras(data);
                startActivity(intent);
            }

        });

    }

    /**
     * Hospital filter sent with every search. It is empty at start and after picking the first
     * popup row, whose hosid is empty.
     */
    private String areaId;
    /**
     * Only its emptiness is used here: a non-empty value triggers the hospital list request.
     */
    private String cityName = "";

    private TextView introTxt;

    /**
     * Sends one page of the doctor search, and its reply handler chains the remaining pages. The
     * request always uses the fields currentDate, city and areaId, so an empty applyDate searches
     * the last chosen date. The list and the empty-text view are both hidden until a reply decides
     * which one to show.
     */
    private void getDoctorList(final String sid, final String key, final String applyDate, final int page) {
        if (!applyDate.isEmpty()){
            currentDate = applyDate;
        }
        Log.d("当前日期",  currentDate + "=======" + city +"====" +areaId);
        if (doctorlist != null) {
            doctorlist.setVisibility(View.GONE);
        }
        if (nothingTxt != null) {
            nothingTxt.setVisibility(View.GONE);
        }

        // Only a first page starts a new generation, so follow-up pages of the same search share
        // it and are accepted, while replies to an earlier search are dropped. For example, pick
        // date A (generation 1), then date B (generation 2) before A answers: A's reply sees 1 !=
        // 2 and is discarded.
        if (page == 1) {
            listGeneration++;
        }
        final int generation = listGeneration;
        BaseAsyncResponseHandler resp = new BaseAsyncResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (generation != listGeneration) {
                    return;
                }
                if (isSuccess()) {
                    try {
                        Log.d("医生查询-----", content+"===");
                        if (doctorlist != null) {
                            doctorlist.setVisibility(View.VISIBLE);
                        }
                        if (nothingTxt != null) {
                            nothingTxt.setVisibility(View.GONE);
                        }
                        JSONObject retJO = this.getJOject();
                        JSONObject dataJO = retJO.getJSONObject("data");
                        DataCenter dc = DataCenter.getInstance();
                        if (dataJO != null) {
                            dc.currentPage = dataJO.getInt("page");
                            int totalPage = dataJO.getInt("totalPage");
                            // request the next page while pages remain
                            if (dc.currentPage < totalPage) {
                                // The follow-up passes the same sid, key and date and bumps the
                                // page field. It is sent before this page's rows are added below.
                                getDoctorList(sid, key, applyDate, ++DoctorListAcitivy.this.page);
                            }
                            ArrayList<DoctorInfo> tmpDoctorInfoList = new ArrayList<DoctorInfo>();
                            JSONArray jlist = dataJO.getJSONArray("list");
                            int count = jlist.length();
                            // An empty page shows the empty-text view. If that page is also the
                            // last, showDoctor still installs an adapter, but the list stays
                            // hidden.
                            if (count == 0) {
                                if (nothingTxt != null) {
                                    nothingTxt.setVisibility(View.VISIBLE);
                                }
                                if (doctorlist != null) {
                                    doctorlist.setVisibility(View.GONE);
                                }
                            }
                            for (int i = 0; i < count; i++) {
                                DoctorInfo doctorInfo = new DoctorInfo();
                                JSONObject jobj = jlist.getJSONObject(i);
                                doctorInfo.dname = jobj.getString("dname");
                                doctorInfo.docid = jobj.getString("did");
                                doctorInfo.thumb = jobj.getString("thumb");

                                // Thumbnail paths longer than four characters have every ".jpg"
                                // replaced, so a/b.jpg becomes a/b_150x150.jpg; shorter values are
                                // kept as they are.
                                if (doctorInfo.thumb.length() > 4) {
                                    doctorInfo.thumb = doctorInfo.thumb.replace(
                                            ".jpg", "_150x150.jpg");
                                }
                                doctorInfo.score = jobj.getInt("score");
                                doctorInfo.scount = jobj.getInt("scount");
                                doctorInfo.jtitle = jobj.getString("jtitle");
                                doctorInfo.intro = jobj
                                        .getString("intro");

                                doctorInfo.dutyValue = jobj.getString("duty") ;
                                // duty is true only when the duty string equals
                                // DoctorInfo.DUTY_WORKING.
                                doctorInfo.duty = doctorInfo.dutyValue.equals(DoctorInfo.DUTY_WORKING);
                                doctorInfo.skill = jobj.getString("skill") ;

                                // Working doctors are inserted at the front and the others are
                                // appended, so within a page the working ones come first in
                                // reverse reply order. For example, rows A (off), B (working), C
                                // (working) give C, B, A.
                                if (doctorInfo.duty) {
                                    addTimeList(jobj.getJSONArray("timeList"), doctorInfo);
                                    tmpDoctorInfoList.add(0, doctorInfo);
                                } else {
                                    addTimeList(jobj.getJSONArray("timeList"), doctorInfo);
                                    tmpDoctorInfoList.add(doctorInfo);
                                }

                                // Each parsed doctor is also registered in the shared DataCenter.
                                dc.addDoctor(doctorInfo);

                            }
                            // a first page starts the list again (a search asked for twice adds once)
                            if (page == 1) {
                                totaldoctorInfoList.clear();
                            }
                            totaldoctorInfoList.addAll(tmpDoctorInfoList);
                            // The list is drawn once, when the reply reports the final page;
                            // earlier pages only add to the accumulated list.
                            if (dc.currentPage == totalPage) {
                                showDoctor(totaldoctorInfoList);
                            }

                        }
                    } catch (Exception e) {
                        // A missing field or a parse error anywhere in the reply shows the
                        // empty-text view for the whole search.
                        if (nothingTxt != null) {
                            nothingTxt.setVisibility(View.VISIBLE);
                        }
                        if (doctorlist != null) {
                            doctorlist.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (nothingTxt != null) {
                        nothingTxt.setVisibility(View.VISIBLE);
                    }
                    if (doctorlist != null) {
                        doctorlist.setVisibility(View.GONE);
                    }
                }
            }
        };

        // The date label is refreshed only for a non-empty date. It shows the converted date, four
        // spaces and the weekday.
        String startDate = applyDate;
        if(startDate.length()>0){
            String showD = CommonUtil.strToDateStr(startDate) + "    ";
            showD += CommonUtil.getWeekByStr2(startDate);
            this.doctorlistDateTxt.setText(showD);
            Log.d("日期", showD+"");
        }

        // The waiting indicator is on and the default alert is off, so a non-success reply shows
        // only as the empty-text view.
        resp.mContext = mContext;
        resp.defaultShowAlert = false;
        resp.showWaiting = true;

        // The page size comes from DataCenter's psize, and the page number is sent as a string.
        ServerProxy.getInstance().searchDoctor(
                sid,
                city,
                key,
                currentDate,
                areaId,
                DataCenter.getInstance().psize,
                String.valueOf(page), resp);
    }

    /**
     * Working dates shared by the drop-down adapter and the prev/next buttons; dateIndex is the
     * position currently searched.
     */
    private Vector<String> timeList;
    private int dateIndex;

    /**
     * Appends each entry of the JSON array to doctorInfo.timeList, creating the list if it is
     * null. A read error stops the loop and keeps the entries added so far.
     */
    private void addTimeList(JSONArray jarr, DoctorInfo doctorInfo) {
        try {
            if (doctorInfo.timeList == null) {
                doctorInfo.timeList = new ArrayList<String>();
            }
            int count = jarr.length();
            for (int i = 0; i < count; i++) {
                doctorInfo.timeList.add(jarr.getString(i));
            }
        } catch (Exception e) {

        }
    }

    private TextView hosNameTxt;

    /**
     * In the duty view, splits the doctors into three lists by the first three timeList entries,
     * where "1" puts the doctor in that list. One doctor can land in several lists, and doctors
     * with no entries are left out. For example, entries [1, 0, 1] add the doctor to the first and
     * third lists. Outside the duty view the whole list goes to DoctorListAdapter. Each call
     * installs a new adapter.
     */
    private void showDoctor(ArrayList<DoctorInfo> doctorlist2) {
        CommonUtil.getDisplayMetricsByContext(mContext);

        if(isShowDuty){
            ArrayList<DoctorInfo> infolist1 = new ArrayList<>();
            ArrayList<DoctorInfo> infolist2 = new ArrayList<>();
            ArrayList<DoctorInfo> infolist3 = new ArrayList<>();
            int count = doctorlist2.size() ;
            for (int i = 0 ; i < count ; i ++){
                DoctorInfo doctorInfo = doctorlist2.get(i) ;
                Log.d("医生排班情况==============",doctorInfo.dname+"==="+doctorInfo.timeList);
                if (doctorInfo.timeList == null || doctorInfo.timeList.size() == 0){
                    continue;
                }
                if(doctorInfo.timeList.get(0).equals("1")){
                    infolist1.add(doctorInfo);
                }
                if(doctorInfo.timeList.get(1).equals("1")){
                    infolist2.add(doctorInfo);
                }
                if(doctorInfo.timeList.get(2).equals("1")){
                    infolist3.add(doctorInfo);
                }
            }
            adapter2 = new DoctorListAdapter2(0,this);
            adapter2.loadData(infolist1,infolist2,infolist3);
            doctorlist.setAdapter(adapter2);
            adapter2.notifyDataSetInvalidated();
            adapter2.notifyDataSetChanged();

        }else {
            adapter = new DoctorListAdapter(
                    doctorlist2, mContext);
            doctorlist.setAdapter(adapter);
        }


    }

    /**
     * Lists the timeList dates for the drop-down. It reads the activity's timeList and dateIndex
     * each time a row is drawn, so it shows their current values.
     */
    class WorklistAdapter extends BaseAdapter {
        private Context context;

        public WorklistAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            if (timeList == null) {
                return 0;
            }
            return timeList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses the recycled row when one is passed and inflates only when none is.
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                v = inflater.inflate(R.layout.listitem_worktimelist, null);
            }

            final TextView dateShowView = (TextView) v
                    .findViewById(R.id.listitem_workTimeTxt);
            // The row for the date being searched is drawn in the bluegreen colour and all others
            // in black. Rows are reused, so the colour is set on every call.
            if (position == dateIndex) {
                dateShowView.setTextColor(context.getResources().getColor(R.color.bluegreen));
            } else {
                dateShowView.setTextColor(context.getResources().getColor(R.color.black));
            }

            String d = timeList.get(position);

            // A null date leaves the text the reused row already had.
            if (d != null) {
                String showD = CommonUtil.strToDateStr(d) + "    ";
                showD += CommonUtil.getWeekByStr2(d);
                dateShowView.setText(showD);
            }
            return v;
        }

    }

    /**
     * Binds each HospitalVO in the popup to its name and an address line with a fixed label
     * prefix; item clicks are handled in onCreate.
     */
    public static class QuickAdapter extends BaseQuickAdapter<HospitalVO, BaseViewHolder> {
        public QuickAdapter(){
            super(R.layout.item_doctor_info2);
        }
        @Override
        protected void convert(BaseViewHolder helper, HospitalVO item) {
            helper.setText(R.id.hosName,""+item.hosName);
            helper.setText(R.id.address,"地址："+item.hospitalAddress);
        }
    }

    /**
     * Fetches the area list and fills the hospital popup with the hospitals of the area whose
     * areaId equals city, preceded by an all-hospitals row with an empty hosid. If no area
     * matches, the popup data stays as it was. Parse errors are swallowed.
     */
    private void executeHoslist() {

        BaseAsyncResponseHandler resp = new BaseAsyncResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.d("地区返回值", content);
                if (isSuccess()) {
                    try {
                        JSONObject retJO = this.getJOject();
                        ArrayList<AreaVO> areaVOList = new ArrayList<AreaVO>();
                        JSONObject hosJO = retJO.getJSONObject("data");
                        JSONArray hosJO2 = hosJO.getJSONArray("arealist");
                        int count = hosJO2.length();

                        List<HospitalVO> hospitalVOList = new ArrayList();

                        for (int i = 0; i < count; i++) {
                            AreaVO hospitalVO = new AreaVO();
                            JSONObject obj = hosJO2.getJSONObject(i);
                            hospitalVO.initWithJson(obj);
                            Log.d("城市", hospitalVO.areaName);
                            areaVOList.add(hospitalVO);
                        }

                        // Every matching area adds its rows to the same list and replaces the
                        // adapter data, so a second match is appended after the first.
                        for (int i = 0 ; i < areaVOList.size() ; i++)
                        if (areaVOList.get(i).areaId.equals(city)){
                            HospitalVO hospitalVO = new HospitalVO() ;
                            hospitalVO.hosid = "";
                            hospitalVO.hosName = "全部医馆";
                            hospitalVO.hospitalAddress = "全部";
                            hospitalVOList.add(hospitalVO);
                            hospitalVOList.addAll(areaVOList.get(i).hospitalList);
                            mAdapter.replaceData(hospitalVOList);
                        }
                    } catch (Exception e) {

                    }
                } else {
                    Log.d("区域按钮", "false");

                }
            }
        };
        resp.defaultShowAlert = false;
        // The waiting indicator is shown only when guideCheck returns false, and the user can
        // cancel it.
        resp.showWaiting = !guideHelper.guideCheck();
        resp.waitingCancelable = true;

        resp.mContext = this;
        ServerProxy.getInstance().getAreaList(resp);
    }
    @Override
    protected void onResume() {
        super.onResume();
        Date date = new Date();
        String str = DateUtil.dateToYMD(date);
        if (!sharedPreferences.getString("date","").isEmpty()){
            Log.d("获取日期",str+"==="+sharedPreferences.getString("date",""));
            if (!sharedPreferences.getString("date","").equals(str)){
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("date",str);
                editor.commit();
                totaldoctorInfoList.clear();
                getDoctorType();
            }
        }else {
            Log.d("获取日期-------",str+"==="+sharedPreferences.getString("date",""));
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("date",str);
            editor.commit();
        }
    }

    /**
     * Fetches the home data for DataCenter's lastSelectedHosId and converts each tlist entry with
     * CommonUtil.strDateToStr. The result becomes the new date list, both here and in DataCenter,
     * and then its first date is searched from page 1.
     */
    private void getDoctorType() {
        final RelativeLayout historyDoctorContainer = (RelativeLayout) findViewById(R.id.historyDoctorContainer);
        final RelativeLayout sameDepartDoctorContainer = (RelativeLayout) findViewById(R.id.sameDepartDoctorContainer);
        BaseAsyncResponseHandler resp = new BaseAsyncResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.d("地区返回值同科医生查询接口", content);
                if (isSuccess()) {
                    try {
                        JSONObject retJO = this.getJOject();
                        if (retJO == null) {
                            return;
                        }
                        JSONObject dataJO = retJO.getJSONObject("data");
                        JSONArray jlist = dataJO.getJSONArray("tlist");
                        int count = jlist.length();

                        Vector<String> tmptimeList = new Vector<String>();

                        for (int i = 0; i < count; i++) {
                            String tmp = jlist.getString(i);
                            tmp = CommonUtil.strDateToStr(tmp);
                            tmptimeList.add(tmp);
                        }
                        DataCenter.getInstance().workingTime = tmptimeList ;
                        timeList = tmptimeList;
                        dateIndex = 0;
                        // An empty tlist makes get(0) throw inside the try, and the exception is
                        // swallowed, so the dates are replaced but no search runs.
                        getDoctorList(sid, key,  timeList.get(dateIndex),page = 1);

                    } catch (Exception e) {

                    }
                }
            }
        };
        resp.showWaiting = !guideHelper.guideCheck();
        resp.waitingCancelable = true;
        resp.defaultShowAlert = false;

        resp.mContext = this;

       ServerProxy.getInstance().getHome(DataCenter.getInstance().lastSelectedHosId, resp);
    }

}
