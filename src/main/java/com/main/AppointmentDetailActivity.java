/*
 * Shows one appointment order in two tabs that a ViewFlipper switches between: a tracking tab with
 * the order's progress steps and an info tab with the order's details. onCreate looks up the order
 * by the "oid" extra and closes the screen if none is found or its id is empty; otherwise it
 * selects the tracking tab and requests the tracking steps. Each switch to the info tab requests
 * the order again. The response replaces the shared orderInfo and ticket fields before the labels
 * are filled from them.
 */
package com.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.adapter.OrderTrackingAdapter;
import com.model.DataCenter;
import com.net.BaseAsyncResponseHandler;
import com.net.ServerProxy;
import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;
import com.vo.OrderVO;

import java.util.ArrayList;

import org.json.JSONObject;

//预约详情界面
public class AppointmentDetailActivity extends AppBaseActivity {
	/**
	 * Comes from the DataCenter cache or the last paid order, and is later replaced by each
	 * getOrderInfo response.
	 */
	private OrderVO 		orderInfo = null;
	private DisplayMetrics  metrics;
	private ViewFlipper     flipper;
	/**
	 * Stays empty until a getOrderInfo response sets it, so the ticket label is only filled after
	 * that request succeeds.
	 */
	private String          ticket;
	private Button          orderInfoBtn;
    private Button          orderTrackingBtn;
    /**
     * The tab button now selected; typeClick compares against it to ignore taps on the tab already
     * shown.
     */
    private Button			_lastPressedBtn;
    private TextView		orderTrackingnothingTxt;
    private static String   info_tag = "info_tag";
    private static String   tracking_tag = "tracking_tag";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		initView(7 , R.layout.activity_appointmentdetail , R.layout.titlebar_child , "预约详情") ;
		metrics = CommonUtil.getDisplayMetrics(this) ;
		
