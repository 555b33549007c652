/*
 * Shows a booked registration's details and lets the user pay for it or confirm it with a chosen
 * health card. onCreate reads the OrderVO, the selected card and the payOnline flag from the
 * intent and renders them in initData, which also sets the pay button's label and click action.
 * With online payment, the button either sends the order for payment or, when the card balance is
 * short, opens the top-up screen with the missing amount. onResume subscribes once to a
 * finishOrder bus event that closes the screen, and reloads the card list when the shared
 * isReserve flag is set. Leaving while online payment is pending asks for confirmation and cancels
 * the order on the server.
 */
package com.calneno.huatuoyouyue.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.utils.RxBusUtil;
import com.calneno.huatuoyouyue.vo.HealthCardVO;
import com.calneno.huatuoyouyue.vo.OrderVO;
import com.calneno.huatuoyouyue.vo.PayVo;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 功能：预约挂号界面；
 **/
public class OrderNewActivity extends AppBaseActivity {
    /**
     * Order being confirmed, taken from the intent's orderInfo extra; payOrder and the cancel
     * request both send its oid.
     */
    private OrderVO orderInfo;
    /**
     * Card chosen on the previous screen. After a card-list refresh it is replaced by the reloaded
     * copy with the same cardid, so its balance is current.
     */
    private HealthCardVO lastselectedCard;
    private TextView areadesc;
    private TextView hosAdress;
    private TextView doc_name;
    private TextView orderdate;
    private TextView checkTime;
    private TextView clinic;
    private TextView ticket;
    private TextView uname;
    private TextView cardnum;
    private TextView balance;
    /**
     * True when the clinic takes online payment. It picks the button label, colour and warning
     * text, whether the fee line is shown, and whether leaving asks for confirmation.
     */
    private boolean payOnline;
    private TextView warnTitle;
    private TextView payButton;

    /**
     * Kept so onResume subscribes only once and onDestroy can release the subscription.
     */
    Subscription rxSubscription;


    protected Boolean isNewUser = false;

