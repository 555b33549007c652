/*
 * Flattens three doctor lists (morning, afternoon, evening) into one list in which each section is
 * preceded by a title entry, and renders that list in a ListView. loadData builds doctorList,
 * initData creates the three title entries, and getView tells title rows from doctor rows by the
 * title entry's docid "0". Title rows use one cached inflated view per section. Doctor rows
 * inflate or recycle the doctor layout, fill it from the DoctorInfo, and load thumbnails through
 * the adapter's ImageLoader. getCount reports the constructor's count until loadData replaces it
 * with the size of the built list.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.utils.syncloadbmp.ImageLoader;
import com.vo.DoctorInfo;

import java.util.ArrayList;

public class DoctorListAdapter2 extends BaseAdapter {
	
	private ArrayList<DoctorInfo> doctorList;
	private Context mContext;
	/**
	 * Title placeholders built once by initData and reused on every later loadData call, so each
	 * rebuilt list holds the same three title objects.
	 */
	private DoctorInfo morningTitleInfo;
	private DoctorInfo noonTitleInfo;
	private DoctorInfo eveningTitleInfo;
	private ImageLoader mImageLoader;
	/**
	 * One inflated title view per section, created the first time that section's title is shown
	 * and then returned for it in place of convertView.
	 */
	private LinearLayout moringTitle;
	private LinearLayout noonTitle;
	private LinearLayout eveningTitle;
	
	private boolean mBusy = false;
	private int mCount;
	
	public DoctorListAdapter2(int count, Context context)
	{
		mContext = context;
		mImageLoader = new ImageLoader(context);
		mCount = count;
	}
	
	/**
	 * 按上午、下午、晚上分段载入医生，每段前插入一个标题项
	 * @param morningList
	 * @param noonList
	 * @param eveningList
	 */
	public void loadData(ArrayList<DoctorInfo> morningList, ArrayList<DoctorInfo> noonList, ArrayList<DoctorInfo> eveningList)
	{
		// Without a Context the title strings cannot be resolved, so doctorList and mCount keep
		// their previous values.
		if(mContext!=null){
			initData();
			// A fresh list is built on each call. Worked example: 2 morning, 0 afternoon and 3
			// evening doctors give [title, m, m, title, title, e, e, e], so mCount becomes 8 and
			// the title rows sit at positions 0, 3 and 4; an empty section still gets its title.
			doctorList = new ArrayList<DoctorInfo>();
				doctorList.add(morningTitleInfo);
				addData(morningList);
				
				doctorList.add(noonTitleInfo);
				addData(noonList);
				
				doctorList.add(eveningTitleInfo);
				addData(eveningList);
				
				mCount = doctorList.size();
		}
		
	}
	
	/**
	 * Titles take their text from R.string.morning, afternoon and evening and carry docid "0", the
	 * marker getView uses to recognise a title row.
	 */
	private void initData()
	{
		
		if(morningTitleInfo == null)
		{
			morningTitleInfo = new DoctorInfo();
			morningTitleInfo.title = mContext.getResources().getString(R.string.morning);
			morningTitleInfo.docid = "0";
		}
		if(noonTitleInfo == null)
		{
			noonTitleInfo = new DoctorInfo();
			noonTitleInfo.title = mContext.getResources().getString(R.string.afternoon);
			noonTitleInfo.docid = "0";
		}
		if(eveningTitleInfo == null)
		{
			eveningTitleInfo = new DoctorInfo();
			eveningTitleInfo.title = mContext.getResources().getString(R.string.evening);
			eveningTitleInfo.docid ="0";
		}
		
	}
	
	/**
	 * Appends the elements of list in order; a null list adds nothing, which leaves that section
	 * with only its title.
	 */
	private void addData(ArrayList<DoctorInfo> list)
	{
		
		int length = 0;
		if(list != null)
		{
			length = list.size();
			for(int i = 0; i < length; i++)
			{
				doctorList.add(list.get(i));
			}
		}
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
	@Override
	public int getCount() {
		return mCount;
	}

	/**
	 * Returns the position itself, not a DoctorInfo; getDoctorId gives the id for a row.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Requires loadData to have built doctorList and pos to be within its size, otherwise the
	 * lookup throws.
	 */
	public String getDoctorId(int pos)
	{
		return doctorList.get(pos).docid;
	}
	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// == compares references, so this matches the "0" literal assigned in initData; the title
		// text then picks which cached section view to return.
		if(getDoctorId(position) == "0")
		{
			String title = doctorList.get(position).title;
			TextView txt;
			if(title.equals(mContext.getResources().getString(R.string.morning)))
			{
				if(moringTitle == null)
				{
					moringTitle = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.listitem_doctorlist_title, null);
					txt = (TextView)moringTitle.findViewById(R.id.doctorlistItemTimeStep);
					txt.setText(title);
				}
				convertView = moringTitle;
			}
			else if(title.equals(mContext.getResources().getString(R.string.afternoon)))
			{
				if(noonTitle == null)
				{
					noonTitle = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.listitem_doctorlist_title, null);
					txt = (TextView)noonTitle.findViewById(R.id.doctorlistItemTimeStep);
					txt.setText(title);
				}
				noonTitle.getLayoutParams();
				
				convertView = noonTitle;
			}
			else if(title.equals(mContext.getResources().getString(R.string.evening)))
			{
				
				
				
				if(eveningTitle == null)
				{
					eveningTitle = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.listitem_doctorlist_title, null);
					txt = (TextView)eveningTitle.findViewById(R.id.doctorlistItemTimeStep);
					txt.setText(title);
				}
				
				convertView = eveningTitle;
			}
		}
		else
		{
			
			DoctorInfo info = doctorList.get(position);
			if(info != null)
			{
				
				// A recycled title view carries the title layout, so it is not reused here and a
				// doctor layout is inflated in its place.
				if(convertView==null||convertView == moringTitle ||convertView == noonTitle ||convertView == eveningTitle)
				{	
			    	convertView=LayoutInflater.from(mContext).inflate(R.layout.doctorlistitem, null);	
				}
				ImageView docImage = (ImageView) convertView.findViewById(R.id.doctor_img);
				
				if (!mBusy) {							//如果没有滚动就加载imageview			
					mImageLoader.DisplayImage(info.thumb, docImage, false);
				}
				else
				{
					mImageLoader.DisplayImage(info.thumb, docImage, false);
				}
				TextView txt = (TextView) convertView.findViewById(R.id.docListItemName);
				if(txt!=null)
				txt.setText(info.dname);
				
				txt = (TextView) convertView.findViewById(R.id.doc_title);
				if(txt!=null)
				txt.setText(info.jtitle);
				
					txt = (TextView) convertView.findViewById(R.id.doc_intro);
					if(txt!=null)
						txt.setText(info.intro);
					
				// Praise count is shown with the suffix 人评价, e.g. scount 12 gives "12人评价".
				txt = (TextView) convertView.findViewById(R.id.doctorListItemPraise);
				if(txt!=null)
		    		txt.setText(info.scount +"人评价");
				
				txt = (TextView) convertView.findViewById(R.id.doctorListItemScore);
		    	txt.setText(info.getScountAva()+"分");
				
		    	txt = (TextView) convertView.findViewById(R.id.docListItemDucty);
		    	
		    	// Duty badge is hidden for DUTY_DEFAULT; otherwise it shows getDutyDes with a gray
		    	// background for DUTY_WORKING and a red one for any other value.
		    	if(info.dutyValue.equals(DoctorInfo.DUTY_DEFAULT))
		    	{
		    		txt.setVisibility(View.GONE);
		    	}
		    	else
		    	{
		    		txt.setVisibility(View.VISIBLE);
		    		txt.setText(info.getDutyDes());
		    		if(info.dutyValue.equals(DoctorInfo.DUTY_WORKING))
		    		{
		    			txt.setBackgroundResource(R.drawable.textbg_rounded_gray);
		    		}
		    		else
		    		{
		    			txt.setBackgroundResource(R.drawable.textbg_rounded_red);
		    		}
		    			
		    	}
			}
			
		}
		
		return convertView;
	}
	
	
	/**
	 * Stores the scroll-busy flag that getView reads.
	 */
	public void setFlagBusy(boolean bb)
	{
		mBusy = bb;
	}

}
