/*
 * Builds a 4-column appointment grid: a header row of 4 cells, then one row per working date, with
 * a date column followed by three time slots. Three lists describe the same positions. list holds
 * each cell's text, data holds a hospital entity per cell, and wList holds one WorkTimeVO per date
 * row. getView joins them, so they must stay aligned position by position. createData also gives
 * every distinct doctor id a number, which getView turns into a colour for the hospital name.
 * getWorkData and getTimeByIndex turn a cell position back into its row and slot.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.model.HospitalOderEntity;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.vo.WorkTimeVO;

import java.util.ArrayList;

public class ScheduleAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Entries can be a blank placeholder, null for a date with no schedule, or a slot's
	 * HospitalOderEntity tagged with its doctor number.
	 */
	private final ArrayList<HospitalOderEntity> data;
	/**
	 * Holds the text state of each cell, and its size is the cell count reported to the grid.
	 */
	private ArrayList<String> list;
	/**
	 * Holds one entry per date row; the cell at position p belongs to entry (p-4)/4.
	 */
	private ArrayList<WorkTimeVO> wList;

	/**
	 * createData walks DataCenter.workingTime, while the other two lists come from DataCenter's
	 * builders, so all three must follow the same date order for getView's positions to line up.
	 */
	public ScheduleAdapter(ArrayList<WorkTimeVO> wkList, Context context) {
		wList = DataCenter.getInstance().createScheduleWork(wkList);
		list = DataCenter.getInstance().createScheduleData(wkList);
		data = createData(wkList);
		mContext = context;
	}
	
	/**
	 * Produces 4 header placeholders plus 4 cells for each date in DataCenter.workingTime. It then
	 * numbers the distinct doctor ids it finds, in order of first appearance.
	 */
	private ArrayList<HospitalOderEntity> createData(
			ArrayList<WorkTimeVO> workTimeList) {
		// 设置四个无效数据占位
		ArrayList<HospitalOderEntity> data = new ArrayList<HospitalOderEntity>();
		ArrayList<HospitalOderEntity> AcData = new ArrayList<HospitalOderEntity>();
		// Filling positions 0 to 3 makes date row r start at position 4+4r.
		for (int i = 0; i < 4; i++) {
			HospitalOderEntity invalidData = new HospitalOderEntity();
			invalidData.setDid("");
			invalidData.setHosName("");
			data.add(invalidData);
		}
		int dateListLength = DataCenter.getInstance().workingTime.size();

		Log.d("日期==========>", "" + dateListLength);

		// Rows follow DataCenter.workingTime, not workTimeList; a date that has no matching entry
		// gets four nulls.
		for (int i = 0; i < dateListLength; i++) {
			WorkTimeVO workTimeData;
			String weeks = CommonUtil
					.getWeekByStr2(DataCenter.getInstance().workingTime.get(i));
			String dateTime = DataCenter.getInstance().workingTime.get(i);
			
			Log.d("日期--------->", "" + weeks + "====" + dateTime);
			workTimeData = checkIsSameData(dateTime, workTimeList);

			if (workTimeData != null) {
				
				Log.d("医生排版===", dateTime 
				+ "===" + "tickets"+ workTimeData.timeList[0] + "=="
						+ workTimeData.timeList[1] + "==="
						+ workTimeData.timeList[2] +"===" + "hospitals" + workTimeData.hospitalOderEntities[0]
								+ "==" + workTimeData.hospitalOderEntities[1]
								+ "===" + workTimeData.hospitalOderEntities[2]);
				// One blank object fills the date column and also every empty slot of this row, so
				// those cells share one instance.
				HospitalOderEntity invlidData = new HospitalOderEntity();
				invlidData.setDid("");
				invlidData.setHosName("");
				data.add(invlidData);

				if (workTimeData.hospitalOderEntities[0] != null) {
					data.add(workTimeData.hospitalOderEntities[0]);
				}else{
					data.add(invlidData);
				}
				
				if (workTimeData.hospitalOderEntities[1] != null) {
					data.add(workTimeData.hospitalOderEntities[1]);
				}else{
					data.add(invlidData);
				}
				
				if (workTimeData.hospitalOderEntities[2] != null) {
					data.add(workTimeData.hospitalOderEntities[2]);
				}else{
					data.add(invlidData);
				}
				
			} else {
				Log.d("医生排版===", "无数据");
				data.add(null);
				data.add(null);
				data.add(null);
				data.add(null);
			}
		}
		
		Log.d("有数据的排版列表", "" + data.size());
		
		// Each entity with a non-empty did gets a tag. The first new did gets 1, the next new one
		// 2, and so on, and a repeated did copies the earlier tag. For example, dids A, B, A give
		// tags 1, 2, 1. AcData keeps one entity per distinct did, and nulls and blank placeholders
		// keep their default tag.
		int tag = 0;
		for(int i = 0; i < data.size();i++){
			if(AcData.size() == 0){
				if(data.get(i) != null ){
					if(!TextUtils.isEmpty(data.get(i).getDid())){
						HospitalOderEntity entity = data.get(i);
						tag ++;
						entity.setTag(tag);
						Log.d("有数据的排版列表颜色", "" + data.get(i).getTag());
						AcData.add(data.get(i));
					}
				}
			}else{
				if(data.get(i) != null ){
					if(!TextUtils.isEmpty(data.get(i).getDid())){
						boolean isFlag = false;
						// AcData never holds two entities with the same did, so at most one match
						// copies its tag.
						for(int j = 0; j < AcData.size();j++){
							if(data.get(i).getDid().equals(AcData.get(j).getDid())){
								data.get(i).setTag(AcData.get(j).getTag());
								isFlag = true;
							}
						}
						if(!isFlag){
							HospitalOderEntity entity = data.get(i);
							tag ++;
							entity.setTag(tag);
							Log.d("有数据的排版列表颜色---------", "" + data.get(i).getTag());
							AcData.add(data.get(i));
						}
					}
				}
			}
		}
		
		Log.d("有数据的排版列表去重后", "" + AcData.size());
		return data;
	}
	
	/**
	 * Returns the first entry whose date equals dateTime, or null when the list is null or has no
	 * such date.
	 */
	private WorkTimeVO checkIsSameData(String dateTime,
			ArrayList<WorkTimeVO> list) {
		if (list != null) {
			int count = list.size();
			for (int i = 0; i < count; i++) {
				WorkTimeVO wData = list.get(i);
				if (wData.date.equals(dateTime)) {
					return wData;
				}
			}
		}
		return null;
	}
	
	public int getCount() {
		return list.size();
	}

	public String getItem(int position) {
		return list.get(position);
	}

	/**
	 * For example, position 9 gives (9-4)/4=1, the second date row. Header positions 0 to 3 also
	 * map to row 0 through integer division.
	 */
	public WorkTimeVO getWorkData(int position) {
		return wList.get((position - 4) / 4);
	}

	/**
	 * Gives the slot index 0 to 2 for columns 1 to 3; for example, position 9 gives 9%4-1=0. The
	 * date column gives -1.
	 */
	public int getTimeByIndex(int position) {
		return position % 4 - 1;
	}
	
	/**
	 * Returns the cell's entity, which may be null or a blank placeholder.
	 */
	public HospitalOderEntity getDid(int position) {
		return data.get(position);
		}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Chooses the look of a cell from its position and its text in list. Positions 0 to 4 and the
	 * date column show the text plainly. Slot cells show blank, a ticket value, a stopped marker
	 * or a remaining count, with the bracketed hospital name coloured by its doctor tag.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = null;
		if (convertView == null) {

			inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.gridview_schedule_item,
					null);
		}

		TextView bookState = (TextView) convertView
				.findViewById(R.id.griditem_schedule_txt);
		String itemState = list.get(position);

		HospitalOderEntity entity = data.get(position);

		// Position 4 is the first date cell, so it falls through to the plain branch just like the
		// header row.
		if (position > 4) {
			if (position % 4 > 0) {
				// Empty text means no slot, and this is the only slot branch that does not read
				// entity, so null entities are reached only here.
				if (itemState.length() == 0) {
					bookState.setText("");
					bookState.setTextColor(0xFF999999);
					bookState.setBackgroundColor(0xFFEEEEEE);
				} else if (itemState.equals("0")) {
					// The second line comes from the row's WorkTimeVO ticket0 rather than from
					// list.
					bookState.setText("<" + entity.getHosName() + ">"
							+ "\n"
							+ wList.get((position - 4) / 4).ticket0);

					// Only the first hosName.length()+2 characters, "<" + name + ">", get the tag
					// colour. A name of 2 characters colours characters 0 to 4. Tags 1 to 6 each
					// have a fixed colour, and any other tag gets white.
					SpannableStringBuilder style = new SpannableStringBuilder(bookState.getText().toString());
					ForegroundColorSpan colorSpan01 = new ForegroundColorSpan(Color.RED);
					ForegroundColorSpan colorSpan02 = new ForegroundColorSpan(Color.YELLOW);
					ForegroundColorSpan colorSpan03 = new ForegroundColorSpan(0xffd5247b);
					ForegroundColorSpan colorSpan04 = new ForegroundColorSpan(Color.BLUE);
					ForegroundColorSpan colorSpan05 = new ForegroundColorSpan(0xff006600);
					ForegroundColorSpan colorSpan06 = new ForegroundColorSpan(0xff330000);
					ForegroundColorSpan colorSpan07 = new ForegroundColorSpan(Color.WHITE);
					if(entity.getTag() == 1){
						style.setSpan(colorSpan01,0,entity.getHosName().length()+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else if(entity.getTag() == 2){
						style.setSpan(colorSpan02,0,entity.getHosName().length()+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else if(entity.getTag() == 3){
						style.setSpan(colorSpan03,0,entity.getHosName().length()+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else if(entity.getTag() == 4){
						style.setSpan(colorSpan04,0,entity.getHosName().length()+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else if(entity.getTag() == 5){
						style.setSpan(colorSpan05,0,entity.getHosName().length()+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else if(entity.getTag() == 6){
						style.setSpan(colorSpan06,0,entity.getHosName().length()+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else{
						style.setSpan(colorSpan07,0,entity.getHosName().length()+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					// The text after the bracketed name, starting with the newline, is always
					// white.
					style.setSpan(colorSpan07,entity.getHosName().length()+2,bookState.getText().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					bookState.setText(style);
					
					bookState.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
				}
				else if (itemState.equals("-1")) {
					bookState.setText("<" + entity.getHosName() + ">"
							+ "\n"
							+ "停诊" );
					
					SpannableStringBuilder style = new SpannableStringBuilder(bookState.getText().toString());
					ForegroundColorSpan colorSpan01 = new ForegroundColorSpan(Color.RED);
					ForegroundColorSpan colorSpan02 = new ForegroundColorSpan(Color.YELLOW);
					ForegroundColorSpan colorSpan03 = new ForegroundColorSpan(0xffd5247b);
					ForegroundColorSpan colorSpan04 = new ForegroundColorSpan(Color.BLUE);
					ForegroundColorSpan colorSpan05 = new ForegroundColorSpan(0xff006600);
					ForegroundColorSpan colorSpan06 = new ForegroundColorSpan(0xff330000);
					ForegroundColorSpan colorSpan07 = new ForegroundColorSpan(Color.WHITE);
					if(entity.getTag() == 1){
						style.setSpan(colorSpan01,0,entity.getHosName().length()+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else if(entity.getTag() == 2){
						style.setSpan(colorSpan02,0,entity.getHosName().length()+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else if(entity.getTag() == 3){
						style.setSpan(colorSpan03,0,entity.getHosName().length()+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else if(entity.getTag() == 4){
						style.setSpan(colorSpan04,0,entity.getHosName().length()+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else if(entity.getTag() == 5){
						style.setSpan(colorSpan05,0,entity.getHosName().length()+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else if(entity.getTag() == 6){
						style.setSpan(colorSpan06,0,entity.getHosName().length()+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else{
						style.setSpan(colorSpan07,0,entity.getHosName().length()+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					style.setSpan(colorSpan07,entity.getHosName().length()+2,bookState.getText().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					bookState.setText(style);
					
					// Of these two calls the later one takes effect, so a stopped slot ends up
					// with a grey background.
					bookState.setBackgroundColor(mContext.getResources().getColor(R.color.white));
					bookState.setBackgroundColor(0xFFEEEEEE);
				} 
				else {
					Log.d("颜色标签", ""+entity.getTag());
					// Any other text is treated as a remaining count and shown under the hospital
					// name on a blue-green background.
					bookState.setText("<" + entity.getHosName() + ">"
							+ "\n"
							+ "剩余号数" + "\n" + itemState + "个");
					
					SpannableStringBuilder style = new SpannableStringBuilder(bookState.getText().toString());
					ForegroundColorSpan colorSpan01 = new ForegroundColorSpan(Color.RED);
					ForegroundColorSpan colorSpan02 = new ForegroundColorSpan(Color.YELLOW);
					ForegroundColorSpan colorSpan03 = new ForegroundColorSpan(0xffd5247b);
					ForegroundColorSpan colorSpan04 = new ForegroundColorSpan(Color.BLUE);
					ForegroundColorSpan colorSpan05 = new ForegroundColorSpan(0xff006600);
					ForegroundColorSpan colorSpan06 = new ForegroundColorSpan(0xff330000);
					ForegroundColorSpan colorSpan07 = new ForegroundColorSpan(Color.WHITE);
					if(entity.getTag() == 1){
						style.setSpan(colorSpan01,0,entity.getHosName().length()+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else if(entity.getTag() == 2){
						style.setSpan(colorSpan02,0,entity.getHosName().length()+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else if(entity.getTag() == 3){
						style.setSpan(colorSpan03,0,entity.getHosName().length()+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else if(entity.getTag() == 4){
						style.setSpan(colorSpan04,0,entity.getHosName().length()+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else if(entity.getTag() == 5){
						style.setSpan(colorSpan05,0,entity.getHosName().length()+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else if(entity.getTag() == 6){
						style.setSpan(colorSpan06,0,entity.getHosName().length()+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else{
						style.setSpan(colorSpan07,0,entity.getHosName().length()+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					style.setSpan(colorSpan07,entity.getHosName().length()+2,bookState.getText().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					bookState.setText(style);
					
					bookState.setBackgroundColor(mContext.getResources().getColor(R.color.bluegreen));
				}
			} else {

				// The date column gets the same plain look as the header cells, showing list's
				// text unchanged.
				bookState.setBackgroundColor(mContext.getResources().getColor(R.color.white));
				bookState.setTextColor(mContext.getResources().getColor(R.color.normaltxtcolor));
				
				bookState.setBackgroundColor(mContext.getResources().getColor(R.color.white));

				bookState.setText(itemState);

			}
		} else {
			// Text colour is reset here because slot cells may have left a recycled view with grey
			// text.
			bookState.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			bookState.setTextColor(mContext.getResources().getColor(R.color.normaltxtcolor));
			bookState.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			bookState.setText(itemState);

		}
		return convertView;
	}
}
