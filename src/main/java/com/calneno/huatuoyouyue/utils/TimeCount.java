/*
 * Runs the get-code countdown on the public btn field, which must be set before start() because
 * onTick uses it right away. stop() cancels without calling onFinish, so the button stays disabled
 * until the caller resets it.
 */
package com.calneno.huatuoyouyue.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 验证码倒计时，显示在 btn 上；结束后 btn 恢复为可点的 "获取验证码"
 */
public class TimeCount extends CountDownTimer {

    public Button btn;

    public TimeCount(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        btn.setEnabled(false);
        // Integer division truncates, so 59800 ms left shows 59.
        btn.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        btn.setText("获取验证码");
        btn.setEnabled(true);
        btn.setSelected(false);
    }

    /**
     * 停止倒计时，按钮由调用者恢复
     */
    public void stop() {
        cancel();
    }
}
