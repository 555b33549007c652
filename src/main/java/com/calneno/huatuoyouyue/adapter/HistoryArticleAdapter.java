/*
 * Shows past articles as rows with title, summary, elapsed time and a thumbnail loaded through
 * ImageLoader. datalist is assigned directly by the caller and read by position in getView.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.utils.syncloadbmp.ImageLoader;
import com.calneno.huatuoyouyue.vo.HistoryArticleVO;

import java.util.ArrayList;

public class HistoryArticleAdapter extends BaseAdapter{

	
	
	private ImageLoader imageLoader;
	private Context mContext;
	public ArrayList<HistoryArticleVO> datalist;
	public HistoryArticleAdapter(Context mContext){
		this.mContext = mContext;
		imageLoader = new ImageLoader(this.mContext);
	}

	public int getCount() {
		// There is no null check here, so datalist must be set before the adapter is attached to a
		// list.
		return datalist.size();
	}

	public HistoryArticleVO getItem(int position) {
		return datalist.get(position);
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
		TextView textView;
		ImageView img;
		if(v == null){
			v = LayoutInflater.from(mContext).inflate(R.layout.listitem_historyarticle, null);
		}
		HistoryArticleVO pVO = getItem(position);
		textView = (TextView) v.findViewById(R.id.listItemHistoryArticleTile);
		textView.setText(pVO.title);
		textView = (TextView) v.findViewById(R.id.listItemHistoryArticleContent);
		textView.setText(pVO.content);
		textView = (TextView) v.findViewById(R.id.listItemHistoryArticleTime);
		textView.setText(CommonUtil.getTimePastDescribe2(pVO.time));
		img = (ImageView) v.findViewById(R.id.historyArticleItemImg);
		// Called on every bind, so a recycled row is always given the current row's thumbnail.
		imageLoader.DisplayImage(pVO.thumb, img, false);
		return v;
	}
}
