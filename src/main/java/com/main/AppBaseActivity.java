/*
 * Base activity for the app's screens. It sets up a custom title bar whose back button finishes
 * the screen, and it pairs screen changes with slide transitions: left-in when starting another
 * activity and right-out when finishing. Subclasses call initView from onCreate and assign
 * mContext themselves, which the animation helpers and backToMainActivity rely on. It also hides
 * the soft keyboard on unhandled touches and offers a check of whether another package's activity
 * is on top.
 */
package com.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;

import java.util.List;

public class AppBaseActivity extends Activity{
	
	protected Context mContext;
	protected Window mWindow;
	protected TextView title;
	protected ImageButton returnBtn;
	
	public View.OnClickListener returnClickListener=new View.OnClickListener(){
		public void onClick(View v) {
			AppBaseActivity.this.finish();
		}
	};
	
	protected void initView(int windowFeature,int layoutView,int layoutWindow,String titleStr) {
		// requestWindowFeature must come before setContentView, or Android throws; setFeatureInt
		// then puts the given title layout into the custom title area.
		requestWindowFeature(windowFeature);
		setContentView(layoutView);
		mWindow=getWindow();
		mWindow.setFeatureInt(windowFeature, layoutWindow);
		title =(TextView) mWindow.findViewById(R.id.banner);
		if(title!=null) {
			title.setText(titleStr);
		}
		// Unlike the title, the back button is used without a null check, so every title layout
		// passed here needs a view with this id.
		returnBtn=(ImageButton)mWindow.findViewById(R.id.backbtn);
		returnBtn.setOnClickListener(returnClickListener);
	}
	
	public void finishWithoutAnimate(){
		// Calls Activity.finish directly, so none of the custom push transitions are applied.
		super.finish();
	}
	
	public void finish(){
		super.finish();
        overridePendingTransition(R.drawable.push_right_in, R.drawable.push_right_out);
    }
	
	protected void leftInTransition(){
		overridePendingTransition(R.drawable.push_left_in,R.drawable.push_left_out);
	}
	
	protected void rightIn(final View view){
		Animation anim=AnimationUtils.loadAnimation(mContext, R.drawable.push_left_in);
		view.startAnimation(anim);
		// The view is made visible right after the animation starts, so it slides in from its
		// hidden state.
		view.setVisibility(View.VISIBLE);
	}
	
	protected void rightOut(final View view) {
		Animation anim=AnimationUtils.loadAnimation(mContext, R.drawable.push_right_out);
		view.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Hiding the view only when the animation ends keeps it on screen while it slides
				// out.
				view.setVisibility(View.GONE);
			}
		});
	}
	
	public void startActivity(Intent intent){
		super.startActivity(intent);
		leftInTransition();
	}
	
	public void backToMainActivity(){
		Intent it=new Intent(mContext,MainActivity.class);
		// CLEAR_TOP finishes the activities above an existing MainActivity, so that instance
		// returns to the top instead of a second copy being stacked.
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
	}

	public boolean onTouchEvent(MotionEvent ev){
		// Activity.onTouchEvent only receives touches that no view consumed, so tapping empty
		// space dismisses the keyboard.
		CommonUtil.hideKeyBoard(this);
		return super.onTouchEvent(ev);
	}
	
	//判断当前前台是否是本App
	public boolean isApplicationBroughtToBackground(final Context context) {  
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        // Only the topmost task is requested; a null or empty list makes the method return false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);  
        if (tasks != null && !tasks.isEmpty()) {  
            ComponentName topActivity = tasks.get(0).topActivity;  

            // Returns true when the top activity belongs to a different package, meaning this app
            // is not in front.
            if(!topActivity.getPackageName().equals(context.getPackageName())){
            	return true;
            }
        }
        return false;
	}
}
