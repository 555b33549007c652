/*
 * Shows one health card's number, holder name, balance and QR image, found by the "cardid" extra
 * in DataCenter's card cache, and links to its billing, records and top-up pages. A ViewFlipper
 * holds the detail page as child 0 and the QR page as child 1, and the overridden finish() flips
 * back from the QR page instead of closing. onResume either redraws from the cached card or, when
 * DataCenter.paySuccess is set, refetches every card through getBalance, replaces
 * DataCenter.cardList and then redraws. Unbinding sends the card id to the server and closes the
 * screen once the reply reports success.
 */
package com.calneno.huatuoyouyue.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.controls.RoundCornerImageView;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.utils.syncloadbmp.ImageLoader;
import com.calneno.huatuoyouyue.vo.HealthCardVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteHealthCardActivity extends AppBaseActivity {
	private Button opBtn;
	private String cardid = "";
	private HealthCardVO cardVo = null;
	private ViewFlipper flipper;
	private RoundCornerImageView qr_img;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initView(7, R.layout.activity_deletehealthcard,
				R.layout.titlebar_child_rightbtn, "健康卡详情");
		mContext = this;

		// With no extras, or an id the cache does not hold, cardVo stays null and the screen
		// closes before any view is wired; flipper is still null then, so finish() goes straight
		// to super.finish().
		Bundle bData = getIntent().getExtras();
		if(bData != null){
		 cardid = bData.getString("cardid");
		 cardVo = DataCenter.getInstance().getCardById(cardid);
		}
		if(cardVo == null){
			finish();
			return;
		}

		opBtn = (Button) mWindow.findViewById(R.id.titleBarOpBtn);
		opBtn.setText("删除");
		// The title-bar button asks for confirmation first; only the positive button goes on to
		// unBindcard.
		opBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext)
				.setTitle("")
				// 设置对话框内容
				.setMessage("确认要解除绑定吗？")
				// 设置确定按钮，并给按钮设置一个点击侦听，注意这个OnClickListener使用的是DialogInterface类里的一个内部接口
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							unBindcard();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					})
					.create().show();

			}
		});

		if (imageLoader == null) {
			imageLoader = new ImageLoader(mContext);
			
		}

		flipper = (ViewFlipper) findViewById(R.id.deleteHealthCardFlipper);
		qr_img = (RoundCornerImageView) findViewById(R.id.qr_img);

		// Sizes the QR image as a square of screen width minus 120 dp, with a 60 dp left margin,
		// so it sits centred; at 1080 px and density 3 the side is 720 px, with 180 px of margin
		// on each side.
		DisplayMetrics dm =CommonUtil.getDisplayMetricsByContext(mContext);
		int w = dm.widthPixels - (int)(dm.density * 120);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,w);
		params.setMargins((int)(dm.density * 60), (int)(dm.density * 30), 0, 0);
		qr_img.setLayoutParams(params);
	
		((Button) findViewById(R.id.deletecard)).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Unlike the title-bar button, this one unbinds without a dialog.
						unBindcard();
					}
				});
		
		((RelativeLayout) findViewById(R.id.deletehealthcard_billing)).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, CardBillingActivity.class);

						Bundle bData = new Bundle();
						bData.putString("cardid", cardid);
						intent.putExtras(bData);

						startActivity(intent);
					}
				});

		((RelativeLayout) findViewById(R.id.deletehealthcard_record)).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, DoctorRecordActivity.class);
						
						Bundle data = new Bundle();
						data.putString("cardid", cardid);
						intent.putExtras(data);
						
						startActivity(intent);
					}
				});

		((RelativeLayout) findViewById(R.id.deletehealthcard_pay)).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens the top-up page for this card only, with an empty order id and
						// amount and isReserve false.
						Intent intent = new Intent(mContext, HealthCardPayActivity.class);
						Bundle bData = new Bundle();
						bData.putString("cardid", cardid);
						bData.putString("oid", "");
						bData.putBoolean("isReserve",false);
						bData.putString("money", "");
						intent.putExtras(bData);
						startActivity(intent);
					}
				});

		((RelativeLayout) findViewById(R.id.deletehealthcard_QRCode)).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Animations must be set before setDisplayedChild for the flip to use
						// them; the title change is undone by finish().
						flipper.setInAnimation(getApplicationContext(),R.anim.push_right_in);
						flipper.setOutAnimation(getApplicationContext(),R.anim.push_right_out);
						flipper.setDisplayedChild(1);
						title.setText("二维码");
					}
				});

		
	}
	/**
	 * While the QR page is shown, every finish() call in this class goes back to the detail page
	 * and restores the title instead of closing. This includes the back key and the call after a
	 * missing card.
	 */
	@Override
	public void finish(){
		if(flipper != null && flipper.getDisplayedChild() > 0){
			if(title != null){
				title.setText("健康卡详情");
			}
				flipper.setDisplayedChild(0);
				flipper.setInAnimation(getApplicationContext(),R.anim.push_left_in);
				flipper.setOutAnimation(getApplicationContext(),R.anim.push_left_out);
			
		
		} else {
		super.finish();
		}
	}
	/**
	 * Refetches the full card list and rebuilds DataCenter.cardList from the "data" array. A
	 * failed reply or any parse error leaves the old list and view as they were.
	 */
	void getBalance(){
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
			public void onSuccess(String content) {
				super.onSuccess(content);
				if(super.isSuccess()){
					try{
					JSONObject josn = this.getJOject();
					JSONArray arr = josn.getJSONArray("data");
					if(arr != null){
						ArrayList<HealthCardVO> list = new ArrayList<HealthCardVO>();
						int len = arr.length();
						for(int i =0; i < len; i++){
							HealthCardVO temp = new HealthCardVO();
							JSONObject obj = arr.getJSONObject(i);
							temp.initWithJson(obj);
							list.add(temp);
						}
						DataCenter.getInstance().cardList = list;
						
							//重新更新界面
							if(cardid != null && cardid.length() > 0){
								// If the card is missing from the fresh list, cardVo becomes null
								// and updateView closes the screen.
								cardVo = DataCenter.getInstance().getCardById(cardid);
								updateView();
							} else {
								finish();
							}
						
					}
					} catch (Exception e){
						
					}
				} 
			}
		};
		handler.mContext = mContext;
		handler.defaultShowAlert = false;
		ServerProxy.getInstance().getBalance(handler);
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		if(DataCenter.getInstance().paySuccess){
			// The flag is cleared before the request, so a later resume only redraws and does not
			// refetch again.
			DataCenter.getInstance().paySuccess = false;
			getBalance();
		} else {
			// onResume also runs right after onCreate, so this is where the detail fields and QR
			// image are first filled.
			updateView();
		}
		
	}

	/**
	 * Closes the screen when cardVo is null; otherwise it writes the fields and loads twoCodeUrl
	 * into qr_img through the shared imageLoader.
	 */
	private void updateView(){
		if(cardVo == null){
			finish();
			return;
		}
		((TextView) findViewById(R.id.deletehealthcardnum)).setText("卡号：" + cardVo.getPrivateCardNum());
		((TextView) findViewById(R.id.deletehealthcarduname)).setText("户名：" + cardVo.uname);
		((TextView) findViewById(R.id.deletehealthcardbalance)).setText("余额：" + cardVo.balance + "元");
		imageLoader.DisplayImage(cardVo.twoCodeUrl, qr_img, false);
		
	}

	/**
	 * Does nothing without a card; the request uses cardVo.cardid, not the cardid extra.
	 */
	private void unBindcard(){
		if(cardVo == null){
			return;
			}
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
			public void onSuccess(String content) {
				super.onSuccess(content);
				if(super.isSuccess()){
					try{
						// from the QR code page too: the card is gone, so the screen closes
						flipper.setDisplayedChild(0);
						// Since child 0 now shows, the finish() override falls through to
						// super.finish().
						finish();
					} catch (Exception e){
					}
				} 
			}
		};
		handler.mContext = mContext;
		handler.requestName = "unbindcard";
		ServerProxy.getInstance().unBandCard(cardVo.cardid, handler);
	}

}
