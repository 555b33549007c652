/*
 * Shows a searchable list of doctors, filtered by area, and hands the doctor the user picks back
 * to the screen that launched it. onCreate reads an optional search text and city id from the
 * intent extras, wires the search button and requests the list once. It then builds a drop-down
 * PopupWindow of areas headed by an "all areas" entry. getDoctorList sends currentKey and either
 * currentCity or an empty area to ServerProxy and replaces the doctor adapter's rows on success.
 * The shared DataCenter flag ShowHospital chooses between those two areas, and tapping a row's
 * choose button ends the activity with RESULT_OK.
 */
package com.calneno.huatuoyouyue.main;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.model.DoctorEntity;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.DividerLine;
import com.calneno.huatuoyouyue.utils.syncloadbmp.ImageLoader;
import com.calneno.huatuoyouyue.vo.AreaVO;

import java.util.ArrayList;
import java.util.List;

public class AddDoctorActivity extends AppBaseActivity {

    private RecyclerView doctorRecycleview;

    /**
     * Adapter for the doctor rows; each successful search replaces all of its data.
     */
    public  QuickAdapter doctorAdapter;
    private  RecyclerView myRecycleview;

    /**
     * Adapter for the area drop-down; its row order is hosList, so position 0 is always the "all
     * areas" entry.
     */
    public  QuickAdapter1 mAdapter;
    private PopupWindow popupWindow;
    private View parentView;

    private TextView commentCity;
    private TextView commentTitle;

    private EditText searchEdit;
    private TextView searchButton;
    /**
     * Area choices: the synthetic "all areas" entry with an empty id first, then
     * DataCenter.areaList in its own order.
     */
    private ArrayList<AreaVO> hosList;
    /**
     * City id passed in by the caller; it seeds currentCity and decides which area label is shown
     * at start.
     */
    private String cityId;
    /**
     * Area id sent with each search unless ShowHospital is true, in which case an empty area is
     * sent instead.
     */
    private String currentCity;
    private String content;
    /**
     * Keyword actually sent. It changes only on a valid search tap, so picking an area re-runs the
     * last accepted keyword.
     */
    private String currentKey;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView calls setContentView, so it must run before any findViewById below.
        initView(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_add_doctor, R.layout.titlebar_child, "选择医生");
        // DoctorListAllActivity leaves it set; the area filter below needs it off
        DataCenter.getInstance().ShowHospital = false;

