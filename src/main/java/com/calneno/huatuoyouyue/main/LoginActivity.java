/*
 * Drives a phone-number login screen. The user requests a verification code, types it into the
 * password field, ticks the service agreement and submits. A successful login stores the account,
 * code, login style and token in DataCenter and sets its login flag. It then starts device
 * registration and a user-info request; the user-info callback loads the favourite-doctor list,
 * and that callback closes the screen. The singleFinish extra decides whether closing also brings
 * MainActivity forward. Back and the title-bar return button reset DataCenter.resumeTag to 0
 * before finishing.
 */
package com.calneno.huatuoyouyue.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.utils.CountDownTimerUtils;
import com.calneno.huatuoyouyue.vo.DoctorInfo;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppBaseActivity {

    private Button opBtn;
    private Button loginBtn;
    private TextView sendMessage;
    private TextView forgotPwdBtn;
    private Button registerBtn;

    private EditText accInput;
    private EditText pwdInput;

    private CheckBox serviceCheck;

    /**
     * Starts as true, so the screen simply closes after login. Only a false value from the intent
     * extras makes getCollection also launch MainActivity.
     */
    private Boolean singleFinish = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(7, R.layout.activity_login,
                R.layout.titlebar_child_rightbtn, "手机快捷登录");
        mContext = this;
        // The early return skips all view lookups and listener wiring, since the activity is
        // already closing.
        if (DataCenter.getInstance().isLogin) {
            /** 如果已经登录，直接关闭当前页面 */
            finish();
            return;
        }

        Bundle extras = getIntent().getExtras();

        if (null != extras) {
            // Bundle.getBoolean returns false for a missing key. So any extras bundle without
            // "singleFinish" switches this screen to the MainActivity-launching path.
            singleFinish = extras.getBoolean("singleFinish");
        }
        opBtn = (Button) mWindow.findViewById(R.id.titleBarOpBtn);
        // The button is hidden, but its listener is still attached and would open RegisterActivity
        // if it were ever shown.
        opBtn.setVisibility(View.GONE);
        opBtn.setText("注册");
        opBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RegisterActivity.class);
                startActivity(intent);
            }
        });
        loginBtn = (Button) findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(loginClick);
        serviceCheck = (CheckBox) findViewById(R.id.serviceCheck);


        findViewById(R.id.agreement).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyProgressActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://www.app.example/app/privacy.html");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        findViewById(R.id.loginBtn2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, LoginActivityWithPassword.class);
                intent.putExtra("singleFinish", singleFinish);
                // onActivityResult switches on the result code, not on this request code. A result
                // of 200 from the password-login screen closes this screen as well.
                startActivityForResult(intent, 200);

            }
        });
        forgotPwdBtn = (TextView) findViewById(R.id.forgotPwdBtn);
        forgotPwdBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RegisterActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isForgetPwd", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        registerBtn = (Button) findViewById(R.id.loginRegisterBtn);
        registerBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RegisterActivity.class);
                startActivity(intent);
            }
        });
        accInput = (EditText) findViewById(R.id.login_accountInput);
        pwdInput = (EditText) findViewById(R.id.login_pwdInput);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resetting resumeTag here and in onKeyDown makes both exits leave DataCenter in
                // the same state.
                DataCenter.getInstance().resumeTag = 0;
                finish();
            }
        });
        sendMessage = (TextView) findViewById(R.id.sendMessage);
        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("发送验证码", "1");
                // isMobileNO already shows its own toast on an invalid number, so the failure
                // branch needs no message.
                if (isMobileNO(accInput.getText().toString())) {
                    BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {

                        @Override
                        public void onSuccess(String content) {
                            super.onSuccess(content);
                            if (isSuccess()) {
                                Log.d("发送验证码", accInput.getText().toString() + "===" + content);
                            }
                        }

                    };
                    handler.mContext = mContext;
                    handler.showWaiting = true;

                    ServerProxy.getInstance().sendVeriCode(accInput.getText().toString(), "1", "1", "", handler);
                    // The 60-second countdown (60000 ms in 1000 ms ticks) on sendMessage starts as
                    // soon as the request is issued. It does not wait for the server's answer.
                    CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(sendMessage, 60000, 1000);
                    countDownTimerUtils.start();
                }
            }
        });

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means a held-down back key acts only once. Returning true consumes
        // the event, so the superclass does not handle it a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            DataCenter.getInstance().resumeTag = 0;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Clearing and then requesting focus puts the cursor back in the account field each time
        // the screen resumes.
        accInput.clearFocus();
        accInput.requestFocus();
        // An empty account field is filled with the last saved login account; a typed one stays.
        if (TextUtils.isEmpty(accInput.getText())) {
            accInput.setText(DataCenter.getInstance().getLoginAcc(mContext));
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        /* 切换软键盘显示 */
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }



    /**
     * Checks run in a fixed order: valid phone number, then a non-empty code, then a ticked
     * agreement. Only the first failing check shows a toast, and the request is sent only when all
     * three pass.
     */
    View.OnClickListener loginClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d("登录方式结果1==========", accInput.getText().toString());
            if (isMobileNO(accInput.getText().toString())) {
                if (!TextUtils.isEmpty(pwdInput.getText().toString())) {
                    if (serviceCheck.isChecked()) {
                        BaseAsyncResponseHandler responseHandler = new BaseAsyncResponseHandler() {

                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                if (isSuccess()) {
                                    // The values are read back from the input fields when the
                                    // response arrives, so they reflect the fields at that moment.
                                    DataCenter.getInstance().saveLoginACC(mContext, accInput.getText().toString());
                                    DataCenter.getInstance().saveLoginPWD(mContext, pwdInput.getText().toString());
                                    DataCenter.getInstance().saveLoginStyle(mContext, 1);//保存登录方式
                                    JSONObject object;
                                    try {
                                        // If the token is missing or unreadable, the stack trace
                                        // is printed and nothing is saved. The login still counts
                                        // as successful below.
                                        object = getJOject();
                                        String token = object.getString("token");
                                        DataCenter.getInstance().saveToken(mContext, token);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    DataCenter.getInstance().isLogin = true;
                                    // Both requests are issued one after the other without
                                    // waiting. Only the getUserInfo chain finishes the screen.
                                    updateDevice();
                                    getUserInfo();
                                }

                            }

                        };
                        responseHandler.mContext = mContext;
                        responseHandler.showWaiting = true;
                        responseHandler.requestName = "login";
                        responseHandler.defaultShowAlert = true;

                        ServerProxy.getInstance().login(accInput.getText().toString(), pwdInput.getText().toString(), CommonUtil.getDeviceId(mContext), responseHandler);
                    } else {
                        Toast.makeText(getApplicationContext(), "请勾选用户服务协议", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * 注册设备
     */
    private void updateDevice() {
        // The response body is not used, and showWaiting is false, so this registration runs
        // without any visible feedback.
        BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (super.isSuccess()) {
                }
            }

        };
        handler.mContext = mContext;
        handler.showWaiting = false;
        handler.requestName = "updateDevice";
        ServerProxy.getInstance().updateDevice(CommonUtil.getDeviceId(mContext), handler);
    }

    /**
     * 获取用户信息
     */
    void getUserInfo() {
        BaseAsyncResponseHandler responseHandler = new BaseAsyncResponseHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (super.isSuccess()) {

                    try {
                        DataCenter dataCenter = DataCenter.getInstance();
                        // Any key missing from "data" makes getString throw. The empty catch then
                        // skips getCollection, so the screen stays open even though the login flag
                        // is set.
                        JSONObject jObj = super.getJOject().getJSONObject("data");
                        if (null != jObj) {
                            dataCenter.initMyInfo(jObj, mContext);

                            dataCenter.myName = jObj.getString("nick");
                            dataCenter.myPhone = jObj.getString("phone");
                            dataCenter.myArea = jObj.getString("area");
                            dataCenter.myAdress = jObj.getString("place");
                            dataCenter.myBirthday = jObj.getString("birthday");
                            dataCenter.mylogo = jObj.getString("logoUrl");
                            dataCenter.role = jObj.getString("role");
                        }
                        // The favourite-doctor list is loaded only after user info succeeds. Its
                        // callback decides whether and how this screen closes.
                        getCollection(mContext);
                    } catch (Exception e) {
                    }
                } else if (super.getStatu() == 100) {
                    finish();
                }
            }
        };
        responseHandler.requestName = "getUserInfo";
        responseHandler.showWaiting = true;
        responseHandler.mContext = mContext;
        ServerProxy.getInstance().getUserInfo(responseHandler);
    }

    /**
     * The parameter shadows the activity's mContext field. The handler and the MainActivity intent
     * both use the passed value.
     */
    private void getCollection(Context mContext) {
        BaseAsyncResponseHandler responseHander = new BaseAsyncResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (super.isSuccess()) {
                    try {
                        JSONObject jObj = super.getJOject().getJSONObject("data");

                        ArrayList<DoctorInfo> doctorsList = new ArrayList<DoctorInfo>();
                        // Each element of "list" becomes one DoctorInfo in array order. A failure
                        // on any element aborts the whole load through the empty catch.
                        JSONArray doctorsJArray = jObj.getJSONArray("list");
                        DoctorInfo info;
                        for (int i = 0, len = doctorsJArray.length(); i < len; i++) {
                            info = new DoctorInfo();
                            info.initWithJson(doctorsJArray.getJSONObject(i));
                            doctorsList.add(info);
                        }
                        // Assigned after the loop, so an empty "list" also replaces the previous
                        // favDoctorList.
                        DataCenter.getInstance().favDoctorList = doctorsList;
                        // finish() only schedules closing, so the startActivity call below still
                        // launches MainActivity.
                        finish();

                        if (!singleFinish) {
                            Intent intent = new Intent(mContext, MainActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an existing
                            // MainActivity instead of adding a duplicate.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                        }
                    } catch (Exception e) {
                    }
                } else {
                    // On a failed response, the favourites are reset to an empty list and the
                    // screen closes without launching MainActivity.
                    DataCenter.getInstance().favDoctorList = new ArrayList<DoctorInfo>();
                    finish();
                }
            }
        };

        responseHander.defaultShowAlert = false;
        responseHander.mContext = mContext;
        responseHander.showWaiting = false;
        responseHander.requestName = "getFavDoctor";
        ServerProxy.getInstance().getFavDoctor(responseHander);
    }

    /**
     * 校验手机号
     */
    public boolean isMobileNO(String mobile) {
        // The number must have exactly 11 digits: a 1, then an allowed second-and-third-digit
        // pair, then 8 more digits. For example, 13812345678 matches through the "38" pair.
        // 12012345678 fails because no alternative starts with 2.
        String telRegex = "^1([358][0-9]|4[579]|66|7[0135678]|9[89])[0-9]{8}$";
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(mobile);
        // Both failure paths show the same toast. A blank input is reported as an invalid number,
        // just like a malformed one.
        if (StringUtils.isBlank(mobile)) {
            Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (m.matches()) {
            return true;
        } else {
            Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("传值=============", resultCode + "");
        // Any result code other than 200 leaves this screen open, so the user can return to the
        // quick-login form.
        switch (resultCode) {
            case 200:
                finish();
                break;
        }

    }
}
