/*
 * Shows one hospital. Its name and id come from the starting intent's extras, and the name titles
 * the screen. Two requests run: one for the hospital's details and one for its doctors. The detail
 * handler fills the image, name, address and introduction views. The doctor handler builds
 * DoctorEntity objects and hands them to QuickAdapter, which draws each as a row of the
 * RecyclerView. Both requests start before the views and mAdapter are looked up; the handlers use
 * these fields only when a response arrives. Tapping a doctor opens DoctorDetailInfoActiviy with
 * its did, and the moreDetail view opens HospitalHomePageMore with the same id and name.
 */
package com.calneno.huatuoyouyue.main;

import android.content.Intent;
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

public class HospitalHomePage extends AppBaseActivity {
    private ImageView hospitalImage;
    private TextView hosName;
    private TextView address;
    private TextView hospitalIntroduction;
    private RecyclerView myRecycleview;
    /**
     * Adapter holding the doctors; the click listener reads the tapped doctor from its data.
     */
    public QuickAdapter mAdapter;

    private String hospitalID;
    private String hospitalName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // Without extras both stay null, so the title is null and both requests are sent with a
        // null id.
        if (bundle != null) {
            hospitalID = bundle.getString("hospitalID");
            hospitalName = bundle.getString("hospitalName");
        }

        initView(7, R.layout.activity_hospital_home_page, R.layout.titlebar_child, hospitalName);

        getHospitalDetail(hospitalID);//请求接口
        getDoctorList(hospitalID);//请求接口
        hospitalImage = (ImageView) findViewById(R.id.hospitalImage);
        hosName = (TextView) findViewById(R.id.hosName);
        address = (TextView) findViewById(R.id.address);
        hospitalIntroduction = (TextView) findViewById(R.id.hospitalIntroduction);

        findViewById(R.id.moreDetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HospitalHomePage.this, HospitalHomePageMore.class);
                Bundle bundle = new Bundle();
                // The same id and name are passed on so the next screen can load the same
                // hospital.
                bundle.putString("hospitalID", hospitalID);
                bundle.putString("hospitalName", hospitalName);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        myRecycleview = (RecyclerView) findViewById(R.id.myRecycleview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        myRecycleview.setLayoutManager(linearLayoutManager);

        // Draws a divider line between doctor rows.
        myRecycleview.addItemDecoration(new DividerLine(myRecycleview.getContext(), DividerLine.LineDrawMode.VERTICAL));

        mAdapter = new QuickAdapter();
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's current data, which replaceData set from the last
                // doctor list reply.
                DoctorEntity doctorEntity = mAdapter.getData().get(position);
                Intent intent = new Intent(HospitalHomePage.this, DoctorDetailInfoActiviy.class);
                Bundle bundle = new Bundle();
                bundle.putString("did", doctorEntity.getDid());
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        mAdapter.openLoadAnimation(1);
        myRecycleview.setAdapter(mAdapter);
    }

