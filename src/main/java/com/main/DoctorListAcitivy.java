/*
 * Shows doctors returned by a doctor search. With a keyword it shows a plain result list; with an
 * empty keyword it shows a duty roster split into three groups per date. onCreate reads the key,
 * sid and onlyToday extras, picks the title and calls getDoctorList. The async handler in
 * getDoctorList parses the reply into DoctorInfo objects, registers them with DataCenter and
 * passes them to showDoctor, which builds the adapter. The shared fields dateIndex and timeList
 * drive the prev/next buttons and the WorklistAdapter date popup, and currentDate carries the last
 * requested date into the detail screen opened by a tap.
 */
package com.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adapter.DoctorListAdapter;
import com.adapter.DoctorListAdapter2;
import com.model.DataCenter;
import com.net.BaseAsyncResponseHandler;
import com.net.ServerProxy;
import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;
import com.vo.DoctorInfo;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorListAcitivy extends AppBaseActivity {

	private DoctorListAdapter adapter = null;
	private DoctorListAdapter2 adapter2;
	private String key;
	private String sid;

	private ListView doctorlist;
	private ListView doctorlist_worklist;

	/**
	 * Dates taken from DataCenter.workingTime; each entry is sent as startDate to the search and
	 * formatted for the header label and the popup rows.
	 */
	private Vector<String> timeList;
	/**
	 * Index into timeList of the date on screen; the prev/next buttons wrap it around and
	 * WorklistAdapter highlights the row at this index.
	 */
	private int dateIndex;

	private LinearLayout prevDate;
	private LinearLayout nextDate;
	private TextView doctorlistDateTxt;
	private TextView nothingTxt;

	private RelativeLayout deptimeSelect;
	private RelativeLayout doctorlist_worklistContainer;

	private TextView introTxt;

	private Boolean onlyToday = false;
	// 上面的next prev切换日期的时候，用于跳转到详情
	private String currentDate = "";

	/**
	 * True when the key extra is empty; results are then grouped by duty slot through
	 * DoctorListAdapter2 instead of being listed plainly.
	 */
	private Boolean isShowDuty = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		DataCenter.getInstance().ShowHospital = false;
		// Without extras the activity finishes; when extras exist, key must be non-null because
		// its length is read directly.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			key = b.getString("key");
			sid = b.getString("sid");
			onlyToday = b.getBoolean("onlyToday");
			// A non-empty keyword means a plain search and an empty one switches to roster mode;
			// DataCenter.showDoctorDuty is always set to the opposite of isShowDuty.
			if (key.length() > 0) {
				isShowDuty = false;
				DataCenter.getInstance().showDoctorDuty = true;
			} else {
				isShowDuty = true;
				DataCenter.getInstance().showDoctorDuty = false;
			}
			timeList = DataCenter.getInstance().workingTime;
		} else {
			finish();
		}

		// The department name becomes the title; an empty name sends the user back to the main
		// screen and skips all view setup.
		if (DataCenter.getInstance().showDepartment) {// 由科室进入到此页
			String depName = DataCenter.getInstance().getDepartmentName();
			if (depName.length() <= 0) {
				this.backToMainActivity();
				return;
			}
			initView(
					7,
					R.layout.activity_doctorlist,
					R.layout.titlebar_child,
					depName);

		} else {
			// Roster mode uses a fixed title chosen by onlyToday, while a keyword search uses the
			// keyword itself as the title.
			if (isShowDuty) {
				if (onlyToday) {// 只显示今天的排班情况
					initView(
							7,
							R.layout.activity_doctorlist,
							R.layout.titlebar_child,
							"今日医生");
				} else {// 显示整个排班表
					initView(
							7,
							R.layout.activity_doctorlist,
							R.layout.titlebar_child,
							"医生排班情况");
				}
			} else {
				initView(
						7,
						R.layout.activity_doctorlist,
						R.layout.titlebar_child,
						key);
			}
		}

		deptimeSelect = (RelativeLayout) findViewById(R.id.doctorListTimeSelCon);
		// doctorlistDateTxt must be found before the first getDoctorList call, which writes the
		// date label into it whenever a date is given.
		doctorlistDateTxt = (TextView) findViewById(R.id.doctorlistDateTxt);
		// The first request is sent before doctorlist and nothingTxt are looked up further down,
		// which is why getDoctorList null-checks both.
		dateIndex = 0;
		// 只显示排班情况
		if (isShowDuty && timeList != null && timeList.size() > 0) {
			// Roster mode fetches the first date in timeList; keyword mode below searches with an
			// empty date and keeps the date selector hidden.
			getDoctorList(sid, key, timeList.get(dateIndex));

			if (onlyToday) {// 仅显示本天的查询结果
				deptimeSelect.setVisibility(View.GONE);

			} else {// 查询所有排班结果
				deptimeSelect.setVisibility(View.VISIBLE);
			}
		} else {
			getDoctorList(sid, key, "");
			deptimeSelect.setVisibility(View.GONE);
		}

		doctorlist_worklistContainer = (RelativeLayout) findViewById(R.id.doctorlist_worklistContainer);
		doctorlist_worklist = (ListView) findViewById(R.id.doctorlist_worklist);
		doctorlist_worklist
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						WorklistAdapter adapter = (WorklistAdapter) parent
								.getAdapter();
						if (adapter == null || timeList == null)
							return;

						// A date picked in the popup becomes current and is searched with an empty
						// keyword; the popup closes even when the position is out of range.
						if (position >= 0 && timeList.size() > position) {
							dateIndex = position;
							getDoctorList(sid, "", timeList.get(position));
						}

						doctorlist_worklistContainer.setVisibility(View.GONE);
					}
				});

		deptimeSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doctorlist_worklistContainer.setVisibility(View.VISIBLE);
				// A fresh WorklistAdapter is set each time the popup opens, so the highlighted row
				// matches the current dateIndex.
				WorklistAdapter adapter = new WorklistAdapter(mContext);
				doctorlist_worklist.setAdapter(adapter);
			}
		});

		doctorlist_worklistContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the container outside the list closes the popup.
				doctorlist_worklistContainer.setVisibility(View.GONE);
			}
		});

		nothingTxt = (TextView) findViewById(R.id.nothingTxt);
		prevDate = (LinearLayout) findViewById(R.id.docListPrevDate);
		prevDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sid == null)
					return;
				Vector<String> weeklist = DoctorListAcitivy.this.timeList;
				if (weeklist == null)
					return;

				// Stepping back from the first date wraps to the last: with 7 dates, dateIndex 0
				// becomes 7 and then 6. With no dates the index ends at -1 and the bounds check
				// stops the request.
				if (dateIndex <= 0) {
					dateIndex = weeklist.size();
				}

				dateIndex--;
				if (dateIndex >= 0 && weeklist.size() > dateIndex) {
					// Date steps search with an empty keyword, the same as a pick from the popup.
					getDoctorList(sid, "", weeklist.get(dateIndex));
				}
			}
		});

		nextDate = (LinearLayout) findViewById(R.id.docListNextDate);
		nextDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sid == null)
					return;
				Vector<String> weeklist = DoctorListAcitivy.this.timeList;
				if (weeklist == null)
					return;
				int count = weeklist.size();
				// Stepping past the last date wraps to the first: with 7 dates, dateIndex 6
				// becomes -1 and then 0. With no dates the index ends at 0 and the bounds check
				// stops the request.
				if (dateIndex + 1 >= count) {
					dateIndex = -1;
				}

				dateIndex++;
				if (dateIndex >= 0 && weeklist.size() > dateIndex) {
					getDoctorList(sid, "", weeklist.get(dateIndex));
				}
			}
		});

		// 在这里，用来显示搜索结果
		doctorlist = (ListView) findViewById(R.id.doctorlist);
		
		doctorlist
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						BaseAdapter adapter2 = (BaseAdapter) parent
								.getAdapter();
						String selectDocId = "";
						// The list holds either adapter type, depending on isShowDuty; both map a
						// position to a doctor id, and an empty id ends the tap without
						// navigating.
						if(adapter2 instanceof DoctorListAdapter){
							DoctorListAdapter adapter = (DoctorListAdapter) adapter2;
							if (adapter != null) {
								selectDocId = adapter.getDoctorId(position);
							}
						}else{
							DoctorListAdapter2 adapter = (DoctorListAdapter2) adapter2;
							if (adapter != null) {
								selectDocId = adapter.getDoctorId(position);
							}
						}

						if (selectDocId.length() == 0)
							return;
						Intent intent = new Intent(mContext,
								DoctorDetailInfoActiviy.class);
						Bundle b = new Bundle();
						// currentDate is the date of the most recent request; it is empty after a
						// keyword search.
						b.putString("date", currentDate);
						b.putString("did", selectDocId);
						intent.putExtras(b);
						startActivity(intent);
					}
				});
	}

	/**
	 * Hides the list and the empty-text view while loading, updates the date label and
	 * currentDate, then requests page 1 with DataCenter.psize results; the handler decides which
	 * of the two views to show when the reply arrives.
	 */
	private void getDoctorList(String sid, String keyword, String startDate) {

		if (doctorlist != null) {
			doctorlist.setVisibility(View.GONE);
		}

		if (nothingTxt != null) {
			nothingTxt.setVisibility(View.GONE);
		}

		BaseAsyncResponseHandler onGetDoctorList = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				boolean isSuccess = isSuccess();
				try {
					// On success the list is shown. On a failed reply, or on any parse error such
					// as a missing key or a non-numeric score, the empty-text view is shown
					// instead.
					if (isSuccess) {
						if (doctorlist != null) {
							doctorlist.setVisibility(View.VISIBLE);
						}
						if (nothingTxt != null) {
							nothingTxt.setVisibility(View.GONE);
						}

						JSONObject jObject = getJOject();
						JSONObject data = jObject.getJSONObject("data");

						DataCenter dataCenter = DataCenter.getInstance();
						if (data != null) {
							dataCenter.currentPage = data.getInt("page");

							ArrayList<DoctorInfo> docList = new ArrayList<DoctorInfo>();
							JSONArray arr = data.getJSONArray("list");
							int len = arr.length();
							// An empty list shows the empty-text view, yet showDoctor still runs
							// with the empty list, so the adapter is replaced.
							if (len == 0) {
								if (nothingTxt != null) {
									nothingTxt.setVisibility(View.VISIBLE);
								}
								if (doctorlist != null) {
									doctorlist.setVisibility(View.GONE);
								}
							}
							for (int i = 0; i < len; i++) {
								DoctorInfo doctorVO = new DoctorInfo();
								JSONObject json = arr.getJSONObject(i);

								doctorVO.dname = json.getString("dname");
								doctorVO.docid = json.getString("did");
								doctorVO.thumb = json.getString("thumb");
								// Thumbnail URLs longer than four characters get the sized
								// variant, so "a/b.jpg" becomes "a/b_150x150.jpg"; every ".jpg" in
								// the string is replaced.
								if (doctorVO.thumb.length() > 4) {
									doctorVO.thumb = doctorVO.thumb.replace(
											".jpg", "_150x150.jpg");
								}
								doctorVO.score = json.getInt("score");
								doctorVO.scount = json.getInt("scount");
								doctorVO.jtitle = json.getString("jtitle");
								doctorVO.intro = json.getString("intro");
								doctorVO.dutyValue = json.getString("duty");
								doctorVO.skill = json.getString("skill");

								// Doctors whose duty flag is set go to the front of the list and
								// the rest keep response order; a missing timeList array throws
								// and ends parsing through the catch below.
								if (doctorVO.duty) {
									addTimeList(json.getJSONArray("timeList"),
											doctorVO);
									docList.add(0, doctorVO);
								} else {
									addTimeList(json.getJSONArray("timeList"),
											doctorVO);
									docList.add(doctorVO);
								}

								// Each parsed doctor is also registered with DataCenter, whichever
								// branch placed it.
								dataCenter.addDoctor(doctorVO);
							}
							showDoctor(docList);
						}
					} else {
						if (nothingTxt != null) {
							nothingTxt.setVisibility(View.VISIBLE);
						}
						if (doctorlist != null) {
							doctorlist.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					if (nothingTxt != null) {
						nothingTxt.setVisibility(View.VISIBLE);
					}
					if (doctorlist != null) {
						doctorlist.setVisibility(View.GONE);
					}
				}

			}

		};
		// The header shows the formatted date, four spaces and the weekday; an empty date leaves
		// the previous label in place.
		if (startDate.length() > 0) {
			String str = CommonUtil.strToDateStr(startDate) + "    ";
			str += CommonUtil.getWeekByStr2(startDate);
			doctorlistDateTxt.setText(str);
		}
		// This is set before the request goes out, so a tap opens the detail screen with the date
		// last asked for even while its reply is still pending.
		currentDate = startDate;
		onGetDoctorList.mContext = mContext;
		// Errors raise no default alert here, because the handler shows the empty-text view
		// itself.
		onGetDoctorList.defaultShowAlert = false;
		onGetDoctorList.showWaiting = true;
		ServerProxy.getInstance().searchDoctor(
				sid,
				keyword,
				startDate,
				"",
				DataCenter.getInstance().psize, "1",
				onGetDoctorList);
	}

	// 解析时间列表
	private void addTimeList(JSONArray value, DoctorInfo info) {
		// Appends each string of the JSON array to info.timeList, creating the list if absent; a
		// read error stops the loop silently and keeps any entries already added.
		try {
			if (info.timeList == null)
				info.timeList = new ArrayList<>();
			int len = value.length();
			for (int i = 0; i < len; i++) {
				info.timeList.add(value.getString(i));
			}
		} catch (Exception e) {
		}
	}

	private void showDoctor(ArrayList<DoctorInfo> docList) {
		CommonUtil.getDisplayMetricsByContext(mContext);
		
		// Roster mode sorts doctors into three groups by the first three timeList flags, where "1"
		// marks a slot: flags ["1","0","1"] put a doctor in list1 and list3. A doctor may be in
		// several groups or in none. A non-empty timeList with fewer than three entries throws,
		// and the caller's catch turns that into the empty-text view.
		if (isShowDuty) {
			ArrayList<DoctorInfo> list1 = new ArrayList<DoctorInfo>();
			ArrayList<DoctorInfo> list2 = new ArrayList<DoctorInfo>();
			ArrayList<DoctorInfo> list3 = new ArrayList<DoctorInfo>();
			int size = docList.size();
			for (int i = 0; i < size; i++) {
				DoctorInfo info = docList.get(i);
				if (info.timeList != null && info.timeList.size() != 0) {
					if (info.timeList.get(0).equals("1")) {
						list1.add(info);
					}

					if (info.timeList.get(1).equals("1")) {
						list2.add(info);
					}

					if (info.timeList.get(2).equals("1")) {
						list3.add(info);
					}
				}
			}

			// DoctorListAdapter2 receives the three groups; keyword mode instead gets a
			// DoctorListAdapter over the whole list in parsed order.
			adapter2 = new DoctorListAdapter2(0, this);
			adapter2.loadData(list1, list2, list3);
			doctorlist.setAdapter(adapter2);
			adapter2.notifyDataSetChanged();
			adapter2.notifyDataSetInvalidated();
		} else {
			adapter = new DoctorListAdapter(docList, mContext);
			doctorlist.setAdapter(adapter);
		}
	}

	/**
	 * Rows of the date popup, read directly from the activity's timeList and dateIndex; getItem
	 * returns the position itself, not the date.
	 */
	class WorklistAdapter extends BaseAdapter {

		private Context context;

		public WorklistAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {

			return timeList == null ? 0 : timeList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused when Android passes a convertView, and only a null one is inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_worktimelist, null);
			}

			TextView listitem_workTimeTxt = (TextView) convertView
					.findViewById(R.id.listitem_workTimeTxt);
			// The current date is tinted bluegreen and the others black; the colour is set on
			// every call because reused rows keep their old colour.
			if (position == dateIndex) {
				listitem_workTimeTxt.setTextColor(context.getResources()
						.getColor(R.color.bluegreen));
			} else {
				listitem_workTimeTxt.setTextColor(context.getResources()
						.getColor(R.color.black));
			}

			// Uses the same format as the header label: date, four spaces, weekday.
			String date = timeList.get(position);
			if (date != null) {
				String dateStr = CommonUtil.strToDateStr(date) + "    ";
				dateStr += CommonUtil.getWeekByStr2(date);
				listitem_workTimeTxt.setText(dateStr);
			}

			return convertView;
		}

	}
}
