/*
 * Lets the user pick the patient card for an appointment and turns that pick into an order.
 * onCreate reads the appointment fields from the launching intent and asks the server for the
 * user's cards, which fill the list through QuickAdapter. Tapping a card saves an order with that
 * card's id; the oid in the reply is used to fetch the full order, which is then handed to
 * OrderNewActivity. The appointment fields and the last picked card are kept in fields so later
 * steps, and a reload after a child screen returns, can reuse them.
 */
package com.calneno.huatuoyouyue.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.vo.HealthCardVO;
import com.calneno.huatuoyouyue.vo.OrderVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseVisitPopulationActivity extends AppBaseActivity {
    private  RecyclerView myRecycleview;
    public  QuickAdapter mAdapter;
    private  HealthCardVO lastselectedCard;//最后一次选的就是卡


    private  String selectTicket;
   //提交下单用的后台ID
    private  String oid;

    /**
     * Filled from the launching intent's extras in onCreate. They stay null if there were no
     * extras, and they are reused when the card list is reloaded in onActivityResult.
     */
    private String tid, stime, timeType, ticket, did ;
    private OrderVO orderInfo;
    private  boolean payOnline;
    private  String docid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initView(7,R.layout.activity_choose_visit_population,R.layout.titlebar_child,"选择就诊人");
        findViewById(R.id.nocard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before going to another card screen, so a card picked earlier is only
                // sent on again once a row is tapped anew.
                lastselectedCard = null;
                Intent intent = new Intent(ChooseVisitPopulationActivity.this, MyHealthCardActivity.class);
                Bundle b = new Bundle();
                b.putInt("flipperIndex", 1);
                intent.putExtras(b);
                // Request code 2. onActivityResult looks only at the result code, so a 100 from
                // this screen reloads the cards and a 200 closes this one.
                startActivityForResult(intent, 2);

            }
        });
        findViewById(R.id.createCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastselectedCard = null;
                Intent intent = new Intent(ChooseVisitPopulationActivity.this, CreateNewCardActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        myRecycleview = (RecyclerView) findViewById(R.id.myRecycleview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        myRecycleview.setLayoutManager(manager);
        mAdapter = new QuickAdapter();

        mAdapter.openLoadAnimation(1);

        myRecycleview.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped card is stored first because getOrderInfo later passes it to the
                // order screen. Name, phone and isSMS are sent as empty strings.
                lastselectedCard = (HealthCardVO) mAdapter.getData().get(position);
                saveOrder(tid, stime, timeType, ticket, ((HealthCardVO) mAdapter.getData().get(position)).cardid, "", "", "", did);
            }
        });
        //初始化接受的传递过来的数据
        Bundle b = this.getIntent().getExtras();
        // Without extras no field is set and no card request is made, so the list stays empty.
        if(null != b){
            tid = b.getString("tid");
            stime = b.getString("stime");
            timeType = b.getString("timeType");
            ticket = b.getString("ticket");
            did = b.getString("did");
            payOnline = b.getBoolean("PayOnline");
            docid = b.getString("docid");

            getHealthCard(tid, stime, timeType, ticket, did);
        }

    }

    /**
     * Records the ticket both here and in DataCenter.lastTicket, then asks the server for the card
     * data through getBalance. The other parameters are not part of that request.
     */
    private void getHealthCard(String tid, String stime, String timeType, String selectTicket, String did) {
        this.selectTicket = selectTicket;
        DataCenter.getInstance().lastTicket = this.selectTicket;
        BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler(){
            //成功响应
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if(super.isSuccess()){
                    try{
                        Log.d("测试健康卡",content);
                       // A missing or non-array data field throws and is swallowed by the empty
                       // catch below, so the list keeps its old content.
                       JSONArray array = super.getJOject().getJSONArray("data");
                        if (null != array){
                            ArrayList<HealthCardVO> cardList = new ArrayList<HealthCardVO>();
                            // DataCenter is given the same list object that is filled below, so it
                            // holds every parsed card once the loop ends.
                            DataCenter.getInstance().cardList = cardList;
                            HealthCardVO vo = null;
                            int len = array.length();
                            if(len > 0){
                                for(int i=0;i<len;i++){
                                    vo = new HealthCardVO();
                                    vo.initWithJson(array.getJSONObject(i));
                                    cardList.add(vo);
                                }
                            }
                            //将查询到的健康卡显示到列表
                            mAdapter.replaceData(cardList);
                        }

                    }catch (Exception e){

                    }
                }
            }
        };
        handler.mContext = mContext;
        ServerProxy.getInstance().getBalance(handler);

    }

    private void saveOrder(String tid, String stime, String timeType, String ticket, String cardid, String name, String phone, String isSMS, String did) {
        // An empty stime sends no order at all.
        if (stime.length()>0){
            final String stime2 = CommonUtil.strToDateStr(tid);
            BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler(){
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    Log.d("保存订单",""+content);
                    if (super.isSuccess()){
                        try{
                            JSONObject jobj = super.getJOject().getJSONObject("data");
                            if(null != jobj){
                                // oid is kept in the field because getOrderInfo reads it from
                                // there, not from a parameter.
                                oid = jobj.getString("oid");
                               getOrderInfo();//获取订单信息 
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                            CommonUtil.showToask(mContext,"下单失败");
                        }
                    }else {
                        // Of the failed statuses, only not-logged-in (opens the login screen) and
                        // 300 (shows the server message at s.m) are handled; any other is dropped
                        // without a message.
                        if(super.getStatu()== ServerProxy.RESULT_NOT_LOGIN){
                            Intent it = new Intent(mContext,LoginActivity.class);
                            startActivity(it);
                        }else if (super.getStatu()==300){
                            try{
                                JSONObject jobj = new JSONObject(content);
                                JSONObject sjob = jobj.getJSONObject("s");
                              CommonUtil.showToask(mContext,sjob.getString("m"));
                            }catch (JSONException e){
                                e.printStackTrace();
                            };
                        }
                    }
                }
            };

            handler.mContext = mContext ;
            ServerProxy.getInstance().saveOrder2(did,stime2,ticket,timeType,cardid,name,phone,isSMS,handler);

        }

    }

    //获取订单信息
    private void getOrderInfo() {

        // Does nothing until saveOrder has stored an oid.
        if(oid != null){
            BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler(){
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    Log.d("获取订单信息",""+content);
                    if(super.isSuccess()){
                        try{
                            JSONObject json = super.getJOject().getJSONObject("data");
                            if (json!=null){
                                 orderInfo = new OrderVO();
                                orderInfo.initWithJson(json);
                                //获取数据将订单存到数据中心
                                DataCenter.getInstance().lastPayOrder = orderInfo;
                                Intent it = new Intent(ChooseVisitPopulationActivity.this,OrderNewActivity.class);
                                Bundle b = new Bundle();
                                // The order and the picked card travel as serializable extras.
                                // Results from request code 3 are handled by onActivityResult, by
                                // result code alone, like the others.
                                b.putSerializable("orderInfo", orderInfo);
                                b.putSerializable("lastselectedCard", lastselectedCard);
                                b.putBoolean("payOnline",payOnline);
                                it.putExtras(b);
                                startActivityForResult(it,3);


                            }


                        }catch (Exception e){
                            e.printStackTrace();
                            CommonUtil.showToask(mContext,"获取订单信息失败");
                        }

                    }
                }
            };
            handler.mContext = mContext ;
            //获取订单详细
            ServerProxy.getInstance().getOrderInfo(oid,handler);

        }

    }
    /**
     * Binds one HealthCardVO to each row of item_visitpopulation. Being static, it holds no
     * reference to the activity.
     */
    public static class QuickAdapter extends BaseQuickAdapter<HealthCardVO,BaseViewHolder>{

        public QuickAdapter() {
            super(R.layout.item_visitpopulation);
        }

        @Override
        protected void convert(BaseViewHolder helper, HealthCardVO item) {
            // For example, uname A, cardnum 123 and balance 50 show as "A(123) 余额：50".
            helper.setText(R.id.listitemHealthCardName,item.uname+"(" + item.cardnum + ") 余额：" + item.balance);
            helper.setText(R.id.cardnum,""+item.cardnum);

        }

    }
    //通过startActivityForResult启动的界面将结果回传到这里
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A result of 100 reloads the cards with the stored appointment fields, and 200 closes
        // this screen as well; any other code changes nothing.
        if(resultCode == 100){
            getHealthCard(tid, stime, timeType, ticket, did);

        }else if(resultCode == 200){
            finish();
        }


    }



}
