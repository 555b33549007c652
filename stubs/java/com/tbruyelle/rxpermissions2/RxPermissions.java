// Stands in for RxPermissions of the RxPermissions library (com.tbruyelle.rxpermissions2), which no
// package registry serves: asks Android for runtime permissions and answers through an RxJava 2
// Observable. The asking is done by a headless support Fragment added to the activity, which receives
// the result in onRequestPermissionsResult.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final FragmentActivity activity;
    private final RxPermissionsFragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        FragmentManager fm = activity.getSupportFragmentManager();
        RxPermissionsFragment found = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (found == null) {
            found = new RxPermissionsFragment();
            fm.beginTransaction().add(found, TAG).commitNow();
        }
        fragment = found;
    }

    /**
     * On subscription asks for every permission not yet granted, then emits one value and completes:
     * true only when all the given permissions are granted.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                List<String> missing = new ArrayList<String>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission)
                            != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
                if (missing.isEmpty()) {
                    emitter.onNext(true);
                    emitter.onComplete();
                } else {
                    fragment.request(missing.toArray(new String[missing.size()]), emitter);
                }
            }
        });
    }
}
