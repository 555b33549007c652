/*
 * After a payment, shows the confirmation screen for the order held in DataCenter.lastPayOrder.
 * onCreate reads payOnline and cardnum from the intent extras, posts a "finishOrder" event on the
 * RxBus, and closes at once when there is no order. An order with a non-empty oid is first
 * re-fetched from the server, and the screen is filled only if that fetched order is not in the
 * NOT_PAY state; an empty oid fills the screen directly. The two buttons lead to the booking
 * detail, passing oid, payOnline and cardnum along, or back to MainActivity.
 */
package com.calneno.huatuoyouyue.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.utils.RxBusUtil;
import com.calneno.huatuoyouyue.vo.OrderType;
import com.calneno.huatuoyouyue.vo.OrderVO;

import org.json.JSONObject;

/**
 * 支付成功界面
 */
public class PaySuccessActivity extends AppBaseActivity{

	/**
	 * Source of every field shown on this page; its oid also drives the server check and the
	 * detail link.
	 */
	private OrderVO orderInfo;
	/**
	 * Like payOnline below, only forwarded to the detail page; both keep their defaults (null,
	 * false) when the intent has no extras.
	 */
	private String cardnum;
	private boolean payOnline;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mContext = this;
		initView(7, R.layout.activity_paysuccess, R.layout.titlebar_child, "");

		orderInfo = DataCenter.getInstance().lastPayOrder;
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			payOnline = bundle.getBoolean("payOnline");
			cardnum = bundle.getString("cardnum");
		}
		
		// Posted before the null check below, so the event is sent even when this page closes
		// straight away.
		RxBusUtil.getDefault().post("finishOrder");	//发送结束订单事件
		
		
		// finish() does not stop onCreate, so the return is what keeps the code below from using a
		// null order.
		if (orderInfo == null) {
			finish();
			return;
		}
		
		// With an oid the server can confirm the order's state, and updateView then runs only from
		// the response handler.
		if (orderInfo.oid.length() > 0) {
			getOrderInfo();
		} else {
			updateView();
		}
	}
	
	private void updateView() {
		TextView pTxt = (TextView)findViewById(R.id.paySucInfoTxt);
		// Uses positional arguments %1$s to %7$s; the booking number comes from
		// DataCenter.lastTicket, not from the order.
		pTxt.setText(String.format("就诊医馆：%1$s \n"
				+"医馆地址：%2$s \n"
				+ "日期：%3$s \n" 
				+ "时间约：%4$s\n"
				+ "科室：%5$s\n"
				+ "医生：%6$s\n"
				+ "预约号：%7$s", 
				orderInfo.hosName, orderInfo.hosAdress, orderInfo.date,orderInfo.getFormatCheckTime(),
				orderInfo.sname, orderInfo.dname, DataCenter.getInstance().lastTicket));
		
		final TextView hsName = (TextView)findViewById(R.id.paySucHospitalName);
		
		Button resBtn = (Button)findViewById(R.id.paySucShowReserveBtn);
		resBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,AppointmentDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("oid", orderInfo.oid);
				bundle.putBoolean("payOnline", payOnline);
				bundle.putString("cardnum", cardnum);
				intent.putExtras(bundle);
				// The request code 100 is not checked on return; onActivityResult reacts to the
				// result code only.
				startActivityForResult(intent, 100);
			}
		});
		
		Button mainBtn = (Button)findViewById(R.id.paySucShowMainBtn);
		mainBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
				Intent it = new Intent(mContext,MainActivity.class);
				// CLEAR_TOP removes any activities above an existing MainActivity, so the user
				// lands back on the main screen.
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			}
		});
	}
	

	private void getOrderInfo() {
		BaseAsyncResponseHandler resH = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (super.isSuccess()){
					try {

						// The fetched order is used only to check its state; the text still comes
						// from orderInfo.
						JSONObject jData =  getJOject().getJSONObject("data");
						if (jData != null) {
							OrderVO order = new OrderVO();
							order.initWithJson(jData);

							//如果是未支付状态，则弹出一个警告
							if(order.state == OrderType.NOT_PAY ){
								CommonUtil.showToask(mContext, "支付失败，请稍后重试");
								finish();	//结束该页面
								return;
							}
							
							updateView();
						}
					} catch (Exception e) {
					}
				}
			}
		};
		resH.mContext = mContext;
		// The request is asynchronous; onCreate has already returned when resH receives the reply.
		ServerProxy.getInstance().getOrderInfo(orderInfo.oid, resH);
	}

	// The detail reports a cancelled booking with 100: this page then shows a booking that is gone.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 100) {
			finish();
		}
	}
}
