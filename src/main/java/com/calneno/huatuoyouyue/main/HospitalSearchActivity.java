/*
 * Lists the hospitals of one area, picked by the `city` extra, and opens a hospital's page when
 * its row is tapped. When `city` is present, `executeHoslist` loads the full area list, keeps only
 * areas whose `areaId` equals `city`, and puts their hospitals into `mAdapter`. Row taps pass the
 * hospital's id and name as extras under the same keys that `HospitalHomePageMore` reads.
 */
package com.calneno.huatuoyouyue.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.DividerLine;
import com.calneno.huatuoyouyue.utils.GuideHelper;
import com.calneno.huatuoyouyue.vo.AreaVO;
import com.calneno.huatuoyouyue.vo.HospitalVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HospitalSearchActivity extends AppBaseActivity {

    private String city  ;
    private GuideHelper guideHelper;

    //展示医馆列表
    private RecyclerView myRecycleview;
    public QuickAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(7,R.layout.activity_hospital_search,R.layout.titlebar_child,"医馆查询");
        guideHelper = new GuideHelper(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            city = bundle.getString("city");
        }
        // With no or an empty `city`, no request is sent and the list stays empty. The request is
        // sent before `mAdapter` is assigned below, so its callback relies on running after
        // `onCreate` has finished.
        if (city != null && !city.isEmpty()){
            executeHoslist();
        }

        myRecycleview = findViewById(R.id.myRecycleview);
        mAdapter = new QuickAdapter();
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        myRecycleview.setLayoutManager(mLinearLayoutManager);
        myRecycleview.addItemDecoration(new DividerLine(myRecycleview.getContext(),
                DividerLine.LineDrawMode.VERTICAL));
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // 点击了医馆
                Intent intent = new Intent(HospitalSearchActivity.this,HospitalHomePage.class);
                Bundle bundle = new Bundle();
                // `position` indexes the adapter's current data list, so the row tapped and the id
                // sent always come from the same `HospitalVO`.
                bundle.putString("hospitalID",mAdapter.getData().get(position).hosid);
                bundle.putString("hospitalName",mAdapter.getData().get(position).hosName);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        myRecycleview.setAdapter(mAdapter);
    }

    private void executeHoslist(){
        BaseAsyncResponseHandler responseHandler = new BaseAsyncResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                super.onSuccess(responseString);
                Log.d("地区返回值",responseString);
                if (this.isSuccess()){
                    try{
                        JSONObject object = getJOject();
                        ArrayList<AreaVO> areaVOList = new ArrayList<>();
                        // The response is expected to hold data.arealist. Each entry is parsed by
                        // `AreaVO.initWithJson`, including that area's hospital list.
                        JSONArray jsonArray = object.getJSONObject("data").getJSONArray("arealist");
                        int arraySize = jsonArray.length();
                        for (int j = 0;j <arraySize;j++){
                            AreaVO areaVO = new AreaVO();
                            areaVO.initWithJson(jsonArray.getJSONObject(j));
                            Log.d("城市",areaVO.areaName);
                            areaVOList.add(areaVO);
                        }
                        List<HospitalVO> hospitalVOList = new ArrayList<>();
                        // Every area whose `areaId` equals `city` adds its hospitals to one list,
                        // and `replaceData` runs after each match. For example, matches with 3 and
                        // then 2 hospitals show 3 rows, then 5. With no match, the adapter is left
                        // untouched.
                        for (int i = 0; i<areaVOList.size();i++){
                            if (areaVOList.get(i).areaId.equals(city)){
                                hospitalVOList.addAll(areaVOList.get(i).hospitalList);
                                mAdapter.replaceData(hospitalVOList);
                            }
                        }
                    }catch (Exception e){
                        // Any parse failure, such as a missing key, ends up here. It is logged and
                        // toasted, and whatever the list already showed stays.
                        Log.e("地区返回值", "解析医馆列表失败", e);
                        Toast.makeText(HospitalSearchActivity.this, "医馆列表加载失败", Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Log.d("区域按钮","false");
                }
            }
        };
        responseHandler.defaultShowAlert = false;
        // The waiting indicator is shown only when `guideHelper.guideCheck()` returns false.
        responseHandler.showWaiting = !guideHelper.guideCheck();
        responseHandler.waitingCancelable = true;
        responseHandler.mContext = HospitalSearchActivity.this;
        ServerProxy.getInstance().getAreaList(responseHandler);
    }


    //展示医馆列表
    public static class QuickAdapter extends BaseQuickAdapter<HospitalVO,BaseViewHolder> {

        /**
         * Each hospital row is inflated from `item_doctor_info3`, which must contain the
         * `hosName`, `address` and `hospitalImage` views.
         */
        public QuickAdapter(){
            super(R.layout.item_doctor_info3);
        }


        @Override
        protected void convert(BaseViewHolder helper, HospitalVO item) {
            // The string concatenation makes a null name display as the text "null" rather than
            // throw.
            helper.setText(R.id.hosName,""+item.hosName);
            helper.setText(R.id.address,"地址："+item.hospitalAddress);
            // `hospitalImage` is a server-relative path, joined directly onto `ServerProxy`'s base
            // `Url`, as on the detail page.
            String hospitalImageUrl = ServerProxy.getInstance().Url + item.hospitalImage;
            Glide.with(mContext).load(hospitalImageUrl).into((ImageView) helper.getView(R.id.hospitalImage));

        }
    }
}