    private void getHospitalDetail(String hospitalID) {
        BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
            @Override
            public void onSuccess(String ds) {
                super.onSuccess(ds);
                if (isSuccess()) {
                    Log.d("医馆介绍", ds + "");
                    JSONObject object = JSONObject.parseObject(ds);
                    JSONObject data = object.getJSONObject("data");

                    // fastjson maps the fields of data onto HospitalDetailEntity by name.
                    HospitalDetailEntity hospitalDetailEntity = JSONObject.toJavaObject(data, HospitalDetailEntity.class);
                    // The image path from the server is appended to ServerProxy's base Url, so the
                    // reply holds a path relative to that address.
                    Glide.with(HospitalHomePage.this).load(ServerProxy.getInstance().Url + hospitalDetailEntity.getHospitalImage()).into(hospitalImage);
                    hosName.setText(hospitalDetailEntity.getHospitalName());
                    address.setText("地址：" + hospitalDetailEntity.getHospitalAddress());
                    hospitalIntroduction.setText(hospitalDetailEntity.getHospitalIntroduction());

                }
            }
        };
        // The detail request runs without the default alert, and its waiting indicator can be
        // cancelled.
        handler.defaultShowAlert = false;
        handler.waitingCancelable = true;
        handler.mContext = mContext;
        ServerProxy.getInstance().getHospitalDetail(hospitalID, handler);
    }

    private void getDoctorList(String hospitalID) {
        BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
            @Override
            public void onSuccess(String ds) {
                super.onSuccess(ds);
                if (isSuccess()) {
                    Log.d("医生列表", ds + "");
                    JSONObject object = JSONObject.parseObject(ds);
                    JSONObject data = object.getJSONObject("data");
                    // Each item of data.list becomes one DoctorEntity, in the server's order.
                    JSONArray jsonArray = data.getJSONArray("list");
                    List<DoctorEntity> doctorEntities = new ArrayList<>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject doctorObj = (JSONObject) jsonArray.get(i);
                        doctorEntities.add(JSONObject.toJavaObject(doctorObj, DoctorEntity.class));
                    }
                    // The new list replaces the adapter's rows rather than being added to them.
                    mAdapter.replaceData(doctorEntities);
                }
            }
        };
        handler.mContext = mContext;
        handler.defaultShowAlert = false;
        handler.showWaiting = true;
        // Four empty strings and the hospital id fill searchDoctor's filter arguments. Only page 1
        // is asked for, with DataCenter's psize as page size, and no later page is requested, so
        // doctors past that count are not shown.
        ServerProxy.getInstance().searchDoctor("", "", "", "", hospitalID, DataCenter.getInstance().psize, String.valueOf(1), handler);
    }

    /**
     * Binds one DoctorEntity to a doctorlistitem2 row; one ImageLoader instance serves every row.
     */
    public class QuickAdapter extends BaseQuickAdapter<DoctorEntity, BaseViewHolder> {
        ImageLoader mImageLoader = new ImageLoader(HospitalHomePage.this);

        public QuickAdapter() {
            super(R.layout.doctorlistitem2);
        }

        @Override
        protected void convert(BaseViewHolder helper, DoctorEntity item) {
            DoctorEntity doctorEntity = item;
            ImageView imgeView = (ImageView) helper.getView(R.id.doctor_img);
            if (!doctorEntity.getThumb().isEmpty()) {
                mImageLoader.DisplayImage(doctorEntity.getThumb(), imgeView, false);
            } else {
                mImageLoader.DisplayImage(doctorEntity.getThumb(), imgeView, false);
            }

            TextView viewName = (TextView) helper.getView(R.id.docListItemName);
            // The name, title, area, skill and rating-count views are set only when the row layout
            // has them. The score and duty views are used without that check, so doctorlistitem2
            // must contain them.
            if (viewName != null) {
                viewName.setText(doctorEntity.getDname());
            }

            TextView viewDocTitle = (TextView) helper.getView(R.id.doc_title);
            if (viewDocTitle != null) {
                viewDocTitle.setText(doctorEntity.getJtitle());
            }

            TextView viewSuccess = (TextView) helper.getView(R.id.doclistItemAddress);
            if (viewSuccess != null) {
                viewSuccess.setText(doctorEntity.getAreadesc());
            }

            TextView viewSkill = (TextView) helper.getView(R.id.doc_intro);
            if (viewSkill != null) {
                viewSkill.setText(doctorEntity.getSkill());
            }

            TextView viewLevel = (TextView) helper.getView(R.id.doctorListItemPraise);
            if (viewLevel != null) {
                // A count of 12 shows as "12人评价"; the score below likewise gets "分" appended.
                viewLevel.setText(doctorEntity.getScount() + "人评价");
            }

            TextView viewScore = (TextView) helper.getView(R.id.doctorListItemScore);
            viewScore.setText(doctorEntity.getScountAva() + "分");

            TextView ducty = (TextView) helper.getView(R.id.docListItemDucty);
            // Duty 0 hides the badge, 1 shows "当班" on gray, and any other value, e.g. 2, shows
            // "停诊" on red. Visibility is set in both branches because a reused row may still be
            // hidden from an earlier doctor.
            if (doctorEntity.getDuty() == 0) {
                ducty.setVisibility(View.GONE);
            } else {
                ducty.setVisibility(View.VISIBLE);
                if (doctorEntity.getDuty() == 1) {
                    ducty.setText("当班");
                    ducty.setBackgroundResource(R.drawable.textbg_rounded_gray);
                } else {
                    ducty.setText("停诊");
                    ducty.setBackgroundResource(R.drawable.textbg_rounded_red);
                }
            }
        }
    }
}