		Bundle bundle = getIntent().getExtras() ;
		if( bundle != null ) {
			String oid = bundle.getString("oid") ;
			
			orderInfo = DataCenter.getInstance().getOrderInfo(oid) ;
			OrderVO lastPayOrder = DataCenter.getInstance().lastPayOrder ;
			// Falls back to the last paid order when the cache has no entry for this oid, but only
			// if the ids match.
			if( orderInfo == null && lastPayOrder != null && oid.equals(lastPayOrder.oid) ) {
				orderInfo = lastPayOrder ;
			}
			
		}
		if( orderInfo == null ) {
			finish() ;
		} else {
			flipper = (ViewFlipper) findViewById(R.id.orderRecordFlipper);
			orderTrackingnothingTxt = ( TextView )findViewById( R.id.orderTrackingnothingTxt ) ;
			orderTrackingnothingTxt.setVisibility(View.GONE);
			orderInfoBtn = (Button)findViewById(R.id.orderDetailInfoBtn) ;
			orderTrackingBtn = (Button)findViewById(R.id.orderRecordTracking) ;
			// Each tab button takes half the screen width, e.g. 1080 pixels gives 540 each.
			orderInfoBtn.setWidth(metrics.widthPixels >> 1) ;
			orderTrackingBtn.setWidth(metrics.widthPixels >> 1);
			orderInfoBtn.setTag(info_tag) ;
			orderTrackingBtn.setTag(tracking_tag) ;
			orderInfoBtn.setOnClickListener(typeClick) ;
			orderTrackingBtn.setOnClickListener(typeClick) ;
			// Tracking is the first tab shown, matching child 0 of the flipper and the request
			// below.
			selectTabButton(orderTrackingBtn);
			ticket = "" ;
			// An order with an empty id cannot be queried, so the screen closes instead.
			if( orderInfo.oid.length() == 0 ) {
				finish() ;
			} else {
				getOrderTracking( ) ;
			}
		}
	}
	
	View.OnClickListener typeClick = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			Button btn = ( Button )view ;
			if( btn == null) return ;
			// Runs only on a tab change; on first display the tracking button is already recorded,
			// so tapping it again does nothing.
			if( _lastPressedBtn == null || !_lastPressedBtn.getTag().equals( btn.getTag() ) ){
				selectTabButton( btn );
				String tag = btn.getTag().toString() ;
				// The tag is the String set in onCreate and toString returns that same object, so
				// == matches the static tag values.
				if( tag == tracking_tag ){
					flipper.setInAnimation(getApplicationContext(), R.drawable.push_right_in);
					flipper.setOutAnimation(getApplicationContext(), R.drawable.push_right_out);
					flipper.setDisplayedChild(0) ;
				} else if( tag == info_tag ){
					flipper.setInAnimation(getApplicationContext(), R.drawable.push_left_in);
			        flipper.setOutAnimation(getApplicationContext(), R.drawable.push_left_out);
			        flipper.setDisplayedChild(1) ;
			        
			        // The listener is set again on every switch to the info tab; it opens the
			        // doctor screen for the current order's did.
			        Button showDoc = (Button)findViewById( R.id.showDoctorInfoBtn ) ;
			        showDoc.setOnClickListener( new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, DoctorDetailInfoActiviy.class);
							Bundle bundle = new Bundle();
							bundle.putString("date" , "" );
				            bundle.putString("did", orderInfo.did);	
	                        intent.putExtras(bundle);
							startActivity(intent) ;
						}
			        	
			        } ) ;
			        
			        // Each switch to the info tab fetches the order again, replacing orderInfo and
			        // ticket and refilling the labels.
			        getOrderInfo() ;
				}
			}
		}
		
	};
	
	private void updateOrderInfo() 
	{
		TextView txt;
		txt = ( TextView )findViewById( R.id.appointmentorderId ) ;
		txt.setText( "订单号：" +orderInfo.oid );
		
		txt = ( TextView )findViewById( R.id.appointmentorderDoc ) ;
		txt.setText( "预约医师：" +orderInfo.dname );
		
		txt = ( TextView )findViewById( R.id.appointmentorderDocType ) ;
		txt.setText( "预约科室：" +orderInfo.sname );
		
		txt = ( TextView )findViewById( R.id.appointmentorderOwner ) ;
		txt.setText( "预约人：" +orderInfo.uname);
		
		txt = ( TextView )findViewById( R.id.appointmentorderPay ) ;
		txt.setText( "预约费用：" +orderInfo.price+"元" );
		
		txt = ( TextView )findViewById( R.id.appointmentorderIndex ) ;
		txt.setText( "预约号："+ticket );
		
		txt = ( TextView )findViewById( R.id.appointmentorderTime ) ;
		// Shows the date plus the formatted check time by which the patient must arrive to
		// exchange the number.
		txt.setText(String.format("预约时间 : %1$s %2$s前到医馆换号", orderInfo.date,orderInfo.getFormatCheckTime()));
		
		txt = ( TextView )findViewById( R.id.appointmentorderClinic ) ;
		txt.setText(String.format("预约诊室 : 第%1$s诊室 第%2$s号", orderInfo.clinic ,orderInfo.ticket ));
		
		txt = ( TextView )findViewById( R.id.appointmentorderAdress ) ;
		txt.setText(String.format("就诊医馆 : %1$s", orderInfo.hosName) );
	}
	
	private void selectTabButton( Button btn )
	{
		// Clears the old highlight first so only one tab appears selected; a null button leaves
		// none selected.
		if(	_lastPressedBtn != null ) _lastPressedBtn.setSelected(false) ;
		_lastPressedBtn = btn ;
		if( btn != null ) _lastPressedBtn.setSelected(true) ;
	}
	
	void getOrderTracking() {
		BaseAsyncResponseHandler getTracking = new BaseAsyncResponseHandler(){

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if( super.isSuccess() ) {
					try{
						JSONObject jObject = this.getJOject() ;
						JSONObject jData = jObject.getJSONObject("data") ;
						String str;
						ArrayList<String> tracks = new ArrayList<String>();
						
						// Steps are added in a fixed order and empty values are skipped, so the
						// list holds zero to four entries; a missing key throws and leaves the
						// list unset.
						str = jData.getString("appointment") ;
						if( str != null && str.length() > 0 ) tracks.add( str );
						
						str = jData.getString("inspection") ;
						if( str != null && str.length() > 0 ) tracks.add( str );
						
						str = jData.getString("prescription") ;
						if( str != null && str.length() > 0 ) tracks.add( str );
						
						str = jData.getString("frying") ;
						if( str != null && str.length() > 0 ) tracks.add( str );
						
						OrderTrackingAdapter ada = new OrderTrackingAdapter(mContext ,  tracks); 
						ListView listview = ( ListView )findViewById( R.id.orderTrackinglist) ;
						listview.setAdapter(ada) ;
					}catch( Exception e ){}
				}
			}
			
		} ;
		getTracking.defaultShowAlert = false ;
		getTracking.mContext = mContext ;
		ServerProxy.getInstance().orderTracking( orderInfo.oid , getTracking ) ;
	}
	
	private void getOrderInfo() {
        // Skips the request when there is no order or its id is empty.
        if( orderInfo != null && orderInfo.oid.length() > 0 ) {
        	BaseAsyncResponseHandler onGetOrderInfo = new BaseAsyncResponseHandler(){

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if( super.isSuccess() ) {
						try {
							JSONObject jObject = this.getJOject() ;
							JSONObject jData = jObject.getJSONObject("data") ;
							
							if( jData != null ) {
								// A new OrderVO replaces the old one, so fields missing from the
								// response are not kept from the earlier order.
								orderInfo = new OrderVO() ;
								orderInfo.initWithJson(jData) ;
								
								// ticket must be set before updateOrderInfo, which reads it for
								// the ticket label.
								ticket = jData.getString( "ticket" ) ;
								updateOrderInfo() ;
							}
							
						} catch (Exception e) {}
					}
				}
        		
        	} ;
        	onGetOrderInfo.mContext = mContext ;
        	onGetOrderInfo.showWaiting = true ;
        	ServerProxy.getInstance().getOrderInfo(orderInfo.oid, onGetOrderInfo);
        } 
	}
}
