package com.calneno.huatuoyouyue.controls;

import android.app.AlertDialog;
import android.content.Context;

import com.calneno.huatuoyouyue.R;

/**
 * Shows dialogs with the app's own layouts. Each is shown before it is returned, so the caller can
 * look up the layout's views at once.
 */
public class AlertDialogUtil {

    /**
     * 选择生日: setUserBirthDayBtn (Button), birthdayYear / birthdayMonth / birthdayDay (WheelView)
     */
    public static AlertDialog showUserBirthday(Context context) {
        return show(context, R.layout.dialog_user_birthday);
    }

    /**
     * 设为最佳答案: bestAnswerOkBtn (TextView)
     */
    public static AlertDialog showBestAnswer(Context context) {
        return show(context, R.layout.dialog_best_answer);
    }

    private static AlertDialog show(Context context, int layoutId) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.getWindow().setContentView(layoutId);
        return dialog;
    }
}
