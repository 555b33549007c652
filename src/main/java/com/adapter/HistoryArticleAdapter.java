/*
 * Shows article history entries in listitem_historyarticle rows with title, content, elapsed-time
 * text and a thumbnail from ImageLoader. The public datalist must be assigned before the adapter
 * is attached, since counting and binding read it without a null check.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;
import com.utils.syncloadbmp.ImageLoader;
import com.vo.HistoryArticleVO;

import java.util.ArrayList;

public class HistoryArticleAdapter extends BaseAdapter {
	private Context mContext;
	public ArrayList<HistoryArticleVO> datalist;
	private ImageLoader imageLoader;

	public HistoryArticleAdapter(Context context) {
		mContext = context;
		imageLoader = new ImageLoader(mContext);
	}
	
	public int getCount() {
		return datalist.size();
	}
	
	public HistoryArticleVO getItem(int position){
		return datalist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_historyarticle, null);
		}
		HistoryArticleVO avo = getItem(position);
		TextView txt = (TextView) convertView.findViewById(R.id.listItemHistoryArticleTile);
		txt.setText(avo.title);
		txt = (TextView) convertView.findViewById(R.id.listItemHistoryArticleContent);
		txt.setText(avo.content);
		txt = (TextView) convertView.findViewById(R.id.listItemHistoryArticleTime);
		txt.setText(CommonUtil.getTimePastDescribe2(avo.time));
		ImageView img = (ImageView) convertView.findViewById(R.id.historyArticleItemImg);
		// Called on every bind, including for recycled views, so each row requests the thumbnail
		// of the article it now shows.
		imageLoader.DisplayImage(avo.thumb, img,false);
		return convertView;
	}
}
