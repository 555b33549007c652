// Stands in for AlertView of the AlertView library (com.bigkoo.alertview), which no package registry
// serves: a dialog (android.app.AlertDialog) with a title, a message, a cancel button and further
// buttons, reporting the tapped button to an OnItemClickListener. The further buttons are the
// destructive ones followed by the others, numbered from 0 in that order; cancel reports -1. The
// app gives one further button: it is the dialog's positive button, a second one would be the
// neutral button, and cancel is the negative button. The dialog closes only through its buttons,
// so the listener always hears one answer.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {

    public static final int CANCELPOSITION = -1;

    public enum Style {
        Alert
    }

    private final AlertDialog.Builder builder;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener onItemClickListener) {
        List<String> buttons = new ArrayList<String>();
        if (destructive != null) {
            buttons.addAll(Arrays.asList(destructive));
        }
        if (others != null) {
            buttons.addAll(Arrays.asList(others));
        }
        builder = new AlertDialog.Builder(context).setCancelable(false);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        }
        if (buttons.size() > 0) {
            builder.setPositiveButton(buttons.get(0), reporter(0, onItemClickListener));
        }
        if (buttons.size() > 1) {
            builder.setNeutralButton(buttons.get(1), reporter(1, onItemClickListener));
        }
        if (cancel != null) {
            builder.setNegativeButton(cancel, reporter(CANCELPOSITION, onItemClickListener));
        }
    }

    public void show() {
        builder.show();
    }

    private DialogInterface.OnClickListener reporter(final int position,
                                                     final OnItemClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onItemClick(AlertView.this, position);
                }
            }
        };
    }
}