        // With no extras, content and cityId stay null; currentCity then matches no area in the
        // label loop and is sent as null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            content = bundle.getString("content");
            // Defaults to an empty string, which matches the "all areas" entry's id, so a missing
            // key still selects that label.
            cityId =  bundle.getString("cityId","");
            // Starts the keyword as the passed text so that the first request searches it without
            // a tap.
            currentKey=content;
            Log.d("话题内容", content+"====="+cityId);
        }
        searchEdit=(EditText)findViewById(R.id.searchEdit);
        searchButton=(TextView)findViewById(R.id.searchButton);

        commentCity=(TextView)findViewById(R.id.commentCity);
        commentTitle=(TextView)findViewById(R.id.commentTitle);


        doctorRecycleview=(RecyclerView) findViewById(R.id.myRecycleview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        doctorRecycleview.setLayoutManager(linearLayoutManager);
        doctorRecycleview.addItemDecoration(new DividerLine(doctorRecycleview.getContext(), DividerLine.LineDrawMode.VERTICAL));
        doctorAdapter = new QuickAdapter();
        doctorAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });

        // 填充数据
        searchEdit.setText(content == null ? "" : content);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejects text longer than 10 characters before currentKey is updated, so the
                // previous keyword stays in force.
                if(searchEdit.getText().toString().length()>10){
                    Toast.makeText(getApplicationContext(), "搜索词最多10个字", Toast.LENGTH_SHORT).show();
                    return;
                }
               currentKey=searchEdit.getText().toString();
               getDoctorList();
            }
        });
        doctorAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        doctorRecycleview.setAdapter(doctorAdapter);
        // currentCity must be set before the first getDoctorList call, because the request reads
        // it.
        currentCity=cityId;
        getDoctorList();

        // Inflated with no parent, so the root's layout params are ignored; the popup's width and
        // height are set explicitly below.
        parentView = LayoutInflater.from(this).inflate(R.layout.popview_hospital, null);
        myRecycleview=(RecyclerView) parentView.findViewById(R.id.myRecycleview);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        myRecycleview.setLayoutManager(linearLayoutManager1);
        myRecycleview.addItemDecoration(new DividerLine(myRecycleview.getContext(), DividerLine.LineDrawMode.VERTICAL));
        mAdapter = new QuickAdapter1();
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        myRecycleview.setAdapter(mAdapter);


        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                popupWindow.dismiss();
                // Position 0 is the "all areas" entry, so choosing it sets ShowHospital and the
                // request sends an empty area; any other row clears the flag.
                DataCenter.getInstance().ShowHospital=(position==0)?true:false;
                // currentCity is updated before getDoctorList so that the new request carries the
                // chosen area id.
                currentCity=mAdapter.getData().get(position).areaId;
                getDoctorList();
                commentCity.setText(mAdapter.getData().get(position).areaName);
            }
        });
        popupWindow = new PopupWindow(parentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // An empty background drawable lets the popup be dismissed by a tap outside it or by the
        // back key.
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        //设置可以点击
        popupWindow.setOutsideTouchable(true);

        commentCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.showAsDropDown((View) view);
            }
        });

        hosList=new ArrayList<AreaVO>();
        AreaVO all =new AreaVO();
        all.areaName="全部地区";
        all.areaId="";
        hosList.add(all);
        // When DataCenter has no area list, the drop-down holds only the "all areas" entry.
        if(DataCenter.getInstance().areaList!=null){
            int count=DataCenter.getInstance().areaList.size();
            for(int s=0;s<count;s++){
                AreaVO areaVO=DataCenter.getInstance().areaList.get(s);
                hosList.add(areaVO);
            }
        }
        // No break: if several areas share currentCity's id, the last one sets the labels. For
        // example, cityId "" shows "提问地区:全部地区".
        for(int t=0;t<hosList.size();t++){
            if(hosList.get(t).areaId.equals(currentCity)){
                commentTitle.setText("提问地区:"+hosList.get(t).areaName);
                commentCity.setText(hosList.get(t).areaName);
            }
        }
        mAdapter.replaceData(hosList);
    }
    /**
     * The length check reads the edit box, not currentKey. After an area pick, an over-long unsent
     * text in the box blocks the request.
     */
    private void getDoctorList() {
        if(searchEdit.getText().toString().length()>10){
            Toast.makeText(getApplicationContext(), "搜索词最多10个字", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.d("医生列表地区", currentCity+"==========="+currentKey);
        BaseAsyncResponseHandler baseAsyncResponseHandler = new BaseAsyncResponseHandler() {

            @Override
            public void onSuccess(String response ) {
                super.onSuccess(response);
                // isSuccess reflects the status that the base handler's onSuccess evaluated from
                // the response.
                if(this.isSuccess()) {
                    //success
                    Log.d("医生列表", response + "");
                    JSONObject object = JSONObject.parseObject(response);
                    JSONObject data=object.getJSONObject("data");
                    // Each entry of data.list is mapped to a DoctorEntity with fastjson; an empty
                    // list clears the visible rows.
                    JSONArray array= data.getJSONArray("list");
                    List resultList = new ArrayList<DoctorEntity>();
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject item =(JSONObject) array.get(i);
                        DoctorEntity nodeEntity= (DoctorEntity) JSONObject.toJavaObject(item, DoctorEntity.class);
                        resultList.add(nodeEntity);
                    }
                    doctorAdapter.replaceData(resultList);
                }
            }
        };
        baseAsyncResponseHandler.mContext=this.mContext;
        // Failures raise no default alert, and a waiting indicator is shown while the request
        // runs.
        baseAsyncResponseHandler.defaultShowAlert=false;
        baseAsyncResponseHandler.showWaiting=true;
        // The other arguments are fixed values; only the keyword and the area vary between calls.
        ServerProxy.getInstance().searchDoctor2("",currentKey,"",DataCenter.getInstance().ShowHospital==true?"":currentCity,"500","1",baseAsyncResponseHandler);
    }
    /**
     * Non-static because the choose button uses the activity's getIntent, setResult and finish.
     */
    public class QuickAdapter extends BaseQuickAdapter<DoctorEntity, BaseViewHolder> {
        /**
         * One ImageLoader per adapter, shared by all of its rows.
         */
        ImageLoader mImageLoader = new ImageLoader(AddDoctorActivity.this);
        public QuickAdapter() {
            super(R.layout.doctorlistitem3);

        }


        @Override
        protected void convert(BaseViewHolder helper,  final DoctorEntity item) {
            // getThumb must not return null, since isEmpty is called on it.
            final ImageView imgLogo = (ImageView) helper.getView(R.id.doctor_img);

            if (!item.getThumb().isEmpty()) {
                mImageLoader.DisplayImage(item.getThumb(), imgLogo, false);
            }
            else
            {
                mImageLoader.DisplayImage(item.getThumb(), imgLogo, false);
            }

            TextView spNologin = (TextView) helper.getView(R.id.docListItemName);
            // Optional views are null-checked; doctorListItemScore is used unchecked, so the row
            // layout must contain it.
            if (spNologin != null)
                spNologin.setText(item.getDname());

            TextView doc_title = (TextView) helper.getView(R.id.doc_title);
            if (doc_title != null)
                doc_title.setText(item.getJtitle());

            TextView spNologin3 = (TextView) helper.getView(R.id.doclistItemAddress);
            if (spNologin3 != null)
                spNologin3.setText(item.getAreadesc());//所属机构

            TextView doc_intro = (TextView) helper.getView(R.id.doc_intro);
            if (doc_intro != null)
                doc_intro.setText(item.getSkill());

            TextView doctorListItemPraise = (TextView) helper.getView(R.id.doctorListItemPraise);
            // A count of 12 shows "12人评价".
            if (doctorListItemPraise != null)
                doctorListItemPraise.setText(String.valueOf(item.getScount()) + "人评价");

            TextView doctorListItemScore = (TextView) helper.getView(R.id.doctorListItemScore);
            doctorListItemScore.setText(item.getScountAva() + "分");

            TextView spNologin2 = (TextView) helper.getView(R.id.docListItemDucty);



            helper.setOnClickListener(R.id.choose, new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Reuses the launching intent, so the original "content" and "cityId" extras
                    // go back with the "doctor" parcel; finish then plays the base class's
                    // slide-out.
                    Intent intent = getIntent();
                    Bundle bundle=new Bundle();
                    bundle.putParcelable("doctor",item);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

        }
    }
    /**
     * Static because rows need only the AreaVO; a null areaName shows as the text "null" through
     * string concatenation.
     */
    public  static class QuickAdapter1 extends BaseQuickAdapter<AreaVO, BaseViewHolder> {
        public QuickAdapter1() {
            super(R.layout.item_area);
        }

        @Override
        protected void convert(BaseViewHolder helper,  final AreaVO item) {
            helper.setText(R.id.hosName, ""+item.areaName);

        }
    }
}
