/*
 * Builds one flat list of doctors split into morning, afternoon and evening sections, each headed
 * by a title row, and renders it in a ListView. loadData creates the three title entries once
 * through initData, then appends each period's doctors after its title with addData and resets the
 * count to the combined size. getView tells title rows from doctor rows by the docid marker that
 * initData sets. It serves each title from one cached view and fills recycled doctor rows from the
 * DoctorInfo fields, loading photos through the ImageLoader that getImageLoader exposes.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.utils.syncloadbmp.ImageLoader;
import com.calneno.huatuoyouyue.vo.DoctorInfo;

import java.util.ArrayList;

public class DoctorListAdapter2 extends BaseAdapter {
	private ImageLoader mImageLoader;
	private DoctorInfo morningTitleInfo;
	private DoctorInfo noonTitleInfo;
	private DoctorInfo eveningTitleInfo;
	private ArrayList<DoctorInfo> doctorList;
	/**
	 * Row count reported to the list; it holds the constructor value until loadData replaces it
	 * with the size of doctorList.
	 */
	private int mCount;
	private Context mContext;
	private boolean mBusy = false;
	/**
	 * Each section's title view is inflated once and then reused on every call, so its text is set
	 * only on first inflation.
	 */
	private LinearLayout moringTitle;
	private LinearLayout noonTitle;
	private LinearLayout eveningTitle;

	public DoctorListAdapter2(int count, Context con) {
		this.mContext = con;
		mImageLoader = new ImageLoader(con);
		mCount = count;
	}

	public void setFlagBusy(boolean busy) {
		mBusy = busy;
	}

	public void loadData(ArrayList<DoctorInfo> doctorListMornings,
			ArrayList<DoctorInfo> doctorListNoons,
			ArrayList<DoctorInfo> doctorListEvenings) {
		// Without a context the title strings can't be loaded, so the previous rows and count are
		// kept.
		if (mContext == null) {
			return;
		}
		initData();
		doctorList = new ArrayList<DoctorInfo>();
		// The order is fixed: each title precedes its period's doctors. For example, 2 morning, 0
		// afternoon and 3 evening doctors give 8 rows: title, 2 doctors, title, title, 3 doctors.
		doctorList.add(morningTitleInfo);
		addData(doctorListMornings);
		doctorList.add(noonTitleInfo);
		addData(doctorListNoons);
		doctorList.add(eveningTitleInfo);
		addData(doctorListEvenings);
		mCount = doctorList.size();
	}

	/**
	 * Each title entry is created only if missing, so repeated loadData calls reuse the same three
	 * objects; docid "0" is what marks them as title rows for getView.
	 */
	private void initData() {
		if (morningTitleInfo == null) {
			morningTitleInfo = new DoctorInfo();
			morningTitleInfo.title = mContext.getResources().getString(
					R.string.morning);
			morningTitleInfo.docid = "0";
		}

		if (noonTitleInfo == null) {
			noonTitleInfo = new DoctorInfo();
			noonTitleInfo.title = mContext.getResources().getString(
					R.string.afternoon);
			noonTitleInfo.docid = "0";
		}

		if (eveningTitleInfo == null) {
			eveningTitleInfo = new DoctorInfo();
			eveningTitleInfo.title = mContext.getResources().getString(
					R.string.evening);
			eveningTitleInfo.docid = "0";
		}
	}

	private void addData(ArrayList<DoctorInfo> doctorListNoons) {
		// A null period list adds nothing, leaving its title row with no doctors under it.
		if (doctorListNoons == null) {
			return;
		}
		int nLen = doctorListNoons.size();
		for (int i = 0; i < nLen; i++) {
			doctorList.add(doctorListNoons.get(i));
		}
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a DoctorInfo; callers reach the row data through
		// getDoctorId instead.
		return position;
	}

	public String getDoctorId(int index) {
		DoctorInfo d = doctorList.get(index);
		return d.docid;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Title rows are picked out by the docid marker; the title text then chooses which of the
		// three cached views to return, and convertView is ignored.
		if ((getDoctorId(position) == "0")) {
			String titleStr = doctorList.get(position).title;
			if (titleStr.equals(mContext.getResources().getString(R.string.morning))) {
				if (moringTitle==null) {
					LayoutInflater inflater=LayoutInflater.from(mContext);
					moringTitle=(LinearLayout) inflater.inflate(R.layout.listitem_doctorlist_title, null);
					TextView doctorlistItemTimeStep=(TextView)moringTitle.findViewById(R.id.doctorlistItemTimeStep);
					doctorlistItemTimeStep.setText(titleStr);
				}
				convertView=moringTitle;
			}
			else if (titleStr.equals(mContext.getResources().getString(R.string.afternoon))) {
				if (noonTitle==null) {
					LayoutInflater inflater=LayoutInflater.from(mContext);
					noonTitle=(LinearLayout) inflater.inflate(R.layout.listitem_doctorlist_title, null);
					TextView doctorlistItemTimeStep=(TextView)noonTitle.findViewById(R.id.doctorlistItemTimeStep);
					doctorlistItemTimeStep.setText(titleStr);
				}
				ViewGroup.LayoutParams l=noonTitle.getLayoutParams();
				convertView=noonTitle;
			}
			else if (titleStr.equals(mContext.getResources().getString(R.string.evening))) {
				if (eveningTitle==null) {
					LayoutInflater inflater=LayoutInflater.from(mContext);
					eveningTitle=(LinearLayout) inflater.inflate(R.layout.listitem_doctorlist_title, null);
					TextView doctorlistItemTimeStep=(TextView)eveningTitle.findViewById(R.id.doctorlistItemTimeStep);
					doctorlistItemTimeStep.setText(titleStr);
				}
				convertView=eveningTitle;
			}	
		} else {
			DoctorInfo d = doctorList.get(position);

			if (d != null) {
				// A recycled view may be one of the cached title views, which lack the doctor
				// fields and must stay intact, so a fresh row layout is inflated instead.
				if (convertView==null||convertView==moringTitle||convertView==noonTitle||convertView==eveningTitle) {
					LayoutInflater inflater = LayoutInflater.from(mContext);
					convertView = inflater.inflate(R.layout.doctorlistitem, null);
				}

				ImageView doctor_img = (ImageView) convertView
						.findViewById(R.id.doctor_img);
				if (!mBusy) {
					mImageLoader.DisplayImage(d.thumb, doctor_img, false);
				} else {
					mImageLoader.DisplayImage(d.thumb, doctor_img, false);
				}

				TextView docListItemName = (TextView) convertView
						.findViewById(R.id.docListItemName);
				if (docListItemName != null) {
					docListItemName.setText(d.dname);
				}

				TextView doctor_title = (TextView) convertView
						.findViewById(R.id.doc_title);
				if (doctor_title != null) {
					doctor_title.setText(d.jtitle);
				}

				TextView doctor_intro = (TextView) convertView
						.findViewById(R.id.doc_intro);
				if (doctor_intro != null) {
					doctor_intro.setText(d.intro);
				}

				TextView praiseItem = (TextView) convertView
						.findViewById(R.id.doctorListItemPraise);
				if (praiseItem != null) {
					
					// Shows the rating count followed by a fixed suffix.
					praiseItem.setText(String.valueOf(d.scount)+"人评价");
				}

				TextView scoreItem = (TextView) convertView
						.findViewById(R.id.doctorListItemScore);
				
				scoreItem.setText(d.getScountAva()+"分");
				

				TextView dutyItem = (TextView) convertView
						.findViewById(R.id.docListItemDucty);
				// DUTY_DEFAULT hides the duty badge; DUTY_WORKING shows it on a gray background
				// and any other value on red. Visibility is set in both branches because recycled
				// rows keep the previous doctor's state.
				if (d.dutyValue.equals(DoctorInfo.DUTY_DEFAULT)) {
					dutyItem.setVisibility(View.GONE);
				} else {
					dutyItem.setVisibility(View.VISIBLE);
					dutyItem.setText(d.getDutyDes());
					if (d.dutyValue.equals(DoctorInfo.DUTY_WORKING)) {
						dutyItem.setBackgroundResource(R.drawable.textbg_rounded_gray);
					} else {
						dutyItem.setBackgroundResource(R.drawable.textbg_rounded_red);
					}
				}
			}
		}

		return convertView;
	}
}