    @Override
    protected void onResume() {
        super.onResume();
        // The null check keeps repeated resumes from stacking subscribers; events are observed on
        // the main thread because the handler finishes the activity.
        if (rxSubscription == null) {
            rxSubscription = RxBusUtil.getDefault().toObservable(String.class)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            // Only the finishOrder string has an effect; result code 200 is
                            // returned to the caller, the same code both back paths use.
                            if ("finishOrder".equals(s)) {
                                OrderNewActivity.this.setResult(200);
                                OrderNewActivity.this.finish();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
        // The flag is cleared before the reload, so a later resume fetches again only if the flag
        // is set anew.
        if (DataCenter.getInstance().isReserve) {
            DataCenter.getInstance().isReserve =false;
            getBalance();
        }
    }

    //获取卡列表
    void getBalance() {

        BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (isSuccess() == true) {
                    try {
                        JSONObject jO = this.getJOject();
                        JSONArray dataArray = jO.getJSONArray("data");
                        if (dataArray != null) {
                            ArrayList<HealthCardVO> tempArray = new ArrayList<HealthCardVO>();
                            int iTotal = dataArray.length();
                            for (int i = 0; i < iTotal; i++) {
                                JSONObject jO1 = dataArray.getJSONObject(i);
                                HealthCardVO card = new HealthCardVO();
                                card.initWithJson(jO1);
                                tempArray.add(card);
                            }
                            DataCenter.getInstance().cardList = tempArray;
                            if (OrderNewActivity.this.lastselectedCard != null) {
                                Log.d("获取健康卡信息",lastselectedCard.toString() + "====" + payOnline + "===" + lastselectedCard.cardnum);
                                // Looked up by cardid through DataCenter; when no card matches,
                                // the old object stays and nothing is redrawn.
                                HealthCardVO reloadedCard = DataCenter.getInstance().getCardById(lastselectedCard.cardid);
                                if (reloadedCard != null) {
                                    OrderNewActivity.this.lastselectedCard = reloadedCard;
                                    initData();
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // On a failed status the shared list is reset to empty; the card may still be
                    // swapped, but initData is not called, so the screen keeps its old text.
                    DataCenter.getInstance().cardList = new ArrayList<HealthCardVO>();

                    if (OrderNewActivity.this.lastselectedCard != null) {
                        Log.d("获取健康卡信息===",lastselectedCard.toString() + "====" + payOnline + "===" + lastselectedCard.cardnum);
                        HealthCardVO reloadedCard = DataCenter.getInstance().getCardById(lastselectedCard.cardid);
                        if (reloadedCard != null) {
                            OrderNewActivity.this.lastselectedCard = reloadedCard;
                        }

                    }
                }

            }
        };
        handler.mContext = mContext;
        handler.defaultShowAlert = false;
        ServerProxy.getInstance().getBalance(handler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is set before initView and before any handler copies it.
        mContext = this;
        initView(7, R.layout.activity_order_new, R.layout.titlebar_child, "预约信息");
        isNewUser = false;

        areadesc = (TextView) this.findViewById(R.id.areadesc);
        hosAdress = (TextView) this.findViewById(R.id.hosAdress);
        doc_name = (TextView) this.findViewById(R.id.doc_name);
        orderdate = (TextView) this.findViewById(R.id.orderdate);
        checkTime = (TextView) this.findViewById(R.id.checkTime);
        clinic = (TextView) this.findViewById(R.id.clinic);
        ticket = (TextView) this.findViewById(R.id.ticket);
        uname = (TextView) this.findViewById(R.id.uname);
        cardnum = (TextView) this.findViewById(R.id.cardnum);
        balance = (TextView) this.findViewById(R.id.balance);
        warnTitle = (TextView) this.findViewById(R.id.warnTitle);
        payButton = (TextView) this.findViewById(R.id.payButton);


        // Without extras nothing is rendered, and the button listeners set in initData are never
        // attached.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderInfo = (OrderVO) bundle.getSerializable("orderInfo");
            lastselectedCard = (HealthCardVO) bundle.getSerializable("lastselectedCard");
            payOnline = bundle.getBoolean("payOnline");
            Log.d("获取健康卡信息----",lastselectedCard.toString() + "====" + payOnline + "===" + lastselectedCard.cardnum);
            initData();
        }

    }

    /**
     * Fills in the order text, then compares balance and price as floats. Example: balance "12.5"
     * and price "30" mark the balance as short and label the button for a top-up. In offline mode
     * the label is later overridden with 确认预约. When called again after a card reload, it resets
     * every text and replaces both click listeners.
     */
    private void initData() {
        areadesc.setText("就诊医馆：" + orderInfo.hosName);
        hosAdress.setText("医馆地址：" + orderInfo.hosAdress);
        doc_name.setText("预约医师：" + orderInfo.dname);
        orderdate.setText("就诊日期：" + orderInfo.date + "(" + CommonUtil.getWeekByStr(orderInfo.date) + ")");
        checkTime.setText("换号时间：" + orderInfo.getFormatCheckTime() + "请查【我的进度】");
        clinic.setText("预约诊室：" + "第" + orderInfo.clinic + "诊室 第" + orderInfo.ticket + "号");
        // %1$s is filled with the price string and rendered as bold red text by Html.fromHtml.
        String ticketStr = "挂号费 <b><font color=\"#FF0000\" size=\"32px\">%1$s</font></b> 元";
        ticket.setText(Html.fromHtml(String.format(ticketStr, orderInfo.price)));
        if (payOnline) {
            ticket.setVisibility(View.VISIBLE);
        } else {
            ticket.setVisibility(View.GONE);
        }

        Float cardBalance = Float.parseFloat(lastselectedCard.balance);
        Float price = Float.parseFloat(orderInfo.price);
        if (lastselectedCard != null) {
            uname.setText("就诊人：" + lastselectedCard.uname);
            cardnum.setText("健康卡：" + lastselectedCard.cardnum);

            balance.setVisibility(View.VISIBLE);
            balance.setText("卡余额：" + lastselectedCard.balance + "元");
            if (cardBalance < price) {
                balance.setText("卡余额：" + lastselectedCard.balance + "元" + "(余额不足)");
                payButton.setText("给健康卡充值");
            } else {
                // a top-up that covers the fee brings the pay label back
                payButton.setText("确认支付");
            }
        }
        if (payOnline) {
            warnTitle.setText("本医馆支持在线挂号付款，实际结算费用以医馆现场结算为准多退少补");
            payButton.setBackgroundResource(R.drawable.rounded_orange_border);

        } else {
            warnTitle.setText("1.本医馆不支持在线付款，请在医馆现场换号时支付挂号费 \n2.挂号实际结算费用以医馆现场结算为准");
            payButton.setBackgroundResource(R.drawable.rounded_greenblue_button);
            payButton.setText("确认预约");
        }

        // The title bar's back button goes through the same confirmation as the system back key.
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetConfirm();
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payOnline) {
                    Float cardBalance = Float.parseFloat(lastselectedCard.balance);
                    Float price = Float.parseFloat(orderInfo.price);
                    // Rechecked at click time against the card's current balance string, so a
                    // reloaded card decides the branch.
                    if (price > cardBalance) {

                        Intent intent = new Intent(mContext, HealthCardPayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("cardid", lastselectedCard != null ? lastselectedCard.cardid : "");
                        bundle.putBoolean("isReserve", true);
                        bundle.putString("oid",orderInfo.oid);
                        // The missing amount is computed exactly with BigDecimal and sent as plain
                        // text: price "30" and balance "12.5" give "17.5".
                        bundle.putString("money",new BigDecimal(orderInfo.price).subtract(new BigDecimal(lastselectedCard.balance)).toPlainString());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        if (lastselectedCard != null && payOnline) {
                            Log.d("支付方式","线上");
                            payOrder(lastselectedCard.cardid, PayVo.aliPay);
                        }
                    }
                } else {
                    // An offline booking still goes through payOrder with the same request; only
                    // the success screen gets payOnline false.
                    if (lastselectedCard != null) {
                        Log.d("支付方式","线下");
                        payOrder(lastselectedCard.cardid, PayVo.aliPay);
                    }
                }
            }
        });
    }

    /**
     * Does nothing without an order id. The server call receives oid, cardid and the fixed string
     * "1". On success PaySuccessActivity opens with the payment mode and card number, while this
     * screen stays open beneath it.
     */
    private void payOrder(String cardid, String payBy) {
        if (orderInfo == null || orderInfo.oid == null)
            return;

        BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (isSuccess()) {
                    if (lastselectedCard != null) {

                        Intent intent = new Intent(mContext, PaySuccessActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("payOnline",payOnline);
                        bundle.putString("cardnum",lastselectedCard.cardnum);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    }
                }

            }
        };
        handler.defaultShowAlert = true;
        handler.waitingCancelable = false;
        handler.mContext = mContext;
        ServerProxy.getInstance().payOrder(orderInfo.oid, cardid, "1", handler);
    }

