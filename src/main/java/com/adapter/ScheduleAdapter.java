/*
 * Backs a schedule grid from two lists built by DataCenter out of the same input: a flat list of
 * display strings and a list of work-time records. getView draws positions 0 to 4 and every
 * multiple of four as plain text, and every other position as a slot cell. getWorkData and
 * getTimeByIndex turn a slot position into its record and its slot number, treating each group of
 * four positions after the first four as one record.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.model.DataCenter;
import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;
import com.vo.WorkTimeVO;

import java.util.ArrayList;

public class ScheduleAdapter extends BaseAdapter {
	private ArrayList<String> list;
	private ArrayList<WorkTimeVO> wList;
	private Context mContext;

	public ScheduleAdapter(ArrayList<WorkTimeVO> slist, Context context) {
		wList = DataCenter.getInstance().createScheduleWork(slist);
		list = DataCenter.getInstance().createScheduleData(slist);
		mContext = context;
	}

	private ArrayList<String> createData(ArrayList<WorkTimeVO> slist) {
		ArrayList<String> result = new ArrayList<String>();
		result.add("日");
		result.add("周");
		result.add("早上");
		result.add("下午");
		result.add("晚上");
		int length = slist.size() * 5;
		for (int i = 0; i < length; i++) {
			WorkTimeVO vo = slist.get(i / 5);
			String week = CommonUtil.getWeekByStr2(vo.date);
			if (i % 5 == 0) {
				result.add(vo.date.substring(6, 8));
			} else if (i % 5 == 1) {
				result.add(week);
			} else if (i % 5 == 2) {
				result.add(vo.timeList[0]);
			} else if (i % 5 == 3) {
				result.add(vo.timeList[1]);
			} else if (i % 5 == 4) {
				result.add(vo.timeList[2]);
			}
		}
		return result;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	/**
	 * Each record covers one group of four cells after the first four: e.g. index 9 gives (9 - 4)
	 * / 4 = 1, the second record.
	 */
	public WorkTimeVO getWorkData(int index) {
		return wList.get((index - 4) / 4);
	}

	/**
	 * Gives the slot within a group, 0 to 2 for slot cells: index 9 gives 9 % 4 - 1 = 0 and index
	 * 11 gives 2, while a multiple of four gives -1.
	 */
	public int getTimeByIndex(int index) {
		return index % 4 - 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gridview_schedule_item, null);
		}
		TextView txt = (TextView) convertView
				.findViewById(R.id.griditem_schedule_txt);
		String value = list.get(position);
		// Slot cells are positions past 4 that are not multiples of four, and their text chooses
		// the style. An empty value is greyed out, "0" shows the no-slots-left text, "-1" shows
		// the stopped mark, and anything else is shown as a remaining count.
		if (position > 4 && (position % 4) > 0) {
			if (value.length() == 0) {
				txt.setText("");
				txt.setTextColor(0xFF999999);
				txt.setBackgroundColor(0xFFEEEEEE);
			} else if (value.equals("0")) {
				txt.setText("无剩余号\n可现场挂号");
				txt.setTextColor(mContext.getResources().getColor(R.color.white));
				txt.setBackgroundColor(mContext.getResources().getColor(
						R.color.orange));
			} else if (value.equals("-1")) {
				txt.setText("停");
				txt.setTextColor(mContext.getResources().getColor(R.color.white));
				txt.setBackgroundColor(mContext.getResources().getColor(
						R.color.orange));
			} else {
				txt.setText("剩余号数\n" + value + "个");
				txt.setTextColor(mContext.getResources().getColor(R.color.white));
				txt.setBackgroundColor(mContext.getResources().getColor(
						R.color.bluegreen));
			}
		} else {
			txt.setBackgroundColor(mContext.getResources()
					.getColor(R.color.white));
			txt.setTextColor(mContext.getResources().getColor(
					R.color.normaltxtcolor));
			txt.setBackgroundColor(mContext.getResources().getColor(
					R.color.white));
			txt.setText(value);
		}
		return convertView;
	}

}
