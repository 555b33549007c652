/*
 * Binds a list of doctor reviews (finderList, assigned directly by the caller) to list rows
 * showing the doctor's name, title, reviewer, review text, elapsed time, star rating and logo.
 * getView reuses a recycled row when one is given, fills it from the FinderVO at that position,
 * and attaches a touch listener to the name and the logo. Releasing a touch on either opens
 * DoctorDetailInfoActiviy for that row's doctor, looking the id up through getDocId.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.main.DoctorDetailInfoActiviy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.utils.syncloadbmp.ImageLoader;
import com.calneno.huatuoyouyue.vo.FinderVO;

import java.util.ArrayList;

public class FinderAdapter extends BaseAdapter{
	private Context mContext;
	public ArrayList<FinderVO> finderList;
	private ImageLoader mImageLoader;
	public FinderAdapter(Context mContext){
		this.mContext = mContext;
		mImageLoader = new ImageLoader(mContext);
	}

	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any data arrives.
		return finderList == null ? 0 : finderList.size();
	}

	public FinderVO getItem(int position) {
		return finderList == null ? null : finderList.get(position);
	}
	/**
	 * 说明：用于返回该类父类中的id<br>
	 * */
	@Override
	public long getItemId(int position) {
		return position;
	}
	public String getDocId(int position){
		// Falls back to an empty id when there is no list, so the detail screen still starts with
		// a "did" extra.
		String docId = "";
		FinderVO finder = getItem(position);
		if(finder != null){
			docId = finder.docotorId;
		}
		return docId;
	}
	/**
	 * Image loading in getView is skipped while this is true.
	 */
	private boolean mBusy = false;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ImageView img = null;
		TextView textDocName = null,textPraiseAuthor = null,textPraiseContent,textDocTitle = null,textPraiseTime = null;
		RatingBar ratingbar = null;
		// Inflate only when there is no recycled row; a recycled row is refilled below.
		if(v == null){
			v = LayoutInflater.from(mContext).inflate(R.layout.listitem_finder, null);
		}
		FinderVO finder = this.getItem(position);
		if(finder != null){
			// A new listener is made on every bind, so a recycled row always opens the doctor at
			// its current position rather than the one it showed before.
			buttonListener bl = new buttonListener(position);
			img = (ImageView) v.findViewById(R.id.finderItemImg);
			textDocName = (TextView) v.findViewById(R.id.findItemDocName);
			textDocName.setOnTouchListener(bl);
			textDocName.setText(finder.doctorName);
			textDocTitle = (TextView) v.findViewById(R.id.findItemDocTitle);
			textDocTitle.setText(finder.jtitle);
			textPraiseAuthor = (TextView) v.findViewById(R.id.findItemPraiseAuthor);
			// The reviewer's name sits inside a fixed phrase, so only the name part comes from the
			// data.
			textPraiseAuthor.setText("收到了 "+finder.getAuthor()+" 的评价");
			textPraiseContent = (TextView) v.findViewById(R.id.findItemPraiseContent);
			textPraiseContent.setText(finder.content);
			textPraiseTime = (TextView)  v.findViewById(R.id.findItemPraiseTime);
			textPraiseTime.setText(CommonUtil.getTimePastDescribe2((long)finder.time));
			ratingbar = (RatingBar) v.findViewById(R.id.finditemRatingbar);
			ratingbar.setRating(Integer.valueOf(finder.score));
			if(!mBusy)
				mImageLoader.DisplayImage(finder.doctorLogo,img,false);
			img.setOnTouchListener(bl);
		}
		return v;
	}
	class buttonListener implements View.OnTouchListener{
		private int position;
		buttonListener(int position){
			this.position = position;
		}
		/**
		 * Acts only on ACTION_UP, so one tap starts the activity once. Returning true for every
		 * action consumes the whole gesture, so the views get no click handling of their own.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_UP){
				Intent intent = new Intent(mContext,DoctorDetailInfoActiviy.class);
				Bundle bun = new Bundle();
				// The date is always passed empty; the doctor id goes under "did".
				bun.putString("date","");
				bun.putString("did", getDocId(position));
				intent.putExtras(bun);
				mContext.startActivity(intent);
			}
			return true;
		}
		
	}
	
}
