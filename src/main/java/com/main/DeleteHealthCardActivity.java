/*
 * Shows one health card taken from the shared DataCenter by the "cardid" extra: its number, name,
 * balance and a QR image, with links to billing, records, recharge and a QR page held in a
 * ViewFlipper. onCreate builds the views and handlers, and onResume fills them through updateView.
 * The data comes either from the cached card or, once DataCenter.paySuccess is set, from a fresh
 * card list that getBalance fetches. The overridden finish lets Back leave the QR page first,
 * while unbinding and a missing card call the parent finish to close at once.
 */
package com.main;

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

import com.melmenix.RoundCornerImageView;
import com.model.DataCenter;
import com.net.BaseAsyncResponseHandler;
import com.net.ServerProxy;
import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;
import com.utils.syncloadbmp.ImageLoader;
import com.vo.HealthCardVO;

import java.util.ArrayList;

import org.json.JSONArray;

public class DeleteHealthCardActivity extends AppBaseActivity{
	private Button opBtn;
	/**
	 * Stays empty if no extras arrive; getBalance closes the activity when it is still empty after
	 * a refresh.
	 */
	private String cardid="";
	private HealthCardVO cardVo=null;
	private ImageLoader imageLoader;
	private RoundCornerImageView qr_img;
	private ViewFlipper flipper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(7, R.layout.activity_deletehealthcard, R.layout.titlebar_child_rightbtn, "健康卡详情");
		mContext=this;
		Bundle bundle=getIntent().getExtras();
		if(null!=bundle){
			cardid=bundle.getString("cardid");
			cardVo=DataCenter.getInstance().getCardById(cardid);
		}
		// A missing bundle or an id not in DataCenter's card list leaves cardVo null. Because
		// flipper is still null here, the finish override falls through to the parent finish
		// before any view is looked up.
		if(null==cardVo){
			finish();
		}else{
			opBtn=(Button)mWindow.findViewById(R.id.titleBarOpBtn);
			opBtn.setText("删除");
			opBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The title-bar delete asks for confirmation first; only the positive button
					// calls unBindcard.
					new AlertDialog.Builder(mContext)   
					.setTitle("")   
					.setMessage("确认要解除绑定吗？")   
					.setPositiveButton("确定", new DialogInterface.OnClickListener()   
					{   
						@Override  
						public void onClick(DialogInterface dialog, int which) {   
							dialog.dismiss();   
							unBindcard();
						}   
					})   
					.setNegativeButton("取消", new DialogInterface.OnClickListener()   
					{   
						@Override  
						public void onClick(DialogInterface dialog, int which) {   
							dialog.dismiss();   
						}   
					})   
					.create().show(); 
				}
			});
			if(null == imageLoader){
				imageLoader = new ImageLoader(mContext);
			}
			flipper = (ViewFlipper) findViewById(R.id.deleteHealthCardFlipper);
			qr_img=(RoundCornerImageView)findViewById(R.id.qr_img);
			DisplayMetrics metics = CommonUtil.getDisplayMetricsByContext(mContext);
			// The square QR size is the screen width less 120 density units. The cast applies to
			// density before multiplying, so width 1080 at density 3 gives 1080 - 360 = 720
			// pixels, while a density of 1.5 counts as 1.
			int w=metics.widthPixels-(int)metics.density*120;
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(w,w);
			// The left margin of 60 units is half of the 120 taken from the width, which centres
			// the square horizontally.
			params.setMargins((int)metics.density*60, (int)metics.density*30, 0, 0);
			qr_img.setLayoutParams(params);
			// Unlike the title-bar button, this one unbinds without a confirmation dialog.
			Button btn=(Button)findViewById(R.id.deletecard);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					unBindcard();
				}
			});
			RelativeLayout deletehealthcard_billing=(RelativeLayout)findViewById(R.id.deletehealthcard_billing);
			deletehealthcard_billing.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext,CardBillingActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("cardid", cardid);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			RelativeLayout deletehealthcard_record=(RelativeLayout)findViewById(R.id.deletehealthcard_record);
			deletehealthcard_record.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext,DoctorRecordActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("cardid", cardid);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			RelativeLayout deletehealthcard_pay=(RelativeLayout)findViewById(R.id.deletehealthcard_pay);
			deletehealthcard_pay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext,HealthCardPayActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("cardid", cardid);
					// The pay screen gets only the card id; the order id and amount are empty and
					// isReserve is false.
					bundle.putString("oid", "");
					bundle.putBoolean("isReserve", false);
					bundle.putString("money", "");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			RelativeLayout deletehealthcard_QRCode=(RelativeLayout)findViewById(R.id.deletehealthcard_QRCode);
			deletehealthcard_QRCode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Child 1 of the flipper is the QR page; the finish override turns back to
					// child 0 and restores the details title.
					flipper.setInAnimation(getApplicationContext(), R.drawable.push_right_in);
					flipper.setOutAnimation(getApplicationContext(), R.drawable.push_right_out);
					flipper.setDisplayedChild(1);
					title.setText("二维码");
				}
			});
		}
	}

	@Override
	public void finish() {
		// While the QR page shows, finish() only returns to the details page and does not close
		// the activity. Unbinding and a card that is no longer listed close the activity
		// directly.
		if(null!=flipper && flipper.getDisplayedChild()>0){
			if(null!=title){
				title.setText("健康卡详情");
			}
			flipper.setDisplayedChild(0);
			flipper.setInAnimation(getApplicationContext(), R.drawable.push_left_in);
			flipper.setOutAnimation(getApplicationContext(), R.drawable.push_left_out);
		}else{
			super.finish();
		}
	}
	
	/**
	 * Reloads every card from the server's "data" array, replaces DataCenter.cardList with it,
	 * then looks this card up again. A card that is gone from the new list becomes null and closes
	 * the activity through updateView. The handler's default alert is off, and unsuccessful
	 * responses and parse errors are dropped silently, leaving the old view.
	 */
	void getBalance(){
		BaseAsyncResponseHandler onGetBalance=new BaseAsyncResponseHandler(){
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				boolean its=super.isSuccess();
				try {
					if(its){
						JSONArray arr=getJOject().getJSONArray("data");
						if(null!=arr){
							ArrayList<HealthCardVO> list=new ArrayList<HealthCardVO>();
							HealthCardVO vo;
							int i,length;
							length=arr.length();
							for(i=0;i<length;i++){
								vo=new HealthCardVO();
								vo.initWithJson(arr.getJSONObject(i));
								list.add(vo);
							}
							DataCenter.getInstance().cardList=list;
							if(null!=cardid && cardid.length()>0){
								cardVo=DataCenter.getInstance().getCardById(cardid);
								updateView();
							}else{
								finish();
							}
						}
					}
				} catch (Exception e) {}
			}
		};
		onGetBalance.mContext=mContext;
		onGetBalance.defaultShowAlert=false;
		ServerProxy.getInstance().getBalance(onGetBalance);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before the request so a later resume does not fetch again; when it
		// is not set, the view is redrawn from the card already held.
		if(DataCenter.getInstance().paySuccess){
			DataCenter.getInstance().paySuccess=false;
			getBalance();
		}else{
			updateView();
		}
	}

	/**
	 * 描画
	 */
	private void updateView(){
		if(null==cardVo){
			super.finish();
		}else{
			TextView txt=(TextView)findViewById(R.id.deletehealthcardnum);
			txt.setText("卡号："+cardVo.getPrivateCardNum());
			txt=(TextView)findViewById(R.id.deletehealthcarduname);
			txt.setText("户名："+cardVo.uname);
			txt=(TextView)findViewById(R.id.deletehealthcardbalance);
			txt.setText("余额："+cardVo.balance+"元");
			// The QR image is loaded again on each redraw from the card's twoCodeUrl, into the
			// view sized in onCreate.
			imageLoader.DisplayImage(cardVo.twoCodeUrl, qr_img, false);
		}
	}
	/**
	 * 解除健康卡
	 */
	private void unBindcard(){
		// Does nothing when no card is held. On a successful response the qualified super.finish
		// bypasses the QR-page check in the override; a failed request leaves the screen open.
		if(null!=cardVo){
			BaseAsyncResponseHandler onunBindcard=new BaseAsyncResponseHandler(){
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					boolean its=super.isSuccess();
					try {
						if(its){
							DeleteHealthCardActivity.super.finish();
						}
					} catch (Exception e) {}
				}
			};
			onunBindcard.mContext=mContext;
			onunBindcard.requestName="unbindcard";
			ServerProxy.getInstance().unBandCard(cardVo.cardid, onunBindcard);
		}
	}
}