    @Override
    public void onBackPressed() {
        resetConfirm();
    }

    public void resetConfirm() {

        // Only an online-payment order asks first; otherwise the screen closes at once with result
        // 200.
        if (payOnline) {
           // cancelable(false) keeps back presses and outside taps from dismissing the dialog; the
           // positive 我要支付 button has no callback, so the user stays on this screen.
           MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                    .title("清单还未支付，退出将自动取消。")
                    .titleGravity(GravityEnum.CENTER)

                    .negativeText("确认退出")
                    .cancelable(false)
                    .positiveText("我要支付")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Log.d("取消订单",orderInfo.toString());
                            // The activity finishes first, and the cancel request is sent
                            // afterward using the handler's copied context; a not-logged-in status
                            // opens the login screen.
                            OrderNewActivity.this.setResult(200);
                            OrderNewActivity.this.finish();

                            BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
                                @Override
                                public void onSuccess(String response) {
                                    super.onSuccess(response);
                                    if (isSuccess()) {
                                        try {
                                            Log.d("取消订单",response);

                                        } catch (Exception e) {

                                        }

                                    } else if (this.getStatu() == ServerProxy.RESULT_NOT_LOGIN) {
                                        Intent intent = new Intent(mContext, LoginActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            };
                            handler.mContext = mContext;
                            ServerProxy.getInstance().cancelOrder(orderInfo.oid, handler);

                        }
                    })
                    .build();
                materialDialog.show();
        }else {
            this.setResult(200);
            this.finish();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bus subscription so a later finishOrder event cannot reach a destroyed
        // activity.
        if (rxSubscription != null && !rxSubscription.isUnsubscribed()) {
            rxSubscription.unsubscribe();
        }
    }
}
