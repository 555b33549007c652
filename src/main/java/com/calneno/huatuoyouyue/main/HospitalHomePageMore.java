/*
 * Shows the full detail page of one hospital, chosen by the `hospitalID` and `hospitalName`
 * extras, with its list of affiliated doctors. `onCreate` sends two requests: `getHospitalDetail`
 * fills the header and contact views, and `getDoctorList` fills `mAdapter` with `DoctorEntity`
 * rows. Both response callbacks write to views and to `mAdapter`, which `onCreate` assigns only
 * after sending the requests. The page therefore depends on each response being handled after
 * `onCreate` has finished. Phone dialing becomes active only once the detail response has arrived.
 */
package com.calneno.huatuoyouyue.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.model.DoctorEntity;
import com.calneno.huatuoyouyue.model.HospitalDetailEntity;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.DividerLine;
import com.calneno.huatuoyouyue.utils.syncloadbmp.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HospitalHomePageMore extends AppBaseActivity {

    //医馆ID
    private String hospitalID ;
    /**
     * Used as the title bar text. When the intent has no extras, both this and `hospitalID` stay
     * null and are passed on as null.
     */
    private String hospitalName ;


    private ImageView hospitalImage;    //医馆图标
    /**
     * `address` and `address1` both receive the same address string. `hospitalIntroduction` and
     * `hospitalIntrode` both receive the same introduction text, so one response fills two spots
     * on the layout.
     */
    private TextView hosName,address,address1,phone,hospitalIntrode,traffic;    //医馆名字   地址 电话 路线
    private TextView hospitalIntroduction;  //医馆简介
    private RecyclerView myRecycleview;
    public QuickAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            hospitalID = bundle.getString("hospitalID");
            hospitalName = bundle.getString("hospitalName");
        }
        // The title comes from the intent's `hospitalName`, not from the detail response, so the
        // title is fixed before any network data arrives.
        initView(7,R.layout.activity_hospital_home_pagemore,R.layout.titlebar_child,hospitalName);
        // Both requests are asynchronous and are sent before the views and adapter below are
        // assigned.
        getHospitalDetail(hospitalID);  //医馆详情
        getDoctorList(hospitalID);  //获取加盟医生列表


        hospitalImage = findViewById(R.id.hospitalImage);
        hosName = findViewById(R.id.hosName);
        address = findViewById(R.id.address);
        hospitalIntroduction = findViewById(R.id.hospitalIntroduction);  //医馆简介
        address1 = findViewById(R.id.address1);
        phone = findViewById(R.id.phone);
        traffic = findViewById(R.id.traffic);
        hospitalIntrode = findViewById(R.id.hospitalIntrode);


        myRecycleview = findViewById(R.id.myRecycleview);
        mAdapter = new QuickAdapter();
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        myRecycleview.setLayoutManager(mLinearLayoutManager);
        myRecycleview.addItemDecoration(new DividerLine(myRecycleview.getContext(),
                DividerLine.LineDrawMode.VERTICAL));
        mAdapter = new QuickAdapter();
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        // `ALPHAIN` makes `BaseQuickAdapter` fade rows in as they are first shown.
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        myRecycleview.setAdapter(mAdapter);



    }

    private void getHospitalDetail(String hospitalId){
        BaseAsyncResponseHandler responseHandler = new BaseAsyncResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                super.onSuccess(responseString);
                // When the handler does not flag the response as successful, nothing is parsed and
                // the views keep their layout defaults.
                if (this.isSuccess()){
                    Log.d("医馆介绍",""+responseString);

                    JSONObject jsonObject = JSONObject.parseObject(responseString);
                    // The response must have the shape {"data": {...}}. fastjson maps the fields
                    // of the inner object onto `HospitalDetailEntity` by name.
                    jsonObject = jsonObject.getJSONObject("data");
                    final HospitalDetailEntity hospitalDetailEntity = JSONObject.toJavaObject(jsonObject,HospitalDetailEntity.class);

                    // The image field holds a path relative to the server, so it is joined to
                    // `ServerProxy`'s base `Url` with no separator added.
                    Glide.with(HospitalHomePageMore.this).load(ServerProxy.getInstance().Url+hospitalDetailEntity.getHospitalImage()).into(hospitalImage);
                    hosName.setText(hospitalDetailEntity.getHospitalName());
                    address.setText("地址："+hospitalDetailEntity.getHospitalAddress());
                    hospitalIntroduction.setText(hospitalDetailEntity.getHospitalIntroduction());

                    address1.setText("地址："+hospitalDetailEntity.getHospitalAddress());
                    phone.setText("电话："+hospitalDetailEntity.getHospitalPhone() + "  (点击拨打)");
                    // The server sends line breaks in the traffic text as the two characters
                    // backslash and n, and they are turned into real newlines here. This call
                    // needs a non-null traffic value.
                    traffic.setText(hospitalDetailEntity.getHospitalTraffic().replace("\\n","\n"));
                    hospitalIntrode.setText(hospitalDetailEntity.getHospitalIntroduction());

                    //拨打电话
                    phone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // `ACTION_DIAL` opens the dialer with the number already filled in and
                            // lets the user place the call. This is why no call permission is
                            // involved.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:"+hospitalDetailEntity.getHospitalPhone()));
                            startActivity(intent);
                        }
                    });
                }
            }
        };
        // Errors are not shown as alerts, and the user may cancel the waiting indicator while the
        // detail loads.
        responseHandler.defaultShowAlert = false;
        responseHandler.waitingCancelable = true;
        responseHandler.mContext = mContext;
        ServerProxy.getInstance().getHospitalDetail(hospitalId,responseHandler);
    }

    //获取医馆加盟的医生
    private void getDoctorList(String hospitalId){
        BaseAsyncResponseHandler responseHandler = new BaseAsyncResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                super.onSuccess(responseString);
                if (this.isSuccess()){
                    Log.d("医生列表",""+responseString);
                    com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(responseString);
                    jsonObject = jsonObject.getJSONObject("data");
                    // Doctors are read from data.list. Each element is converted by fastjson into
                    // a `DoctorEntity`, keeping the server's order.
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    List<DoctorEntity> doctorEntities = new ArrayList<>();

                    for (int i = 0; i < jsonArray.size(); i++) {
                        com.alibaba.fastjson.JSONObject jsonObject1 = (com.alibaba.fastjson.JSONObject) jsonArray.get(i);
                        DoctorEntity doctorEntity = com.alibaba.fastjson.JSONObject.toJavaObject(jsonObject1,DoctorEntity.class);
                        doctorEntities.add(doctorEntity);
                    }
                    // `replaceData` swaps out the whole list instead of appending, so the adapter
                    // shows exactly this response.
                    mAdapter.replaceData(doctorEntities);
                }
            }
        };

        responseHandler.mContext = mContext;
        responseHandler.defaultShowAlert = false;
        responseHandler.showWaiting = true;
        // The four empty strings leave the other search filters open, so only the hospital id
        // narrows the search. Page "1" with `DataCenter`'s `psize` means at most one page of
        // doctors is ever loaded here.
        ServerProxy.getInstance().searchDoctor("","","","",hospitalId,DataCenter.getInstance().psize, String.valueOf(1),responseHandler);
    }

    /**
     * This is an inner, non-static class so that its `ImageLoader` can be built with the enclosing
     * activity as context. One loader serves every row.
     */
    public class QuickAdapter extends BaseQuickAdapter<DoctorEntity,BaseViewHolder>{

        ImageLoader mImageLoader = null;

        public QuickAdapter(){
            super(R.layout.doctorlistitem);
            mImageLoader = new ImageLoader(HospitalHomePageMore.this);
        }

        @Override
        protected void convert(BaseViewHolder helper, final DoctorEntity item) {
            ImageView imageView = helper.getView(R.id.doctor_img);
            if (item.getThumb().isEmpty() == false){
                mImageLoader.DisplayImage(item.getThumb(),imageView,false);
            }else{
                mImageLoader.DisplayImage(item.getThumb(),imageView,false);
            }
            TextView doclistItemName = helper.getView(R.id.docListItemName);
            // These null checks let the row layout leave out any of these views without a crash.
            if (doclistItemName!= null){
                doclistItemName.setText(item.getDname());
            }
            TextView doconTitle = helper.getView(R.id.doc_title);
            if (doconTitle != null){
                doconTitle.setText(item.getJtitle());
            }

            TextView docListItemAddress = helper.getView(R.id.doclistItemAddress);
            if(docListItemAddress != null){
                docListItemAddress.setText(item.getAreadesc());
            }

            TextView doc_intro = helper.getView(R.id.doc_intro);
            if (doc_intro != null){
                doc_intro.setText(item.getSkill());
            }
            TextView doclistItemPraise = helper.getView(R.id.doctorListItemPraise);
            if (doclistItemPraise != null){
                doclistItemPraise.setText(String.valueOf(item.getScount())+"人评价");
            }
            TextView doclistItemScore = helper.getView(R.id.doctorListItemScore);
            // Unlike the fields around it, this one is not null-checked, so the row layout must
            // contain doctorListItemScore. For example, an average of 4.5 shows as "4.5分".
            doclistItemScore.setText(item.getScountAva()+"分");

            TextView docListItemDucty = helper.getView(R.id.docListItemDucty);
            // Duty code 0 hides the badge. Code 1 shows "当班" on a gray background, and any other
            // value shows "停诊" on red; for example, 2 gives the red badge. `VISIBLE` is set again
            // because recycled rows may still be `GONE` from an earlier item.
            if (item.getDuty() == 0){
                docListItemDucty.setVisibility(View.GONE);
            }
            else{
                docListItemDucty.setVisibility(View.VISIBLE);
                if (item.getDuty() == 1) {
                    docListItemDucty.setText("当班");
                    docListItemDucty.setBackgroundResource(R.drawable.textbg_rounded_gray);
                } else {
                    docListItemDucty.setText("停诊");
                    docListItemDucty.setBackgroundResource(R.drawable.textbg_rounded_red);
                }
            }
        }
    }
}
