/*
 * Shows one appointment order in two tabs held in a ViewFlipper: a progress list (child 0) and a
 * details page (child 1). onCreate finds the order in DataCenter by the oid extra. If that fails,
 * it uses DataCenter.lastPayOrder when its oid matches, and it closes the screen if no order is
 * found. It then loads the progress list. The details are fetched from ServerProxy each time the
 * details tab is opened, and that reply replaces orderInfo and ticket before updateOrderInfo
 * copies them into the views. Two controls cancel the order through ServerProxy.cancelOrder, and
 * both set result code 100 for the caller and close the screen.
 */
package com.calneno.huatuoyouyue.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.adapter.OrderTrackingAdapter;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.vo.OrderVO;

import java.util.ArrayList;

import org.json.JSONObject;

public class AppointmentDetailActivity extends AppBaseActivity {

    /**
     * Tags set on the two tab buttons. typeClick reads them back to pick the flipper child, and
     * compares them to detect a repeat click on the selected tab.
     */
    private static String info_tag = "info_tag";
    private static String tracking_tag = "tracking_tag";
    /**
     * The order being shown. It is set in onCreate from DataCenter and replaced with a newly
     * parsed OrderVO by each getOrderInfo reply.
     */
    private OrderVO orderInfo = null;
    /**
     * Appointment number shown after 预约号. It stays empty until a getOrderInfo reply supplies the
     * ticket field.
     */
    private String ticket;

    private Button orderInfoBtn, orderTrackingBtn;
    /**
     * The tab button currently marked selected; null until onCreate selects the tracking tab.
     */
    private Button _lastPressedBtn;
    private DisplayMetrics metrics;
    private ViewFlipper flipper;
    private TextView orderTrackingnothingTxt;
    private View closeorderOwner;

    //医院名字
    private TextView areadesc;
    //医院地址
    private TextView hosAdress;
    //预约医生
    private TextView doc_name;
    //就诊日期
    private TextView orderdate;
    //换号时间
    private TextView checkTime;
    //预约诊室
    private TextView clinic;
    //预约费用
    private TextView ticketTv;
    //就诊人
    private TextView uname;
    //卡号
    private TextView cardnum;
    /**
     * Card number from the cardnum extra, shown as-is in the 健康卡 line; null when the extra is
     * missing.
     */
    private String cardnum1;
    //余额
    private TextView balance;
    //重要提示标题
    private TextView warnTitle;
    private TextView payButton;
    private View warnTitle1;

    /**
     * Taken from the payOnline extra, which is false when the key is absent. It decides whether
     * the fee line is shown.
     */
    private boolean payOnline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        this.initView(7, R.layout.activity_appointmentdetail,
                R.layout.titlebar_child, "预约详情");

        metrics = CommonUtil.getDisplayMetrics(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String oid = bundle.getString("oid");

            payOnline = bundle.getBoolean("payOnline");
            cardnum1 = bundle.getString("cardnum");

            // The order is looked up by id first. The last paid order is used only when that
            // lookup fails, and only if its oid is the same.
            orderInfo = DataCenter.getInstance().getOrderInfo(oid);

            //判断是不是最后提交的订单
            OrderVO lastPayOrder = DataCenter.getInstance().lastPayOrder;
            if (orderInfo == null && lastPayOrder != null) {
                if (oid.equals(lastPayOrder.oid)) {
                    orderInfo = lastPayOrder;
                }
            }

        }
        // With no extras or no matching order there is nothing to show, so the screen closes
        // before any view is looked up.
        if (orderInfo == null) {
            this.finish();
            return;
        }

        flipper = (ViewFlipper) this.findViewById(R.id.orderRecordFlipper);

        areadesc = (TextView) findViewById(R.id.areadesc);
        hosAdress = (TextView) findViewById(R.id.hosAdress);
        doc_name = (TextView) findViewById(R.id.doc_name);
        orderdate = (TextView) findViewById(R.id.orderdate);
        checkTime = (TextView) this.findViewById(R.id.checkTime);//换号时间
        clinic = (TextView) this.findViewById(R.id.clinic);
        ticketTv = (TextView) this.findViewById(R.id.ticket);
        uname = (TextView) this.findViewById(R.id.uname);
        cardnum = (TextView) this.findViewById(R.id.cardnum);
        balance = (TextView) this.findViewById(R.id.balance);

