/*
 * Shows the payment result for DataCenter.lastPayOrder and closes at once when there is none. An
 * order with an id is first fetched again from the server. If that copy's state is still NOT_PAY,
 * a failure toast appears and the screen closes; otherwise the details are drawn. An order with an
 * empty id is drawn straight from the stored copy.
 */
package com.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.model.DataCenter;
import com.net.BaseAsyncResponseHandler;
import com.net.ServerProxy;
import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;
import com.vo.OrderType;
import com.vo.OrderVO;

import org.json.JSONObject;

public class PaySuccessActivity extends AppBaseActivity {	
	private OrderVO orderInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		this.initView(7, R.layout.activity_paysuccess, R.layout.titlebar_child,"");

		orderInfo = DataCenter.getInstance().lastPayOrder;
		if (orderInfo == null) {
			this.finish();
		} else {		
			if (orderInfo.oid.length() > 0) {
				this.getOrderInfo();
			} else {
				this.updateView();
			}
		}

	}
	
	private void updateView(){
		TextView txt = (TextView) findViewById(R.id.paySucInfoTxt);
		// The five numbered slots are filled in order: date, formatted check time, department,
		// doctor, and the ticket held in DataCenter.lastTicket.
		txt.setText(String.format("日期：%1$s \n时间约：%2$s\n科室：%3$s\n医生：%4$s\n预约号：%5$s",orderInfo.date,orderInfo.getFormatCheckTime(),orderInfo.sname,orderInfo.dname,DataCenter.getInstance().lastTicket));
		TextView txt1 = (TextView) findViewById(R.id.paySucHospitalName);
		// The hospital line is set only when DataCenter has a selected hospital, but its text
		// comes from the order's hosName.
		if(DataCenter.getInstance().selectedHospitalVO!=null){
			txt1.setText("就诊医馆:" + orderInfo.hosName);
		}
		Button btn=(Button)findViewById(R.id.paySucShowReserveBtn);
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
				Intent it=new Intent(mContext,AppointmentDetailActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("oid", orderInfo.oid);
				
				it.putExtras(bundle);
				startActivity(it);
			}
		});
		Button btn1=(Button)findViewById(R.id.paySucShowMainBtn);
		btn1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
				Intent it=new Intent(mContext,MainActivity.class);
				// CLEAR_TOP closes any activities above an existing MainActivity in the task.
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			}
		});
	}

	private void getOrderInfo() {
		BaseAsyncResponseHandler onGetOrderInfo = new BaseAsyncResponseHandler() {

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				if (super.isSuccess()) {
					try {
						JSONObject jObject = this.getJOject().getJSONObject(
								"data");
						if (jObject != null) {
							OrderVO info = new OrderVO();
							// The fresh server copy is only used to check the state. updateView
							// still reads the stored orderInfo field.
							info.initWithJson(jObject);
							
							if(info.state==OrderType.NOT_PAY){
								CommonUtil.showToask(mContext,	"支付失败，请稍后重试");
								PaySuccessActivity.this.finish();
							}
							else
								PaySuccessActivity.this.updateView();
						}
						
					} catch (Exception e) {
					}
				}
			}
		};
		onGetOrderInfo.mContext = mContext;
		ServerProxy.getInstance().getOrderInfo(orderInfo.oid, onGetOrderInfo);
	}
}
