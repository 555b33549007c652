/*
 * Shows each FinderVO record in a listitem_finder row: doctor name and title, an author line, the
 * content, elapsed-time text, a star rating and the doctor logo loaded through ImageLoader.
 * Callers fill the public finderList directly, and a null list shows as empty. Touching the name
 * or the logo and lifting the finger opens DoctorDetailInfoActiviy for that row's doctor id, which
 * the listener reads through getDocId.
 */
package com.adapter;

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

import com.main.DoctorDetailInfoActiviy;
import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;
import com.utils.syncloadbmp.ImageLoader;
import com.vo.FinderVO;

import java.util.ArrayList;

public class FinderAdapter extends BaseAdapter {
	
	private Context mContext;
	private ImageLoader mImageLoader;
	public ArrayList<FinderVO> finderList;
	private boolean mBusy=false;
	
	public FinderAdapter(Context context) {
		mContext = context;
		mImageLoader = new ImageLoader(context);
	}
	
	public int getCount() {
		return (finderList==null)?0:finderList.size();
	}
	
	public FinderVO getItem(int position){
		// A null list gives null, but a non-null list still throws for a position outside it.
		return (finderList==null)?null: finderList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
		
	public String getDocId(int position) {
		FinderVO item  = getItem(position);
		// Returns an empty string when there is no item, so the detail screen receives "" as its
		// "did" rather than null.
		return (item != null)? item.docotorId:"";
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_finder, null);
		}
		FinderVO avo = getItem(position);
		if(avo!=null){
			// A new listener is made on each bind and captures this position, so a recycled view
			// always opens the doctor it currently shows.
			buttonListener blistener = new buttonListener(position);
			ImageView docImage = (ImageView) convertView.findViewById(R.id.finderItemImg);
			TextView txt = (TextView) convertView.findViewById(R.id.findItemDocName);
			txt.setOnTouchListener(blistener);
			txt.setText(avo.doctorName);
			txt = (TextView) convertView.findViewById(R.id.findItemDocTitle);
			txt.setText(avo.jtitle);
			txt = (TextView) convertView.findViewById(R.id.findItemPraiseAuthor);
			txt.setText("收到了 "+avo.getAuthor()+" 的评价");
			txt = (TextView) convertView.findViewById(R.id.findItemPraiseContent);
			txt.setText(avo.content);
			txt = (TextView) convertView.findViewById(R.id.findItemPraiseTime);	
			txt.setText(CommonUtil.getTimePastDescribe2((long)avo.time));			
			RatingBar rb = (RatingBar) convertView.findViewById(R.id.finditemRatingbar);
			rb.setRating((int) Integer.valueOf(avo.score));
			
			// The logo is requested only while mBusy is false; otherwise docImage keeps whatever
			// it showed before.
			if(!mBusy){
				mImageLoader.DisplayImage(avo.doctorLogo, docImage, false);
			}
			docImage.setOnTouchListener(blistener);
		}		
		return convertView;
	}
	
	class buttonListener implements View.OnTouchListener{
		private int position;
		buttonListener(int pos){
			position = pos;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				
				Intent intent=new Intent(mContext,DoctorDetailInfoActiviy.class);
				Bundle bundle=new Bundle();
				bundle.putString("date", "");
				bundle.putString("did", getDocId(position));
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				break;
			}
			return true; 
		}
		
	}
}
