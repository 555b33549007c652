/*
 * Shows the user's health cards on a four-page ViewFlipper: page 0 lists bound cards, page 1 binds
 * a card by card number, phone and SMS code, page 2 looks cards up by phone and SMS code, and page
 * 3 lists the cards found. getBalance reloads the bound list on every resume and after a
 * successful bind, storing it in the DataCenter singleton that the adapters read from. Both code
 * buttons share one TimeCount countdown, retargeted on each start. setFlipper handles all page
 * changes, and finish steps back to page 0 before closing unless a caller opened a later page
 * directly.
 */
package com.calneno.huatuoyouyue.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.adapter.FindHealthCardAdapter;
import com.calneno.huatuoyouyue.adapter.HealthCardAdapter2;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.utils.TimeCount;
import com.calneno.huatuoyouyue.vo.FindHealthCardVO;
import com.calneno.huatuoyouyue.vo.HealthCardVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyHealthCardActivity extends AppBaseActivity {
	private ListView cardList;
	private HealthCardAdapter2 adapter;
	/**
	 * Starting page taken from the launching intent; a value above 0 also marks that another
	 * screen opened this one, which makes finish() return a result and close instead of stepping
	 * back.
	 */
	private int flipperIndex = 0;
	private Button addBtn;
	private ImageView setupBtn;
	private RelativeLayout healthcardOptView;
	private Button bindBtn;
	private Button veriCodeBtn;
	/**
	 * One countdown is shared by both verification-code buttons; startCountDown points its btn at
	 * whichever button was pressed.
	 */
	private TimeCount time;
	private Button findCodeBtn;
	private ViewFlipper flipper;
	
	private ListView findCardList;
	private FindHealthCardAdapter findAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		initView(7,R.layout.activity_myhealthcard,R.layout.titlebar_child_righticon,"我的健康卡");
		
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			// getInt yields 0 when the key is absent, so a launch without this extra opens the
			// card list.
			flipperIndex=bundle.getInt("flipperIndex");
		}
		
		healthcardOptView=(RelativeLayout) findViewById(R.id.healthcardOptView);
		healthcardOptView.setVisibility(View.GONE);
		
		setupBtn=(ImageView) mWindow.findViewById(R.id.titleBarOpBtn);
		setupBtn.setVisibility(View.GONE);
		setupBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				healthcardOptView.setVisibility(View.VISIBLE);
			}
		});
		Button cancel =(Button) findViewById(R.id.cancelHealthCardBtn);//取消按钮
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				healthcardOptView.setVisibility(View.GONE);
			}
		});
		
		Button addh =(Button) findViewById(R.id.addHealthCardBtn);
		addh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				healthcardOptView.setVisibility(View.GONE);
				setFlipper(1);
			}
		});
		Button findh =(Button) findViewById(R.id.findHealthCardBtn);
		findh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				healthcardOptView.setVisibility(View.GONE);
				setFlipper(2);
			}
		});

		cardList=(ListView) findViewById(R.id.myHealthCardList);
		cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping a bound card opens DeleteHealthCardActivity with that card's id; a null
				// item is ignored.
				HealthCardVO vo = adapter.getItem(position);
				if(vo==null){
					return;
				}
				Intent intent = new Intent(mContext, DeleteHealthCardActivity.class);
				Bundle b = new Bundle();
				b.putString("cardid", vo.cardid);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		// The adapter is attached to cardList only when getBalance gets a response, so the list
		// stays empty until then.
		adapter= new HealthCardAdapter2(mContext);

		findCardList=(ListView) findViewById(R.id.findHealthCardList);

		findAdapter=new FindHealthCardAdapter(mContext);
		// This handler is given to the find-results adapter through responseFunc; when that
		// request succeeds it reloads the found-card list from DataCenter and refreshes the bound
		// cards via getBalance.
		BaseAsyncResponseHandler resFun = new BaseAsyncResponseHandler(){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				if(isSuccess()){
					DataCenter.getInstance().updateFindCardData();
					findAdapter.datalist=DataCenter.getInstance().findCardList;
					findAdapter.notifyDataSetChanged();
					getBalance();
				}
			}
		};
		resFun.mContext=mContext;
		resFun.defaultShowAlert=true;
		resFun.showWaiting=true;
		findAdapter.responseFunc=resFun;
		flipper=(ViewFlipper) findViewById(R.id.healthCardFlipper);
		// With flipperIndex 0 this returns at once, because page 0 is already displayed, leaving
		// the title from initView.
		setFlipper(flipperIndex);
		
		addBtn=(Button) findViewById(R.id.addHcardBtn);
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFlipper(2);
			}
		});
		bindBtn=(Button) findViewById(R.id.bindCardBtn);
		bindBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cardID=((EditText) findViewById(R.id.bindCardIDInputTxt)).getText().toString();
				String phone=((EditText) findViewById(R.id.bindCardPhoneInputTxt)).getText().toString();
				String vCode=((EditText) findViewById(R.id.bindCardVeriCodeInputTxt)).getText().toString();
				
				// Only emptiness is checked; any non-empty card id, phone and code are sent as
				// typed.
				if(cardID.length()>0&&phone.length()>0&&vCode.length()>0){
					bindCard(cardID,phone,vCode);
				}else{
					CommonUtil.showToask(mContext,"请检查您输入的内容是否正确");
				}
			}
		});
		veriCodeBtn=(Button) findViewById(R.id.bindCardverifyGetBtn);
		veriCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cardID=((EditText) findViewById(R.id.bindCardIDInputTxt)).getText().toString();
				String phone=((EditText) findViewById(R.id.bindCardPhoneInputTxt)).getText().toString();
				if(cardID.length()>0&&phone.length()>0){
					// The countdown starts before the request is sent; the failure branch in
					// getBandCardVcode stops it and re-enables the button.
					startCountDown(veriCodeBtn);
					getBandCardVcode(cardID,phone);
				}else{
					CommonUtil.showToask(mContext,"请检查您输入的内容是否正确");
				}
			}
		});
		
		
		findCodeBtn=(Button) findViewById(R.id.findCardverifyGetBtn);
		findCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone=((EditText) findViewById(R.id.findCardPhoneInputTxt)).getText().toString();
				
				if(phone.length()>0){
					startCountDown(findCodeBtn);
					getFindCardVcode(phone);
				}else{
					CommonUtil.showToask(mContext,"请输入您的手机号码");
				}
			}
		});
		Button findCardBtn=(Button) findViewById(R.id.findCardBtn);
		findCardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone=((EditText) findViewById(R.id.findCardPhoneInputTxt)).getText().toString();
				String vCode=((EditText) findViewById(R.id.findCardVeriCodeInputTxt)).getText().toString();
				
				if(phone.length()>0&&vCode.length()>0){
					findHealthCard(phone,vCode);
				}else{
					CommonUtil.showToask(mContext,"请检查您输入的内容是否正确");
				}
			}
		});
		//忘记密码
		TextView forgetPwdTxt = (TextView) findViewById(R.id.forgetHCardPwdTxt); 
		forgetPwdTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFlipper(2);
			}
		});
		// 定时器
		time = new TimeCount(60000L, 1000L);
		time.btn = veriCodeBtn;
	}
	 
	/**
	 * Does nothing when index is the page already shown, otherwise hides the keyboard, sets the
	 * title (pages 2 and 3 share one) and picks the slide direction: moving from 0 to 3 uses the
	 * push_left animations, from 3 back to 0 the push_right ones.
	 */
	private void setFlipper(int index){
		int oldIndex=flipper.getDisplayedChild();
		if(index==oldIndex){
			return;
		}
		CommonUtil.hideKeyBoard(this);
		if(index==0){//首页
			title.setText("我的健康卡");
			setupBtn.setVisibility(View.GONE);
		}else if(index==1){//绑定健康卡
			title.setText("添加健康卡");
			setupBtn.setVisibility(View.GONE);
		}else if(index==2||index==3){//找回健康卡
			title.setText("找回健康卡");
			setupBtn.setVisibility(View.GONE);
		}
		//动画
		if(index>oldIndex){
			flipper.setInAnimation(getApplicationContext(), R.anim.push_left_in);
			flipper.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
		}
		else{
			flipper.setInAnimation(getApplicationContext(), R.anim.push_right_in);
			flipper.setOutAnimation(getApplicationContext(), R.anim.push_right_out);
		}
		flipper.setDisplayedChild(index);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means a card removed in DeleteHealthCardActivity disappears
		// when the user comes back.
		getBalance();
	}
	private void startCountDown(Button btn) {
		if (btn != null) {
			btn.setEnabled(false);
			btn.setSelected(true);
		}
		// 开始获取验证码，倒计时
		time.btn = btn;
		time.start();
	}
	/**
	 * Fills the results page from a fixed sample response using the same parsing as
	 * findHealthCard, then shows page 3; any exception is swallowed.
	 */
	void testFindHealthCard(){
		JSONObject json;
		try {
			String l ="{'data':[{'area':'000000','cardid':'00243415','cardnum':'****5176','balance':0.00,'name':'测试用户','twoCodeUrl':'~/image/userqr/00000000243415.jpg','bind':'1'}],'s':{'c':1,'m':'ok'}}";
			json = new JSONObject(l);
			JSONArray jA=json.getJSONArray("data");
			if(jA!=null){
				ArrayList<FindHealthCardVO> list = new ArrayList<FindHealthCardVO>();
				int size = jA.length();
				for(int i=0;i<size;i++){
					JSONObject j=jA.getJSONObject(i);
					FindHealthCardVO vo = new FindHealthCardVO();
					vo.initWithJson(j);
					list.add(vo);
				}
				DataCenter.getInstance().findCardList=list;
				
				findAdapter.bindPhone="13800000000";
				findAdapter.datalist=list;
				findCardList.setAdapter(findAdapter);
				findAdapter.notifyDataSetChanged();
			}
			setFlipper(3);
		} catch (Exception e1) {
		}
	}
	
	/**
	 * bind is the phone number; it is stored on findAdapter before the request so the results page
	 * has it when it renders.
	 */
	void findHealthCard(final String bind,String vCode){
		BaseAsyncResponseHandler resFun = new BaseAsyncResponseHandler(){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				if(isSuccess()){
					try {
						JSONObject json=this.getJOject();
						// getJSONArray throws instead of returning null when data is missing or
						// not an array, so that case ends in the failure toast and the page does
						// not change.
						JSONArray jA=json.getJSONArray("data");
						if(jA!=null){
							ArrayList<FindHealthCardVO> list = new ArrayList<FindHealthCardVO>();
							int size = jA.length();
							for(int i=0;i<size;i++){
								JSONObject j=jA.getJSONObject(i);
								FindHealthCardVO vo = new FindHealthCardVO();
								vo.initWithJson(j);
								list.add(vo);
							}
							// The parsed list replaces both the shared DataCenter copy and the
							// adapter's data, and the adapter is re-attached before the switch to
							// page 3.
							DataCenter.getInstance().findCardList=list;
							findAdapter.datalist=list;
							findCardList.setAdapter(findAdapter);
							findAdapter.notifyDataSetChanged();
						}
						setFlipper(3);
						CommonUtil.showToask(mContext,"找回成功!");
					} catch (Exception e) {
						CommonUtil.showToask(mContext,"找回失败，请重试");
						
					}
				}
			}
		};
		findAdapter.bindPhone=bind;
		resFun.mContext=mContext;
		resFun.defaultShowAlert=true;
		ServerProxy.getInstance().getHeadcardByPhone(bind, vCode, resFun);
	}
	/**
	 * Requests an SMS code for finding cards; on success only the data object is read and the
	 * countdown keeps running.
	 */
	void getFindCardVcode(String bind){
		BaseAsyncResponseHandler resFun = new BaseAsyncResponseHandler(){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				if(isSuccess()){
					try {
						JSONObject json=this.getJOject();
						JSONObject j=json.getJSONObject("data");
						
					} catch (Exception e) {
						
					}
				}else{
					// Stopping the countdown early lets the button be reset right away rather than
					// staying locked for the full minute.
					if(time!=null){time.stop();}
					
					findCodeBtn.setText("获取验证码");
					findCodeBtn.setEnabled(true);
					findCodeBtn.setSelected(false);
					
					CommonUtil.showToask(mContext, "获取验证码失败，请重试");
				}
			}
		};
		resFun.mContext=mContext;
		ServerProxy.getInstance().getHeadcardByPhoneVcode(bind, resFun);
	}
	/**
	 * Same flow as getFindCardVcode for the bind page, except that a failure is reported as a
	 * wrong card number.
	 */
	void getBandCardVcode(final String cardId,String phone){
		BaseAsyncResponseHandler resFun = new BaseAsyncResponseHandler(){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				if(isSuccess()){
					try {
						JSONObject json=this.getJOject();
						JSONObject j=json.getJSONObject("data");
						
					} catch (Exception e) {
					}
				}else{
					if(time!=null){
						time.stop();
					}
					veriCodeBtn.setText("获取验证码");
					veriCodeBtn.setEnabled(true);
					veriCodeBtn.setSelected(false);
					
					CommonUtil.showToask(mContext, "卡号输入错误");
				}
			}
		};
		resFun.mContext=mContext;
		ServerProxy.getInstance().getBandCardVcode(cardId,phone, resFun);
	}
	void bindCard(final String cardId,String phone,String vCode){
		BaseAsyncResponseHandler resFun = new BaseAsyncResponseHandler(){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				if(isSuccess()){
					CommonUtil.showToask(mContext, "绑定成功！");
					// After binding, the user returns to the card list and the list is fetched
					// again so the new card appears.
					setFlipper(0);
					getBalance();
				}
			}

		};
		resFun.mContext=mContext;
		ServerProxy.getInstance().bandCard(cardId,phone,vCode, resFun);
	}

	/**
	 * Runs without the default alert; a successful reply replaces DataCenter.cardList with parsed
	 * HealthCardVO entries, a failed reply empties it, and a parsing exception leaves the previous
	 * list in place.
	 */
	void getBalance(){
		BaseAsyncResponseHandler resFun = new BaseAsyncResponseHandler(){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				if(isSuccess()){
					try {
						JSONObject json=this.getJOject();
						JSONArray jA=json.getJSONArray("data");
						if(jA!=null){
							ArrayList<HealthCardVO> list = new ArrayList<HealthCardVO>();
							int size = jA.length();
							for(int i=0;i<size;i++){
								JSONObject j=jA.getJSONObject(i);
								HealthCardVO vo = new HealthCardVO();
								vo.initWithJson(j);
								list.add(vo);
							}
							DataCenter.getInstance().cardList=list;
							adapter.datalist =DataCenter.getInstance().cardList;
							cardList.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						
					}
				}else{
					// A fresh empty list keeps cards from an earlier response from staying on
					// screen.
					DataCenter.getInstance().cardList=new ArrayList<HealthCardVO>();
					adapter.datalist =DataCenter.getInstance().cardList;
					cardList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		};
		resFun.mContext=mContext;
		resFun.defaultShowAlert=false;
		ServerProxy.getInstance().getBalance( resFun);
	}
	@Override
	public void finish() {
		// A caller-opened screen returns result code 100 and closes from any page; otherwise pages
		// 1 to 3 go back to page 0 and only page 0 closes.
		if(flipperIndex>0){//被他人调用
			setResult(100);
			super.finish();
		}else{
			// flipper is checked for null because finish() can run before onCreate has set it.
			if(flipper!=null&&flipper.getDisplayedChild()>0){
				setFlipper(0);
			}else{
				super.finish();
			}
		}
		
	}
}
