/*
 * Shows the user's health cards and runs the bind and find-card flows on one ViewFlipper inside a
 * single screen: page 0 lists bound cards, page 1 binds a card by number, phone and verification
 * code, page 2 asks for a phone and code to find cards, and page 3 lists the cards found. Each
 * server call goes through ServerProxy with an anonymous BaseAsyncResponseHandler whose onSuccess
 * checks isSuccess, parses the "data" array into value objects, stores the list in DataCenter and
 * pushes it into the matching adapter. setFlipper is the single place that changes page, title and
 * title-bar icon together, and finish() is overridden so back steps to page 0 before leaving. One
 * TimeCount is shared by both "get code" buttons and is retargeted on every start.
 */
package com.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.adapter.FindHealthCardAdapter;
import com.adapter.HealthCardAdapter2;
import com.model.DataCenter;
import com.net.BaseAsyncResponseHandler;
import com.net.ServerProxy;
import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;
import com.utils.TimeCount;
import com.vo.FindHealthCardVO;
import com.vo.HealthCardVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyHealthCardActivity extends AppBaseActivity {
	private HealthCardAdapter2 adapter;
	private FindHealthCardAdapter findAdapter;
	private ListView cardList;
	private ListView findCardList;
	private RelativeLayout healthcardOptView;	
	private ImageView setupBtn;
	private Button veriCodeBtn;
	private Button findCodeBtn;
	private Button addBtn;
	private Button bindBtn;
	/**
	 * Single countdown for both verification-code buttons; startCountDown points its btn at the
	 * pressed button before starting it, and the failure handlers stop it.
	 */
	private TimeCount time;
	private ViewFlipper flipper;
	/**
	 * Page to open on launch, taken from the "flipperIndex" extra; a value above 0 also makes
	 * finish() close the screen at once instead of returning to page 0.
	 */
	private int flipperIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		initView(7, R.layout.activity_myhealthcard, R.layout.titlebar_child_righticon, "我的健康卡");
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null) {
			flipperIndex = bundle.getInt("flipperIndex");
		}
		healthcardOptView = (RelativeLayout)findViewById(R.id.healthcardOptView);
		// The add/find options panel stays hidden until the title-bar icon is tapped, and every
		// button in it hides it again.
		healthcardOptView.setVisibility(View.GONE);
		setupBtn = (ImageView)mWindow.findViewById(R.id.titleBarOpBtn);
		setupBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				healthcardOptView.setVisibility(View.VISIBLE);
			}
		});
		Button healthcardOptViewCancelBtn = (Button)findViewById(R.id.cancelHealthCardBtn);
		healthcardOptViewCancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				healthcardOptView.setVisibility(View.GONE);
			}
		});
		Button healthcardOptViewAddbtn = (Button)findViewById(R.id.addHealthCardBtn);
		healthcardOptViewAddbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				healthcardOptView.setVisibility(View.GONE);
				setFlipper(1);
			}
		});
		Button healthcardOptViewfindbtn = (Button)findViewById(R.id.findHealthCardBtn);
		healthcardOptViewfindbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				healthcardOptView.setVisibility(View.GONE);
				setFlipper(2);
			}
		});
		
		cardList = (ListView)findViewById(R.id.myHealthCardList);
		cardList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a bound card opens DeleteHealthCardActivity with its cardid; the list is
				// refreshed on return because onResume calls getBalance.
				HealthCardVO healthcard = (HealthCardVO)adapter.getItem(position);
				if(healthcard != null) {
					Intent intent = new Intent(mContext, DeleteHealthCardActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("cardid", healthcard.cardid);
					intent.putExtras(bundle);
					MyHealthCardActivity.this.startActivity(intent);
				}
			}
		});
		// The adapter is created here but only attached to cardList when getBalance returns, so
		// the list is empty until the first response.
		adapter = new HealthCardAdapter2(mContext);
		findCardList = (ListView)findViewById(R.id.findHealthCardList);
		findAdapter = new FindHealthCardAdapter(mContext);
		// Handed to findAdapter as its responseFunc; on a successful reply it asks DataCenter to
		// update the found-card data and repaints the page-3 list from DataCenter.findCardList.
		BaseAsyncResponseHandler findHealthcardBindResponse = new BaseAsyncResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (super.isSuccess() == true) {
					DataCenter.getInstance().updateFindCardData();
					findAdapter.datalist = DataCenter.getInstance().findCardList;
					findAdapter.notifyDataSetChanged();
				}
			}
		};					
		findHealthcardBindResponse.mContext = mContext;
		findHealthcardBindResponse.defaultShowAlert = true;
		findHealthcardBindResponse.showWaiting = true;
		findAdapter.responseFunc = findHealthcardBindResponse;
		
		flipper = (ViewFlipper) findViewById(R.id.healthCardFlipper);
		// Applied without animation, since setFlipper is only used for later page changes.
		flipper.setDisplayedChild(flipperIndex);
		addBtn = (Button) findViewById(R.id.addHcardBtn);	
		addBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setFlipper(1);				
			}
		});
		bindBtn = (Button) findViewById(R.id.bindCardBtn);	
		bindBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText editTxt = (EditText)findViewById(R.id.bindCardIDInputTxt);
				String cardnum = editTxt.getText().toString();
				editTxt = (EditText)findViewById(R.id.bindCardPhoneInputTxt);
				String phone = editTxt.getText().toString();
				editTxt = (EditText)findViewById(R.id.bindCardVeriCodeInputTxt);
				String vcode = editTxt.getText().toString();
				// Only checks that all three fields are non-empty; any other validation is left to
				// the server.
				if ((cardnum.length() > 0) && (phone.length() > 0) && (vcode.length() > 0) ) {
					bindCard(cardnum, phone, vcode);
				}else {
					CommonUtil.showToask(mContext, "请检查您输入的内容是否正确");
				}				
			}
		});
		veriCodeBtn = (Button)findViewById(R.id.bindCardverifyGetBtn);
		veriCodeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText editTxt = (EditText)findViewById(R.id.bindCardIDInputTxt);
				String cardnum = editTxt.getText().toString();
				editTxt = (EditText)findViewById(R.id.bindCardPhoneInputTxt);
				String phone = editTxt.getText().toString();
				if ((cardnum.length() > 0) && (phone.length() > 0)) {
					// The countdown starts before the request is sent, so the button is disabled
					// at once; getBandCardVcode's failure branch stops it and re-enables the
					// button.
					startCountDown(veriCodeBtn);
					getBandCardVcode(cardnum, phone);
				}else {
					CommonUtil.showToask(mContext, "请检查您输入的内容是否正确");
				}				
			}
		});
		findCodeBtn = (Button)findViewById(R.id.findCardverifyGetBtn);
		findCodeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText editTxt = (EditText)findViewById(R.id.findCardPhoneInputTxt);
				String phone = editTxt.getText().toString();
				if (phone.length() > 0) {
					startCountDown(findCodeBtn);
					getFindCardVcode(phone);
				}else {
					CommonUtil.showToask(mContext, "请输入您的手机号码");
				}				
			}
		});
		Button findBtn = (Button)findViewById(R.id.findCardBtn);	
		findBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				EditText editTxt = (EditText)findViewById(R.id.findCardPhoneInputTxt);
				String phone = editTxt.getText().toString();
				editTxt = (EditText)findViewById(R.id.findCardVeriCodeInputTxt);
				String vcode = editTxt.getText().toString();
				if ((phone.length() > 0) && (vcode.length() > 0) ) {
					findHealthCard(phone, vcode);
				}else {
					CommonUtil.showToask(mContext, "请检查您输入的内容是否正确");
				}				
			}
		});
		TextView forgetHCardPwdTxt = (TextView) findViewById(R.id.forgetHCardPwdTxt);
		forgetHCardPwdTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setFlipper(2);
			}
		});
		// Created once with the bind button as default target; startCountDown overwrites btn, so
		// after using the find-card button the timer drives that button instead.
		time = new TimeCount(60000, 1000);
		time.btn = veriCodeBtn;
	}
		
	/**
	 * Changes page only when index differs from the one shown, so repeated calls do not replay
	 * animations. The keyboard is hidden, the title is set per page (2 and 3 share one) and the
	 * setup icon is shown only on page 0. Moving to a higher index slides left, otherwise right:
	 * from 0 to 2 uses push_left_*, from 3 to 0 uses push_right_*.
	 */
	private void setFlipper(int index) {
		int flipperindex = flipper.getDisplayedChild();		
		if (index != flipperindex) {
			CommonUtil.hideKeyBoard(this);
			if (index == 0) {				
				title.setText("我的健康卡");
				setupBtn.setVisibility(View.VISIBLE);
			}else if (index == 1) {
				title.setText("添加健康卡");				
				setupBtn.setVisibility(View.GONE);
			} else if (index == 2||index == 3) {
				title.setText("找回健康卡");
				setupBtn.setVisibility(View.GONE);
			}
				
			if (index > flipperindex) {
				flipper.setInAnimation(getApplicationContext(), R.drawable.push_left_in);
				flipper.setOutAnimation(getApplicationContext(), R.drawable.push_left_out);
			}else{
				flipper.setInAnimation(getApplicationContext(), R.drawable.push_right_in);
				flipper.setOutAnimation(getApplicationContext(), R.drawable.push_right_out);
			}
			flipper.setDisplayedChild(index);
		}		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the bound cards every time the screen comes back, including after the delete
		// screen closes.
		getBalance();		
	}

	/**
	 * Disables and selects the button so it can show its counting state, then starts the shared
	 * timer on it; a null button still starts the timer.
	 */
	private void startCountDown(Button btn) {
		if (btn != null) {
			btn.setEnabled(false);
			btn.setSelected(true);
		}
		time.btn = btn;		
		time.start();
	}

    /**
     * Fills the found-card list from a fixed JSON literal and a fixed phone instead of the server,
     * then jumps to page 3; exceptions are swallowed.
     */
    void testFindHealthCard() {
        try {
        	String json = "{'data':[{'area':'000000','cardid':'00243415','cardnum':'****5176','balance':0.00,'name':'张三','twoCodeUrl':'~/image/userqr/00000000243415.jpg','bind':'1'}],'s':{'c':1,'m':'ok'}}";
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            if (jsonArray != null) {
                ArrayList<FindHealthCardVO> arrList = new ArrayList<FindHealthCardVO>();
                int size = jsonArray.length();
                int i;
                for (i = 0; i < size; i++) {
                	FindHealthCardVO vo = new FindHealthCardVO();
                	vo.initWithJson(jsonArray.getJSONObject(i));
                    arrList.add(vo);
                }
                DataCenter.getInstance().findCardList = arrList;
                findAdapter.bindPhone = "13800000000";
                findAdapter.datalist = arrList;
                findCardList.setAdapter(findAdapter);
                findAdapter.notifyDataSetChanged();
            }
			setFlipper(3);
        } catch (Exception e) {
        }
    }

	/**
	 * Sends phone and code to getHeadcardByPhone; on success parses "data" into FindHealthCardVO
	 * items, stores them in DataCenter and the adapter, and moves to page 3.
	 */
	void findHealthCard(String phone, String vcode) {
		BaseAsyncResponseHandler onFindHealthCard = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				boolean sucess = super.isSuccess();
				try {
					if (sucess == true) {
						CommonUtil.showToask(mContext, "找回成功!");
						// getJSONArray throws when "data" is absent, which lands in the empty
						// catch, so the page stays on 2 after the success toast.
						JSONArray jsonArray = getJOject().getJSONArray("data");
						if (jsonArray != null) {
							ArrayList<FindHealthCardVO> arrList = new ArrayList<FindHealthCardVO>();
							int size = jsonArray.length();
							int i;
							for (i = 0; i < size; i++) {
								FindHealthCardVO vo = new FindHealthCardVO();
								vo.initWithJson(jsonArray.getJSONObject(i));
								arrList.add(vo);
							}
							DataCenter.getInstance().findCardList = arrList;
							findAdapter.datalist = arrList;
							findCardList.setAdapter(findAdapter);
							findAdapter.notifyDataSetChanged();
						}
						setFlipper(3);
					}
				} catch (Exception e) {
					;
				}
			}
		};
		// The phone is saved on the adapter before the request so the found-card rows can use it
		// for binding.
		findAdapter.bindPhone = phone;
		onFindHealthCard.mContext = mContext;
		onFindHealthCard.defaultShowAlert = true;
		ServerProxy.getInstance().getHeadcardByPhone(phone, vcode,
				onFindHealthCard);
	}
	
	/**
	 * Asks the server to send a find-card code to the phone; only the failure path has an effect
	 * here.
	 */
	void getFindCardVcode(String phone) {
		BaseAsyncResponseHandler onGetFindCardVcode = new BaseAsyncResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				boolean sucess = super.isSuccess();
				if (sucess == true) {
					try {
						getJOject().getJSONObject("data");
					} catch (Exception e) {
						;
					}
				}else {
		        	// On failure the countdown is stopped and the button is reset to its original
		        	// label, enabled and unselected, so the user can ask again.
		        	if (time != null){
		        		time.stop();
		        	}
		    		findCodeBtn.setText("获取验证码");
		    		findCodeBtn.setEnabled(true);
		    		findCodeBtn.setSelected(false);
		    		CommonUtil.showToask(mContext, "获取验证码失败，请重试");
				}
			}
		};
		onGetFindCardVcode.mContext = mContext;
		ServerProxy.getInstance().getHeadcardByPhoneVcode(phone, onGetFindCardVcode);
	}	
	
	/**
	 * Requests a bind verification code for a card number and phone; on failure it resets
	 * veriCodeBtn and the countdown just as the find-card path does.
	 */
	void getBandCardVcode(String cardnum, String phone) {
		BaseAsyncResponseHandler ongetBandCardVcode = new BaseAsyncResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				boolean sucess = super.isSuccess();
				if (sucess == true) {
					try {
						getJOject().getJSONObject("data");
					} catch (Exception e) {
						;
					}
				}else {
		        	if (time != null){
		        		time.stop();
		        	}
		    		veriCodeBtn.setText("获取验证码");
		    		veriCodeBtn.setEnabled(true);
		    		veriCodeBtn.setSelected(false);
		    		CommonUtil.showToask(mContext, "卡号输入错误");
				}
			}
		};
		ongetBandCardVcode.mContext = mContext;
		ServerProxy.getInstance().getBandCardVcode(cardnum, phone, ongetBandCardVcode);
	}
	
	/**
	 * Binds the card with the entered number, phone and code; on success returns to page 0 and
	 * reloads the card list so the new card appears.
	 */
	void bindCard(String cardnum, String phone, String vcode) {
		BaseAsyncResponseHandler onBindCard = new BaseAsyncResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				boolean sucess = super.isSuccess();
				if (sucess == true) {
					CommonUtil.showToask(mContext, "绑定成功！");	
					setFlipper(0);
					getBalance();
				}
			}
		};
		onBindCard.mContext = mContext;
		ServerProxy.getInstance().bandCard(cardnum, phone, vcode, onBindCard);
	}	
	/**
	 * Fetches the user's cards and balances; alerts are off, so a failed call shows no dialog.
	 */
	void getBalance() {
		BaseAsyncResponseHandler onGetBalance = new BaseAsyncResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				boolean sucess = super.isSuccess();
				if (sucess == true) {
					try {
						JSONArray jsonArray = getJOject().getJSONArray("data");
						if (jsonArray != null) {
							ArrayList<HealthCardVO> arrList = new ArrayList<HealthCardVO>();
							int size = jsonArray.length();
							int i;
							for (i = 0; i < size; i++) {
								HealthCardVO vo = new HealthCardVO();
								vo.initWithJson(jsonArray.getJSONObject(i));
								arrList.add(vo);
							}
							// The same list is stored in DataCenter and in the adapter, so later
							// reads of DataCenter.cardList see what is on screen.
							DataCenter.getInstance().cardList = arrList;
							adapter.datalist = arrList;
							cardList.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						;
					}
				}else {
					// On a failed reply the list is replaced by an empty one rather than keeping
					// earlier cards.
					DataCenter.getInstance().cardList = new ArrayList<HealthCardVO>();
					adapter.datalist = DataCenter.getInstance().cardList;
					cardList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		};
		onGetBalance.mContext = mContext;
		onGetBalance.defaultShowAlert = false;
		ServerProxy.getInstance().getBalance(onGetBalance);
	}
	@Override
	public void finish() {
		// Opened directly on a page (for example flipperIndex 2), back closes the screen; opened
		// on page 0, back from any other page first returns to page 0 and a second back closes it.
		if(flipperIndex > 0){
			super.finish();
		}else {
			if(flipper != null && flipper.getDisplayedChild() > 0) {
				setFlipper(0);
			}else {
				super.finish();
			}
		}
	}
}