        warnTitle = (TextView) this.findViewById(R.id.warnTitle);
        warnTitle1 = this.findViewById(R.id.warnTitle1);
        payButton = (TextView) findViewById(R.id.payButton);

        orderTrackingnothingTxt = (TextView) this.findViewById(R.id.orderTrackingnothingTxt);
        orderTrackingnothingTxt.setVisibility(View.GONE);

        orderInfoBtn = (Button) findViewById(R.id.orderDetailInfoBtn);
        orderTrackingBtn = (Button) this.findViewById(R.id.orderRecordTracking);

        // Each tab takes half the screen width, so the pair fills one row. For example, a 1080 px
        // wide screen gives 540 px per button.
        orderInfoBtn.setWidth(metrics.widthPixels >> 1);
        orderTrackingBtn.setWidth(metrics.widthPixels >> 1);
        orderInfoBtn.setTag(info_tag);
        orderTrackingBtn.setTag(tracking_tag);
        orderInfoBtn.setOnClickListener(typeClick);
        orderTrackingBtn.setOnClickListener(typeClick);
        // Starts on the tracking tab, matching the flipper's first child. A later tap on this tab
        // is ignored by typeClick.
        this.selectTabButton(orderTrackingBtn);

        closeorderOwner = this.findViewById(R.id.closeorderOwner);
        // This cancel path waits for the server. The screen closes with result 100 only after the
        // server confirms. A not-logged-in status opens LoginActivity and leaves this screen open.
        closeorderOwner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //取消订单
                BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        if (super.isSuccess()) {
                            try {
                                Log.d("取消订单", response);
                                setResult(100);
                                finish();

                            } catch (Exception e) {
                            }
                        } else {
                            if (super.getStatu() == ServerProxy.RESULT_NOT_LOGIN) {
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                };
                handler.mContext = mContext;
                ServerProxy.getInstance().cancelOrder(orderInfo.oid, handler);
            }
        });

        // Reset so the details page shows an empty appointment number until getOrderInfo fills it.
        ticket = "";

        // An empty order id cannot be queried, so the screen closes instead of requesting
        // progress.
        if (orderInfo.oid.length() == 0)
            this.finish();
        else {
            this.getOrderTracking();
        }


    }

    /**
     * Copies orderInfo, ticket, payOnline and cardnum1 into the views. It is called only after a
     * getOrderInfo reply, so it shows the server's copy of the order. It fills both the
     * appointmentorder* lines and the labelled summary fields.
     */
    private void updateOrderInfo() {
        ((TextView) this.findViewById(R.id.appointmentorderId)).setText("订单号：" + orderInfo.oid);
        ((TextView) this.findViewById(R.id.appointmentorderDoc)).setText("预约医师：" + orderInfo.dname);
        ((TextView) this.findViewById(R.id.appointmentorderDocType)).setText("预约科室：" + orderInfo.sname);
        ((TextView) this.findViewById(R.id.appointmentorderOwner)).setText("预约人：" + orderInfo.uname);
        ((TextView) this.findViewById(R.id.appointmentorderPay)).setText("预约费用：" + orderInfo.price + "元");
        ((TextView) this.findViewById(R.id.appointmentorderIndex)).setText("预约号：" + ticket);
        ((TextView) this.findViewById(R.id.appointmentorderTime)).setText(String.format("预约时间 : %1$s %2$s前到医馆换号", orderInfo.date, orderInfo.getFormatCheckTime()));
        ((TextView) this.findViewById(R.id.appointmentorderClinic)).setText(String.format("预约诊室 : 第%1$s诊室 第%2$s号", orderInfo.clinic, orderInfo.ticket));
        ((TextView) this.findViewById(R.id.appointmentorderName)).setText(String.format("就诊医馆 : %1$s", orderInfo.hosName));
        ((TextView) this.findViewById(R.id.appointmentorderAdress)).setText(String.format("医馆地址 : %1$s", orderInfo.hosAdress));


        areadesc.setText("就诊医馆：" + orderInfo.hosName);
        hosAdress.setText("医馆地址：" + orderInfo.hosAdress);
        doc_name.setText("预约医师：" + orderInfo.dname);
        // Appends, in parentheses, the weekday that CommonUtil.getWeekByStr computes from the date
        // string.
        orderdate.setText("就诊日期：" + orderInfo.date + "(" + CommonUtil.getWeekByStr(orderInfo.date) + ")");
        checkTime.setText("换号时间：" + orderInfo.getFormatCheckTime() + "请查【我的进度】");
        clinic.setText("预约诊室：第" + orderInfo.clinic + "诊室 第" + orderInfo.ticket + "号");
        // The fee goes through Html.fromHtml so the number shows bold and red. For example, a
        // price of 5 reads 挂号费 5 元 with the 5 highlighted.
        String format = "挂号费 <b><font color=\"#FF0000\" size=\"32px\">%1$s</font></b> 元";
        String html = String.format(format, orderInfo.price);
        ticketTv.setText(Html.fromHtml(html));
        if (payOnline) ticketTv.setVisibility(View.VISIBLE);
        else ticketTv.setVisibility(View.GONE);

        uname.setText("就诊人：" + orderInfo.uname);
        cardnum.setText("健康卡：" + cardnum1);

        Log.d("提示信息", orderInfo.toString());
        // canCancel 1 shows the cancel button and the warning with the server's cancelAttention
        // text, and 0 hides them. Any other value leaves their visibility as it was. The click
        // listener is set again on every refresh, replacing the previous one.
        if(orderInfo.canCancel == 1){
            payButton.setVisibility(View.VISIBLE);
            warnTitle1.setVisibility(View.VISIBLE);
            warnTitle.setVisibility(View.VISIBLE);
            warnTitle.setText(orderInfo.cancelAttention);

            // This is a second cancel entry point. Unlike closeorderOwner, it closes the screen
            // before sending the request.
            payButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setResult(100);
                    finish();
                    //取消订单
                    BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {

                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            if (super.isSuccess()) {
                                try {
                                    Log.d("取消订单", response);

                                } catch (Exception e) {
                                }
                            } else {
                                // The screen is already finishing here, so only the not-logged-in
                                // status gets a response, which is opening LoginActivity.
                                if (super.getStatu() == ServerProxy.RESULT_NOT_LOGIN) {
                                    Intent intent = new Intent(mContext, LoginActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }

                    };
                    handler.mContext = mContext;
                    ServerProxy.getInstance().cancelOrder(orderInfo.oid, handler);

                }
            });
        }else if(orderInfo.canCancel == 0){
            payButton.setVisibility(View.GONE);
            warnTitle1.setVisibility(View.GONE);
            warnTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Switches tabs. A click on the tab that is already selected returns at once, so no animation
     * or reload happens. Otherwise the new tab is marked selected before the flipper changes.
     */
    View.OnClickListener typeClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Button btn = (Button) v;
            if (btn != null) {
                if (_lastPressedBtn == null || !_lastPressedBtn.getTag().equals(btn.getTag())) {
                    selectTabButton(btn);
                } else {
                    return;
                }
            } else {
                return;
            }

            String tag = btn.getTag().toString();
            // The tracking tab shows child 0 with the push_right animations. The details tab shows
            // child 1 with the push_left animations.
            if (tag == tracking_tag) {
                //预约进度界面
                flipper.setInAnimation(AppointmentDetailActivity.this.getApplicationContext(),
                        R.anim.push_right_in);
                flipper.setOutAnimation(AppointmentDetailActivity.this.getApplicationContext(),
                        R.anim.push_right_out);
                flipper.setDisplayedChild(0);
            } else if (tag == info_tag) {
                //预约详情界面
                flipper.setInAnimation(AppointmentDetailActivity.this.getApplicationContext(),
                        R.anim.push_left_in);
                flipper.setOutAnimation(AppointmentDetailActivity.this.getApplicationContext(),
                        R.anim.push_left_out);
                flipper.setDisplayedChild(1);

                // The doctor button is wired here rather than in onCreate. It opens
                // DoctorDetailInfoActiviy with the order's doctor id and an empty date.
                Button showDoctorInfo = (Button) findViewById(R.id.showDoctorInfoBtn);
                showDoctorInfo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent currentIntent = new Intent(mContext, DoctorDetailInfoActiviy.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("date", "");
                        bundle.putString("did", orderInfo.did);

                        currentIntent.putExtras(bundle);
                        startActivity(currentIntent);
                    }
                });

                // Details are fetched again on every switch to this tab, so the page reloads from
                // the server each time.
                AppointmentDetailActivity.this.getOrderInfo();
            }
        }
    };

    /**
     * Keeps at most one tab selected. It clears the previous tab and then marks btn; a null btn
     * only clears the previous one.
     */
    private void selectTabButton(Button btn) {
        if (_lastPressedBtn != null) {
            _lastPressedBtn.setSelected(false);
        }
        _lastPressedBtn = btn;
        if (_lastPressedBtn != null) {
            _lastPressedBtn.setSelected(true);
        }
    }

    /**
     * 获得订单进度信息
     */
    void getOrderTracking() {
        // Builds the progress list from up to four text entries in data, in the fixed order
        // appointment, inspection, prescription, frying, skipping empty ones. For example, if only
        // appointment and prescription are non-empty, the list has two rows. org.json's getString
        // throws when a key is missing, and any exception leaves the list without an adapter.
        BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (super.isSuccess()) {
                    try {
                        JSONObject rspData = getJOject().getJSONObject("data");
                        ArrayList<String> items = new ArrayList<String>();
                        String temp = rspData.getString("appointment");
                        if (temp != null && temp.length() > 0) {
                            items.add(temp);
                        }

                        temp = rspData.getString("inspection");
                        if (temp != null && temp.length() > 0) {
                            items.add(temp);
                        }

                        temp = rspData.getString("prescription");
                        if (temp != null && temp.length() > 0) {
                            items.add(temp);
                        }

                        temp = rspData.getString("frying");
                        if (temp != null && temp.length() > 0) {
                            items.add(temp);
                        }

                        OrderTrackingAdapter orderTracking = new OrderTrackingAdapter(mContext, items);
                        ListView listview = (ListView) findViewById(R.id.orderTrackinglist);

                        listview.setAdapter(orderTracking);
                    } catch (Exception e) {
                    }
                }
            }
        };

        // defaultShowAlert is cleared, and no branch handles an unsuccessful reply, so progress
        // failures produce no response on screen.
        handler.defaultShowAlert = false;
        handler.mContext = mContext;
        ServerProxy.getInstance().orderTracking(orderInfo.oid, handler);
    }

    /**
     * 获得订单详细信息
     */

    private void getOrderInfo() {
        // Skips the request when there is no order or its id is empty.
        if (orderInfo == null || orderInfo.oid.length() == 0) return;
        BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                Log.d("获取订单信息===", "" + response);
                if (super.isSuccess()) {
                    try {
                        JSONObject data = getJOject().getJSONObject("data");
                        if (data != null) {

                            // The reply replaces the whole orderInfo, so later cancel requests and
                            // the doctor button use the server's values.
                            orderInfo = new OrderVO();
                            orderInfo.initWithJson(data);

                            ticket = data.getString("ticket");

                            // closeorderOwner is made visible only here; nothing in this class
                            // hides it when canCancel is not 1.
                            if (orderInfo.canCancel == 1) {
                                closeorderOwner.setVisibility(View.VISIBLE);
                            }

                            // Any exception above skips this call, leaving the views with their
                            // previous text.
                            AppointmentDetailActivity.this.updateOrderInfo();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        };


        handler.mContext = mContext;
        // Turns on showWaiting for this request; the progress request does not set it.
        handler.showWaiting = true;
        ServerProxy.getInstance().getOrderInfo(orderInfo.oid, handler);

    }
}
