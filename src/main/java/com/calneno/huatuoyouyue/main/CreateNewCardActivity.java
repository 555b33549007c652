/*
 * Form for adding a patient card: the user enters a name and address and picks male or female with
 * two image toggles. Save refuses an empty name or address with a toast. Otherwise it hides the
 * keyboard and sends the card through ServerProxy.createNewCard; once the server reports success,
 * it returns result code 100 to the caller and closes.
 */
package com.calneno.huatuoyouyue.main;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.vo.Gender;

/**
 * 新增就诊人员
 * 创建新卡
 */
public class CreateNewCardActivity extends AppBaseActivity {
    protected Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        this.initView(7, R.layout.activity_create_new_card, R.layout.titlebar_child, "创建新卡");

        final ImageView maleBtn = (ImageView)findViewById(R.id.viewuserifoMaleBtn);
        final ImageView femaleBtn = (ImageView)findViewById(R.id.viewuserifoFemaleBtn);
        // Male is preselected, and each button selects itself and clears the other, so exactly one
        // of the two is selected.
        maleBtn.setSelected(true);

        maleBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                maleBtn.setSelected(true);
                femaleBtn.setSelected(false);
            }
        });
        femaleBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                maleBtn.setSelected(false);
                femaleBtn.setSelected(true);
            }
        });

        //保存信息
        Button saveBtn = (Button)this.findViewById(R.id.userinfo_saveBtn);

        saveBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                EditText nameEditText = (EditText)findViewById(R.id.edituserinfoNameinput);
                final String name = nameEditText.getText().toString();

                // Only an empty field is refused; text made only of spaces passes.
                if(name.length() == 0) {
                    CommonUtil.showToask(CreateNewCardActivity.this.mContext, "请输入就诊人姓名");
                    return;
                }

                EditText addressnput = (EditText)findViewById(R.id.edituserinfoAddinput);
                final String address = addressnput.getText().toString();

                if(address.length() == 0) {
                    CommonUtil.showToask(CreateNewCardActivity.this.mContext, "请输入就诊人住址");
                    return;
                }

                // Gender defaults to male and switches only when the female button is selected.
                int sex = Gender.MALE;

                if(femaleBtn.isSelected()) {
                    sex = Gender.FEMALE;
                }

                CommonUtil.hideKeyBoard(CreateNewCardActivity.this);

                BaseAsyncResponseHandler h = new BaseAsyncResponseHandler(){

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);

                        Log.d("创建健康卡",content);
                        if (super.isSuccess()) {
                            // Result code 100 is set only here, after a successful create, so the
                            // caller can tell it apart from a plain back press.
                            CreateNewCardActivity.this.setResult(100);
                            CreateNewCardActivity.this.finish();
                        }
                    }
                };

                h.mContext = mContext;
                ServerProxy.getInstance().createNewCard(sex,name,address,h);


            }
        });
    }

}
