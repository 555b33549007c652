/*
 * Base activity for the app's screens: it builds a custom title bar with a back button, pins the
 * font scale to the default, adds slide transitions on start and finish, and wraps runtime
 * permission requests. Subclasses call initView from onCreate before looking up their own views.
 * requestPermission reports a grant to getPermissionSuccess, which subclasses override, and a
 * denial to a dialog that opens the app's system settings page. rightIn, rightOut and
 * backToMainActivity use mContext, which subclasses must assign first.
 */
package com.calneno.huatuoyouyue.main;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.List;

public class AppBaseActivity extends FragmentActivity {
    /**
     * Not assigned in this class; each subclass sets it before the helpers that read it are used.
     */
    protected Context mContext;
    protected Window mWindow;
    protected TextView title;
    protected ImageButton returnBtn;
    private RxPermissions mRxPermissions;
    /**
     * Request code used when the settings page is opened from the permission dialog.
     */
    public static final int REQUEST_PERMISSION = 111;
    /**
     * Calls the overridden finish, so the title-bar back button plays the slide-out transition.
     */
    public View.OnClickListener returnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1)//non-default font size
        {
            // Called for its side effect: getResources below resets a non-default font scale.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Whenever the system font scale is not 1, the resources are reset to a default
        // configuration. Text size then ignores the user's font setting; setToDefaults resets the
        // whole configuration, not only the scale.
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * 初始化 User Interface
     * @param features     窗口特征
     * @param resLayout    布局
     * @param resTitlebar  标题栏
     * @param titlebarName 标题
     */
    protected void initView(int features, int resLayout, int resTitlebar, String titlebarName) {
        // requestWindowFeature must come before setContentView; Android throws if the order is
        // reversed.
        requestWindowFeature(features);
        setContentView(resLayout);
        mWindow = getWindow();
        mWindow.setFeatureInt(features, resTitlebar);
        // The banner is optional, but the title-bar layout must contain backbtn, because it is
        // used without a null check.
        title = (TextView) mWindow.findViewById(R.id.banner);
        if (title != null) {
            title.setText(titlebarName);
        }
        returnBtn = (ImageButton) mWindow.findViewById(R.id.backbtn);
        returnBtn.setOnClickListener(returnClickListener);
    }

    /**
     * Calls FragmentActivity.finish directly, skipping the transition added by the override below.
     */
    public void finishWithoutAnimate() {
        super.finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * 获取权限
     *
     * @param permissionTag 权限标识
     * @param permissions   权限
     */
    public void requestPermission(final int permissionTag, String... permissions) {
        // RxPermissions emits true only if every requested permission is granted.
        getRxPermissions().request(permissions).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    getPermissionSuccess(permissionTag);
                } else {
                    showPermissionDialog();
                }

            }
        });
    }

    private RxPermissions getRxPermissions() {
        if (mRxPermissions == null) {
            mRxPermissions = new RxPermissions(this);
        }
        return mRxPermissions;
    }

    /**
     * Hook with an empty body; subclasses override it to act on the permissionTag that was
     * granted.
     */
    public void getPermissionSuccess(int permission) {

    }

    public void showPermissionDialog() {
        AlertView mAlertView = new AlertView("", "为了确保安全地使用安康医馆，需要您允许我们获取相关权限。", "取消", new String[]{"确定"}, null, getApplicationContext(), AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Position 0 is the single "确定" button; any other position, such as cancel, closes
                // the activity.
                if (position == 0) {           //确定
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    startActivityForResult(intent, REQUEST_PERMISSION);
                } else {
                    finish();
                }
            }
        });
        mAlertView.show();
    }

    protected void leftInTransition() {
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    protected void rightIn(final View view) {
        Animation animIn = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
        view.startAnimation(animIn);
        // The view becomes visible at once, so the slide-in is seen while it plays.
        view.setVisibility(View.VISIBLE);
    }

    protected void rightOut(final View view) {
        Animation animRight = AnimationUtils.loadAnimation(mContext, R.anim.push_right_out);
        view.startAnimation(animRight);
        animRight.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden only when the animation ends, so the slide-out stays visible until it
                // completes.
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 重写startActivity,修改动画
     */
    @Override
    public void startActivity(Intent intent) {
        // Every startActivity call, including those from subclasses and backToMainActivity, gets
        // the push-left transition; startActivityForResult does not.
        super.startActivity(intent);
        leftInTransition();
    }

    /**
     * 返回主界面
     */
    public void backToMainActivity() {
        Intent intent = new Intent(mContext, MainActivity.class);
        // CLEAR_TOP removes the activities above an existing MainActivity instead of stacking a
        // new one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Runs for touches that no child view consumed, so tapping blank space hides the keyboard.
        CommonUtil.hideKeyBoard(this);
        return super.onTouchEvent(event);
    }

    // 判断程序是否在后台运行
    public boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for only the top task; the result is true when that task's top activity belongs to
        // another package.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    //判断应用程序是否在前台运行
    public boolean isAppOnForeground() {
        ActivityManager activityManager =
                (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // True only when a process named after the package is at IMPORTANCE_FOREGROUND.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
