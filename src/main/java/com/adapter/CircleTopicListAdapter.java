/*
 * Lists circle topics, with author, title, text, source, relative creation time, latest reply,
 * avatar, resolved state and up to two rows of square thumbnails. dataList is public and assigned
 * by callers; null gives an empty list. getView reuses recycled rows, so each view it touches is
 * set on every call, and thumbnail ImageViews are created once per container, reused later and
 * hidden rather than removed when not needed. getGridNumColumns decides how many thumbnails fill
 * the first row; the rest go to the second.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;
import com.utils.syncloadbmp.ImageLoader;
import com.vo.CircleTopicVO;

import java.util.ArrayList;

public class CircleTopicListAdapter extends BaseAdapter {
	private Context mContext;
	public ArrayList<CircleTopicVO> dataList;
	private DisplayMetrics metrics;
	private ImageLoader mImageLoader;
	
	
	public CircleTopicListAdapter(Context context){
		mContext = context;		
		mImageLoader = new ImageLoader(context);
        metrics = CommonUtil.getDisplayMetricsByContext(context);
	}
	
	@Override
	public int getCount() {		
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public CircleTopicVO getTopicInfo(int pos){
		return dataList.get(pos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_topicinfo, null);
		}
		
		// Guards against both a null list and a position past its end; in either case the row
		// keeps whatever it showed before.
		if(dataList != null && dataList.size() > position){
			CircleTopicVO vo = dataList.get(position);
			TextView authorName = (TextView)convertView.findViewById(R.id.topicItemAuthorName);
			authorName.setText(vo.nickName);
			TextView title = (TextView)convertView.findViewById(R.id.topicItemTitle);
			title.setText(vo.title);
			TextView content = (TextView)convertView.findViewById(R.id.topicItemContent);
			content.setText(vo.desc);
			
			TextView from = (TextView)convertView.findViewById(R.id.topicItemFrom);
			from.setText("来自 " + vo.from);
			
			TextView createTime = (TextView)convertView.findViewById(R.id.topicItemCreateTime);
			createTime.setText(CommonUtil.getTimePastDescribe2(vo.time));
			
			TextView lastReply = (TextView)convertView.findViewById(R.id.topicItemLastreplay);
			// The reply line shows only when a last comment exists with a non-empty nickname, e.g.
			// "Li 回复: ok"; a null nickName throws.
			if(vo.lastComment != null && vo.lastComment.nickName.length() > 0){
				lastReply.setVisibility(View.VISIBLE);
				lastReply.setText(vo.lastComment.nickName + " 回复: " + vo.lastComment.content);
			}else{
				lastReply.setVisibility(View.GONE);
			}
			
			ImageView headImg = (ImageView)convertView.findViewById(R.id.topicItemHeadImg);
			// An empty authorLogo falls back to the bundled default head icon, decoded again on
			// each call.
			if(vo.authorLogo.length() > 0){
				mImageLoader.DisplayImage(vo.authorLogo, headImg, false);
			}else{
		        Bitmap bmp = BitmapFactory.decodeResource(convertView.getResources(), R.drawable.login_head_icon);
		        headImg.setImageBitmap(bmp);
			}			
			
			ImageView resolvedIcon = (ImageView)convertView.findViewById(R.id.topicItemResolvedIcon);
			resolvedIcon.setVisibility(vo.isResolved() ? View.VISIBLE : View.GONE);
			ImageView unresolvedIcon = (ImageView)convertView.findViewById(R.id.topicItemUnResolvedIcon);
			unresolvedIcon.setVisibility(vo.isResolved() ? View.GONE : View.VISIBLE);
			
			LinearLayout con1 = (LinearLayout)convertView.findViewById(R.id.topicItemThumbsContainer1);
			LinearLayout con2 = (LinearLayout)convertView.findViewById(R.id.topicItemThumbsContainer2);
			if(vo.thumbList != null && vo.thumbList.size() > 0){
				
				int thumbLength = vo.thumbList.size();
				int columns = getGridNumColumns(thumbLength);
				con1.setVisibility(View.VISIBLE);				
				// The second row is visible only when there are more thumbnails than the first row
				// holds.
				con2.setVisibility(thumbLength > columns ? View.VISIBLE : View.GONE);
					
				// At least three width divisions, so one or two thumbnails keep the size of a
				// three-column row instead of growing.
				int widthScal = columns < 3 ? 3 : columns;
				
				// Width left after 65 dp of margins, split evenly: at 1080 px wide and density 3,
				// (1080 - 195) / 3 = 295 px squares, or 221 px with four columns.
				int width = (metrics.widthPixels - (int)(metrics.density * 65)) / widthScal;
				int height = width;			
				LayoutParams thumbParams = new LayoutParams(width, height);
				// One LayoutParams object, with a 10 dp left margin, is shared by every thumbnail
				// in both rows.
				thumbParams.leftMargin = (int)(metrics.density * 10);
				
				int i = 0;
				int childCnt = 0;
				for(i = 0; i < columns; i++){
					ImageView thumbImg = null;
					// Existing children are reused with their background cleared; only missing
					// ones are added, so a container grows to the most thumbnails it has ever
					// shown.
					if(con1.getChildCount() > i){
						thumbImg = (ImageView)con1.getChildAt(i);
						thumbImg.setBackgroundResource(0);
					}else{
						thumbImg = new ImageView(mContext);
						con1.addView(thumbImg);
					}	
					
					thumbImg.setScaleType(ScaleType.CENTER_CROP);
					thumbImg.setVisibility(View.VISIBLE);
					thumbImg.setLayoutParams(thumbParams);
					mImageLoader.DisplayImage(vo.thumbList.get(i), thumbImg, false);
				}
				
				childCnt = con1.getChildCount();
				// i equals columns here, so children beyond this topic's first row are hidden.
				for(; i < childCnt; i++){
					ImageView thumbImg = (ImageView)con1.getChildAt(i);
					thumbImg.setVisibility(View.GONE);
				}
				
				// The second row takes thumbnails from index columns on: 7 thumbnails give 4 in
				// the first row and 3 in the second.
				for(i = 0; i < thumbLength - columns; i++){
					ImageView thumbImg = null;
					if(con2.getChildCount() > i){
						thumbImg = (ImageView)con2.getChildAt(i);
						thumbImg.setBackgroundResource(0);
					}else{
						thumbImg = new ImageView(mContext);
						con2.addView(thumbImg);
					}
					
					thumbImg.setScaleType(ScaleType.CENTER_CROP);
					thumbImg.setVisibility(View.VISIBLE);
					thumbImg.setLayoutParams(thumbParams);
					mImageLoader.DisplayImage(vo.thumbList.get(i + columns), thumbImg, false);
				}
				
				childCnt = con2.getChildCount();
				// i now counts the thumbnails placed in the second row, so the remaining children
				// are hidden.
				for(; i < childCnt; i++){
					ImageView thumbImg = (ImageView)con2.getChildAt(i);
					thumbImg.setVisibility(View.GONE);
				}
			}else{
				con1.setVisibility(View.GONE);
				con2.setVisibility(View.GONE);				
			}			
		}					
		
		return convertView;
	}
	
	/**
	 * Thumbnails in the first row: 1 to 3 all fit in one row, 4 gives 2, 5 or 6 give 3, 7 or more
	 * give 4; e.g. 5 thumbnails show as 3 plus 2.
	 */
	private int getGridNumColumns(int cnt){
		int result;
		if(cnt > 6){
			result = 4;
		}else if(cnt > 4){
			result = 3;
		}else if(cnt > 3){
			result = 2;
		}else{
			result = cnt;
		}
		return result;
	}
	
	/**
	 * Recycles the bitmap behind an ImageView's BitmapDrawable unless it is already recycled; the
	 * view must get a new image before drawing again, because a recycled bitmap cannot be drawn.
	 */
	public void releaseImageViewResouce(ImageView imageView) {         
	    if (imageView == null) return;  
	    Drawable drawable = imageView.getDrawable();  
	    if (drawable != null && drawable instanceof BitmapDrawable) {    
	        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;   
	        Bitmap bitmap = bitmapDrawable.getBitmap();    
	        if (bitmap != null && !bitmap.isRecycled()) {  
	            bitmap.recycle();  
	        }  
	    }  

	}  
}
