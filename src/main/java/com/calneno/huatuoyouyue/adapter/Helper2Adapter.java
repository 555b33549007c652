/*
 * Feeds one chat-like list that mixes four kinds of entry in contentList: pushed messages and
 * articles taken from each PullVO's articleList, whole lists of bookings, and plain text. setData
 * rebuilds the list from scratch. addPullData, addYuzhenData and addCommentData each append one
 * kind of entry and refresh the view. getView picks a section of the shared row layout by the
 * entry's runtime type and hides the other two. For booking lists, createOrders inflates one
 * sub-row per booking, and clicking a sub-row opens YuZhenActivity for that booking.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.main.YuZhenActivity;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.utils.syncloadbmp.ImageLoader;
import com.calneno.huatuoyouyue.vo.OrderVO;
import com.calneno.huatuoyouyue.vo.PullArticleVO;
import com.calneno.huatuoyouyue.vo.PullMsg2VO;
import com.calneno.huatuoyouyue.vo.PullVO;

import java.util.ArrayList;

public class Helper2Adapter extends BaseAdapter{
	private Context mContext;
	private ImageLoader mImageLoader;
	public ArrayList<PullVO> dataList;
	private DisplayMetrics metrics;
	private int length = 0;
	public Helper2Adapter(Context context){
		this.mContext = context;
		mImageLoader = new ImageLoader(context);
		metrics = CommonUtil.getDisplayMetricsByContext(mContext);
		// Starts empty so getCount works before any setData call.
		contentList = new ArrayList<Object>();
	}
	private ArrayList<Object> contentList;
	/**
	 * 说明：设置订阅数据<br>
	 * */
	public void setData(ArrayList<PullVO> dataList){
		// The list is replaced rather than cleared, so any bookings or comments added earlier are
		// dropped. Only the articles are flattened in; dataList keeps the original grouping.
		contentList = new ArrayList<Object>();
		int size = dataList.size();
		for(int i = 0;i < size;i++){
			PullVO pushVO = dataList.get(i);
			contentList.addAll(pushVO.articleList);
		}
		this.dataList = dataList;
		this.notifyDataSetChanged();
	}
	
	public void addPullData(PullVO vo){
		// The new articles go into contentList only; dataList is left as it was.
		contentList.addAll(vo.articleList);
		this.notifyDataSetChanged();
	}
	/**
	 * 说明：添加预约
	 * */
	public void addYuzhenData(ArrayList<OrderVO> list){
		// The whole booking list becomes one entry. It is later recognised by its ArrayList type
		// and drawn as a block of sub-rows.
		contentList.add(list);
		this.notifyDataSetChanged();
	}
	/**
	 * 说明：添加点评内容<br>
	 * */
	public void addCommentData(String content){
		contentList.add(content);
		this.notifyDataSetChanged();
	}
	
	
	public int getCount() {
		return contentList.size();
	}

	public Object getItem(int position) {
		// Positions past the end give null, and getView then returns the row without filling it.
		if(position >= contentList.size())
			return null;
		Object obj = contentList.get(position);
		return obj;
	}
	/**
	 * 说明：用于返回该类父类中的id<br>
	 * */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		TextView titleTxt,timeTxt,timeTxt2,contentTxt;
		ImageView img;
		if(v == null){
			v = LayoutInflater.from(mContext).inflate(R.layout.listitem_helper2, null);
		}
		Object obj = getItem(position);
		if(obj != null){
			LinearLayout yuzhenContainer = (LinearLayout) v.findViewById(R.id.listitemHelperYuzhenContainer);
			RelativeLayout pullContainer = (RelativeLayout) v.findViewById(R.id.help2ItemPullContainer);
			RelativeLayout commandContainer = (RelativeLayout) v.findViewById(R.id.helper2CommandContainer);
			// A recycled row may still hold the booking sub-rows of an earlier position, so they
			// are cleared before every bind.
			yuzhenContainer.removeAllViews();
			if(obj instanceof PullMsg2VO){
				pullContainer.setVisibility(View.VISIBLE);
				yuzhenContainer.setVisibility(View.GONE);
				commandContainer.setVisibility(View.GONE);
				PullMsg2VO pullMsg = (PullMsg2VO)obj;
				titleTxt = (TextView) v.findViewById(R.id.title);
				// Pushed messages have no title, so any title left over from a recycled article
				// row is blanked.
				titleTxt.setText("");
				timeTxt = (TextView) v.findViewById(R.id.listitemHelper2TimeTxt);
				timeTxt.setText(CommonUtil.getTimePastDescribe2(pullMsg.time));
				timeTxt2 = (TextView) v.findViewById(R.id.listitemHelper2TimeTxt2);
				timeTxt2.setText(CommonUtil.getTimePastDescribe2(pullMsg.time));
				contentTxt = (TextView) v.findViewById(R.id.listitemHelper2Content);
				contentTxt.setText(pullMsg.content);
				img = (ImageView) v.findViewById(R.id.listitemHelper2Img);
				// When there is no picture, clearing the request stops an earlier load from
				// landing in this recycled view, and the image and background are emptied.
				if(pullMsg.picUrl.length() > 0){
					RequestOptions options = new RequestOptions();
					options.placeholder(R.drawable.login_head_icon);
					options.error(R.drawable.ic_launcher);
					Glide.with(mContext).load(pullMsg.picUrl).apply(options).into(img);
				}else{
					Glide.with(mContext).clear(img);
					img.setImageDrawable(null);
					img.setBackgroundResource(0);
				}
			}else if(obj instanceof PullArticleVO){
				pullContainer.setVisibility(View.VISIBLE);
				yuzhenContainer.setVisibility(View.GONE);
				commandContainer.setVisibility(View.GONE);
				PullArticleVO article = (PullArticleVO) obj;
				titleTxt = (TextView) v.findViewById(R.id.title);
				titleTxt.setText(article.title);
				timeTxt = (TextView) v.findViewById(R.id.listitemHelper2TimeTxt);
				timeTxt.setText(CommonUtil.getTimePastDescribe2(article.time));
				timeTxt2 = (TextView) v.findViewById(R.id.listitemHelper2TimeTxt2);
				timeTxt2.setText(CommonUtil.getTimePastDescribe2(article.time));
				contentTxt = (TextView) v.findViewById(R.id.listitemHelper2Content);
				contentTxt.setText(article.content);
				img = (ImageView) v.findViewById(R.id.listitemHelper2Img);
				if(article.thumb != null && article.thumb.length() > 0){
					RequestOptions options = new RequestOptions();
					options.placeholder(R.drawable.login_head_icon);
					options.error(R.drawable.ic_launcher);
					Glide.with(mContext).load(article.thumb).apply(options).into(img);
				}else{
					Glide.with(mContext).clear(img);
					img.setImageDrawable(null);
					img.setBackgroundResource(0);
				}
			}else if(obj instanceof ArrayList){
				yuzhenContainer.setVisibility(View.VISIBLE);
				pullContainer.setVisibility(View.GONE);
				commandContainer.setVisibility(View.GONE);
				ArrayList<OrderVO> orderList = (ArrayList<OrderVO>) obj;
				createOrders(yuzhenContainer,orderList);
			}else{
				// Anything else, such as a string from addCommentData, is shown as plain text in
				// the comment section.
				String content = obj.toString();
				yuzhenContainer.setVisibility(View.GONE);
				pullContainer.setVisibility(View.GONE);
				commandContainer.setVisibility(View.VISIBLE);
				TextView txtView = (TextView)v.findViewById(R.id.helper2Command);
				txtView.setText(content);
			}
		}
		
		return v;
	}
	/**
	 * 说明：添加预约数据<br>
	 * */
	private void createOrders(LinearLayout container,final ArrayList<OrderVO> orders){
		int size = orders.size();
		for(int i = 0;i < size;i++){
			View itemView = null;
			OrderVO order = orders.get(i);
			itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_yuzhen, null);
			// The view id is set to the loop index so the click handler can find its booking in
			// orders. For example, the third sub-row has id 2 and opens orders.get(2).
			itemView.setId(i);
			container.addView(itemView);
			// Layout params exist only after addView, because the row is inflated without a
			// parent. At density 2.75 the height is 165px.
			LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
			lparams.height = (int)(60 * metrics.density);
			itemView.setLayoutParams(lparams);
			//时间
			TextView txtView = (TextView) itemView.findViewById(R.id.yuzhenReserveTime);
			txtView.setText(String.format("预约时间:%1$s  %2$s", order.date,order.getFormatTime()));
			//医生
			txtView = (TextView) itemView.findViewById(R.id.yuzhenReserveDoc);
			// The clinic name is a fixed literal rather than a field of the booking.
			txtView.setText(String.format("预约医生:%1$s %2$s %3$s", order.dname,order.sname,"示例诊所"));
			View border = itemView.findViewById(R.id.yuzhenBorder);
			// The divider is hidden under the last sub-row only, so a block of three bookings
			// shows two dividers.
			if(i == size -1){
				border.setVisibility(View.GONE);
			}else{
				border.setVisibility(View.VISIBLE);
			}
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					OrderVO order = orders.get(id);
					Intent intent = new Intent(mContext,YuZhenActivity.class);
					Bundle bun = new Bundle();
					bun.putString("oid", order.oid);
					intent.putExtras(bun);
					mContext.startActivity(intent);
				}
			});
		}
	}

}
