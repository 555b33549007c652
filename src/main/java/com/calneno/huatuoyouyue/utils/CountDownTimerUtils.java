/*
 * Runs the get-code countdown on a TextView through CountDownTimer callbacks. Each tick blocks
 * clicks and shows the seconds left. The finish restores clicks and the retry text. Callers start
 * it with start().
 */
package com.calneno.huatuoyouyue.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码倒计时：计时中 TextView 不可点并显示剩余秒数，结束后显示 "重新获取验证码" 并恢复可点
 */
public class CountDownTimerUtils extends CountDownTimer {

    private TextView mTextView;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);
        // Integer division truncates: 59800 ms left shows 59.
        mTextView.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        mTextView.setText("重新获取验证码");
        mTextView.setClickable(true);
    }
}
