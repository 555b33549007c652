/*
 * Tops up one health card. onCreate reads the card id, a reserve flag and a preset amount from the
 * intent, preselects the matching amount and shows the cached card. Tapping pay asks the server
 * for a recharge order and hands the returned fields to WeChat Pay. The outcome is judged from the
 * card balance, which onResume reloads every time the screen comes back: balanceBeforePay is set
 * when an order reply arrives, and a reloaded balance above it ends the screen as a success.
 */
package com.calneno.huatuoyouyue.main;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.calneno.huatuoyouyue.Constants;
import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.adapter.HealthCardPayAdapter;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.vo.HealthCardVO;
import com.calneno.huatuoyouyue.vo.PayVo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 健康卡充值：选金额，服务端下单后用微信支付；回到本界面时重新取卡余额，余额增加即充值成功。
 */
public class HealthCardPayActivity extends AppBaseActivity {
	/**
	 * Defaults to "" when the intent carries no extras.
	 */
	private String cardid = "";
	private boolean isReserve;
	private HealthCardVO cardVo;
	private HealthCardPayAdapter adapter;
	private IWXAPI api;
	/**
	 * 下单时的余额，-1 表示没有待确认的支付
	 */
	private float balanceBeforePay = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		initView(7, R.layout.activity_healthcardpay, R.layout.titlebar_child, "充值");

		float money = 0;
		Bundle b = getIntent().getExtras();
		if (b != null) {
			cardid = b.getString("cardid", "");
			isReserve = b.getBoolean("isReserve");
			String m = b.getString("money", "");
			if (m.length() > 0) {
				// An empty money extra keeps 0; a value that is not a number throws
				// NumberFormatException here.
				money = Float.parseFloat(m);
			}
		}

		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		// The app is registered with the WeChat SDK here, before wxPay can call sendReq.
		api.registerApp(Constants.APP_ID);

		adapter = new HealthCardPayAdapter(mContext);
		// getSelectionByMoney turns the preset amount into a grid position, so the grid opens with
		// that option chosen.
		adapter.setSelection(adapter.getSelectionByMoney(money));
		GridView grid = (GridView) findViewById(R.id.healthCardPayGrid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelection(position);
				adapter.notifyDataSetChanged();
			}
		});

		findViewById(R.id.healthCardPayBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rechargeCard();
			}
		});

		// Shows the cached card first; onResume then replaces it with fresh data.
		cardVo = DataCenter.getInstance().getCardById(cardid);
		updateView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs on the first show, while balanceBeforePay is still -1, so that call only
		// refreshes the display.
		getBalance();
	}

	private void updateView() {
		if (cardVo == null) {
			return;
		}
		((TextView) findViewById(R.id.healthCardPayName)).setText("户名：" + cardVo.uname);
		((TextView) findViewById(R.id.healthCardPayNum)).setText("卡号：" + cardVo.getPrivateCardNum());
		((TextView) findViewById(R.id.healthCardPayBalance)).setText("余额：" + cardVo.balance + "元");
	}

	//重新取卡列表，余额比下单时多即充值成功
	private void getBalance() {
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (isSuccess()) {
					try {
						JSONArray arr = getJOject().getJSONArray("data");
						ArrayList<HealthCardVO> list = new ArrayList<HealthCardVO>();
						for (int i = 0; i < arr.length(); i++) {
							HealthCardVO card = new HealthCardVO();
							card.initWithJson(arr.getJSONObject(i));
							list.add(card);
						}
						// The whole card list in DataCenter is replaced, not only this card.
						DataCenter.getInstance().cardList = list;
						cardVo = DataCenter.getInstance().getCardById(cardid);
						updateView();
						// Example: the order was placed at 50.0; after returning from WeChat the
						// reload shows 150.0, so paySuccess runs and the screen closes. If it
						// still shows 50.0 the screen stays and the next resume checks again.
						if (cardVo != null && balanceBeforePay >= 0
								&& Float.parseFloat(cardVo.balance) > balanceBeforePay) {
							paySuccess();
						}
					} catch (Exception e) {
					}
				}
			}
		};
		handler.mContext = mContext;
		// No error alert for this background refresh.
		handler.defaultShowAlert = false;
		ServerProxy.getInstance().getBalance(handler);
	}

	private void paySuccess() {
		DataCenter.getInstance().paySuccess = true;
		if (isReserve) {
			// Only sets the DataCenter flag when the intent asked for it; a false intent flag
			// leaves an earlier true value alone.
			DataCenter.getInstance().isReserve = true;
		}
		CommonUtil.showToask(mContext, "充值成功");
		finish();
	}

	//服务端生成充值订单，再交给微信支付
	private void rechargeCard() {
		if (cardVo == null) {
			return;
		}
		// The balance is read before the order is placed and stored in balanceBeforePay only when
		// the order reply arrives.
		final float balance = Float.parseFloat(cardVo.balance);
		Float amount = (Float) adapter.getItem(adapter.getSelection());
		// The chosen amount is sent as whole units, truncated: 99.5 becomes "99".
		String money = String.valueOf(amount.intValue());
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (isSuccess()) {
					try {
						PayVo payVo = new PayVo();
						payVo.initWithJson(getJOject().getJSONObject("data"));
						balanceBeforePay = balance;
						wxPay(payVo);
					} catch (Exception e) {
					}
				}
			}
		};
		handler.mContext = mContext;
		ServerProxy.getInstance().rechargeCard(cardid, money, handler);
	}

	private void wxPay(PayVo payVo) {
		// Checked after the order reply, so balanceBeforePay is already set when this returns
		// early.
		if (!api.isWXAppInstalled()) {
			CommonUtil.showToask(mContext, "未安装微信，无法支付");
			return;
		}
		PayReq req = new PayReq();
		req.appId = payVo.appid;
		req.partnerId = payVo.partnerId;
		req.prepayId = payVo.prepayId;
		req.nonceStr = payVo.nonceStr;
		req.timeStamp = payVo.timeStamp;
		req.packageValue = payVo.packageName;
		req.sign = payVo.sign;
		// true only means the request was handed over; success is found later by getBalance.
		if (!api.sendReq(req)) {
			CommonUtil.showToask(mContext, "微信支付请求失败");
		}
	}
}
