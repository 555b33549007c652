/*
 * Signs a user in with account and password. The second login button checks the inputs and the
 * agreement box and sends the login request. On success it stores the account, password, login
 * style 2 and the returned token in DataCenter and marks the user as logged in. It then runs a
 * device update, a user-info fetch and a favourite-doctor fetch, and that last fetch closes the
 * screen and, when the singleFinish extra is false, brings MainActivity forward. A separate link
 * asks for a verification code for a valid mobile number and starts a 60-second countdown on that
 * link.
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

public class LoginActivityWithPassword extends AppBaseActivity{

    private Button loginBtn;// 登录按钮
    private Button opBtn;// 注册
    private CheckBox serviceCheck;// 用户协议
    private TextView forgotPwdBtn;// 忘记密码
    private EditText accInput;
    private EditText pwdInput;
    private TextView sendMessage;
    private Button registerBtn;
    /**
     * Defaults to true, so without an extras Bundle a finished login only closes this screen; if
     * extras exist but lack the key, Bundle.getBoolean yields false and getCollection also opens
     * MainActivity.
     */
    private Boolean singleFinish = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(7, R.layout.activity_loginwithpassword,
                R.layout.titlebar_child_rightbtn, "用户密码登录");
        mContext = this;

        // An already signed-in user leaves at once, so none of the views below are wired and the
        // login flow never starts.
        if (DataCenter.getInstance().isLogin) {
            finish();
            return;
        }


        Bundle b = getIntent().getExtras();
        if (b != null) {
            singleFinish = b.getBoolean("singleFinish");
        }
        opBtn = (Button) mWindow.findViewById(R.id.titleBarOpBtn);
        // The title-bar register button is hidden, although its text and click handler are still
        // set.
        opBtn.setVisibility(View.GONE);
        opBtn.setText("注册");
        opBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(mContext,
                        RegisterActivity.class);

                startActivity(mainIntent);
            }
        });

        // 获取控件
        loginBtn = (Button) findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(loginClick);

        serviceCheck = (CheckBox) findViewById(R.id.serviceCheck);
        // 用户协议
        findViewById(R.id.agreement).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent CheckVersionintent = new Intent(mContext, MyProgressActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://www.clinic-app.example/app/privacy.html");
                CheckVersionintent.putExtras(bundle);
                startActivity(CheckVersionintent);
            }
        });
        // The login request is sent from loginBtn2, not loginBtn. The checks run in order:
        // account, then password, then the agreement box, and the first one that fails shows its
        // own toast and nothing is sent.
        findViewById(R.id.loginBtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // accInput and pwdInput are read at click time, so their assignment further down
                // in onCreate has already happened by then.
                if (!TextUtils.isEmpty(accInput.getText().toString())) {
                    if (!TextUtils.isEmpty(pwdInput.getText().toString())) {
                        // 同意服务协议才能登录
                        if (serviceCheck.isChecked()) {
                            BaseAsyncResponseHandler newsAsyncResponseHandler = new BaseAsyncResponseHandler() {
                                @Override
                                public void onSuccess(String content) {
                                    super.onSuccess(content);
                                    // Only a response that isSuccess accepts stores credentials
                                    // and starts the follow-up requests.
                                    if (super.isSuccess()) {
                                        setResult(200);
                                        DataCenter.getInstance().saveLoginACC(
                                                mContext,
                                                accInput.getText()
                                                        .toString());
                                        DataCenter.getInstance().saveLoginPWD(
                                                mContext,
                                                pwdInput.getText()
                                                        .toString());
                                        // Login style 2 is recorded for this password login.
                                        DataCenter.getInstance().saveLoginStyle(
                                                mContext,
                                                2);
                                        // A missing token key throws a JSONException, which is
                                        // only printed, so isLogin is still set and both follow-up
                                        // requests still run.
                                        try {
                                            JSONObject jo = getJOject();
                                            String token = jo.getString("token");
                                            DataCenter.getInstance().saveToken(mContext, token);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        DataCenter.getInstance()
                                                .isLogin = true;
                                        // updateDevice and getUserInfo start back to back without
                                        // waiting for each other, while getCollection only starts
                                        // from getUserInfo's success path.
                                        updateDevice();// 更新设备
                                        getUserInfo();

                                    }
                                }
                            };
                            newsAsyncResponseHandler.mContext = mContext;
                            newsAsyncResponseHandler.showWaiting = true;
                            newsAsyncResponseHandler.requestName = "login";
                            newsAsyncResponseHandler.defaultShowAlert = true;
                            // The device id from CommonUtil goes along with the credentials, and
                            // the handler fields above are set before this call hands the handler
                            // over.
                            ServerProxy.getInstance().login2(accInput.getText().toString(), pwdInput.getText().toString(), CommonUtil.getDeviceId(mContext), newsAsyncResponseHandler);

                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "请勾选用户服务协议", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "请输入密码", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            "用户名为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //忘记密码
        forgotPwdBtn = (TextView) findViewById(R.id.forgotPwdBtn);
        // Forgot password reuses RegisterActivity with isForgetPwd set to true, while the quick
        // register button below opens the same activity without extras.
        forgotPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(mContext, RegisterActivity.class);
                Bundle b = new Bundle();
                b.putBoolean("isForgetPwd", true);
                mainIntent.putExtras(b);
                startActivity(mainIntent);
            }
        });

        //快捷登录注册
        registerBtn = (Button) findViewById(R.id.loginRegisterBtn);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mainIntent = new Intent(mContext, RegisterActivity.class);

                startActivity(mainIntent);
            }
        });


        accInput = (EditText) findViewById(R.id.login_accountInput);
        pwdInput = (EditText) findViewById(R.id.login_pwdInput);

        // returnBtn is inherited from the base activity; like the back key in onKeyDown, it resets
        // resumeTag to 0 before finishing.
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCenter.getInstance().resumeTag = 0;
                finish();
            }
        });

        //发送验证码
        sendMessage = (TextView) findViewById(R.id.sendMessage);
        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("发送验证码", "1");
                //判手机号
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
                    //读秒
                    CountDownTimerUtils cct = new CountDownTimerUtils(sendMessage, 60000, 1000);
                    cct.start();
                }
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first KEYCODE_BACK event is handled here, and returning true consumes it;
        // repeated events from a held key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            DataCenter.getInstance().resumeTag = 0;
            finish();// 关闭当前页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing and then requesting focus puts the cursor back into the account field every
        // time the screen resumes.
        accInput.clearFocus();
        accInput.requestFocus();
        // The saved account fills the field only when it is empty, so text the user typed survives
        // a pause and resume.
        if (TextUtils.isEmpty(accInput.getText())) {
            accInput.setText(DataCenter.getInstance().getLoginAcc(mContext));
        }

        InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current visibility rather than forcing it shown or
        // hidden.
        inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // 监听登陆按钮
    View.OnClickListener loginClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Reports this device's id after login with no waiting indicator; the success branch does
     * nothing with the reply.
     */
    private void updateDevice() {
        BaseAsyncResponseHandler asyncResponseHandler = new BaseAsyncResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (super.isSuccess()) {

                }
            }
        };
        asyncResponseHandler.mContext = mContext;
        asyncResponseHandler.showWaiting = false;
        asyncResponseHandler.requestName = "updateDevice";
        ServerProxy.getInstance().updateDevice(CommonUtil.getDeviceId(mContext),
                asyncResponseHandler);
    }

    /**
     * Fetches the profile, copies fields from its data object into DataCenter and then starts
     * getCollection, which is what closes the screen on success.
     */
    void getUserInfo() {
        BaseAsyncResponseHandler responseHandler = new BaseAsyncResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (super.isSuccess()) {
                    try {
                        DataCenter model = DataCenter.getInstance();
                        // A missing data key, or any field read below, throws and is caught
                        // silently, so getCollection is skipped and the screen stays open.
                        JSONObject objY = getJOject().getJSONObject("data");
                        if (objY != null) {
                            model.initMyInfo(objY, mContext);
                            model.myName = objY.getString("nick");
                            model.myPhone = objY.getString("phone");
                            model.myArea = objY.getString("area");
                            model.myAdress = objY.getString("place");
                            model.myBirthday = objY.getString("birthday");
                            model.mylogo = objY.getString("logoUrl");
                            model.role = objY.getString("role");
                        }


                        getCollection(mContext);// 更新收藏

                    } catch (Exception e) {
                    }
                } else {
                    // A failed reply with status 100 closes the screen, while other failures leave
                    // it open.
                    if (getStatu() == 100) {
                        finish();
                    }
                }
            }
        };
        responseHandler.requestName = "getUserInfo";
        responseHandler.showWaiting = true;
        responseHandler.mContext = mContext;
        ServerProxy.getInstance().getUserInfo(responseHandler);
    }


    /**
     * Rebuilds DataCenter.favDoctorList from the server and ends the login flow; the context
     * parameter feeds both the handler and the MainActivity intent.
     */
    private void getCollection(final Context context) {
        BaseAsyncResponseHandler newsAsyncResponseHandler = new BaseAsyncResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (super.isSuccess()) {

                    try {
                        JSONObject jo = getJOject().getJSONObject("data");
                        ArrayList<DoctorInfo> list = new ArrayList<DoctorInfo>();
                        JSONArray json = jo.getJSONArray("list");
                        int count = json.length();
                        // Each element of data.list becomes one DoctorInfo, and an empty array
                        // still replaces the old list with an empty one.
                        for (int i = 0; i < count; i++) {
                            DoctorInfo doctorInfo = new DoctorInfo();
                            JSONObject jo1 = json.getJSONObject(i);
                            doctorInfo.initWithJson(jo1);
                            list.add(doctorInfo);
                        }
                        DataCenter.getInstance().favDoctorList = list;


                        // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is
                        // brought forward and the activities above it are cleared.
                        finish();
                        if (!singleFinish) {
                            Intent mainIntent = new Intent(context, MainActivity.class);
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(mainIntent);

                        }
                    } catch (Exception e) {
                    }
                } else {
                    // On a failed reply the favourites become an empty list and the screen closes
                    // without opening MainActivity, even when singleFinish is false.
                    DataCenter.getInstance().favDoctorList = new ArrayList<DoctorInfo>();
                    finish();
                }

            }
        };
        newsAsyncResponseHandler.defaultShowAlert = false;
        newsAsyncResponseHandler.mContext = context;
        newsAsyncResponseHandler.showWaiting = false;
        newsAsyncResponseHandler.requestName = "getFavDoctor";
        ServerProxy.getInstance().getFavDoctor(newsAsyncResponseHandler);

    }

    // 判断手机格式是否正确
    public boolean isMobileNO(String mobiles) {
        // The pattern requires exactly 11 digits: a 1, then a two-digit block from the listed
        // ranges, then any 8 digits. A number beginning 166 passes, and one beginning 12 fails at
        // its second digit.
        Pattern p = Pattern
                .compile("^1([358][0-9]|4[579]|66|7[0135678]|9[89])[0-9]{8}$");
        Matcher m = p.matcher(mobiles);
        // Blank input gets the same toast and false result as a number that does not match.
        if (StringUtils.isBlank(mobiles)) {
            Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (m.matches())
            return true;

        Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
        return false;
    }

}
