/*
 * Builds a doctor's home page from one server reply. onResume asks for the doctor whose id came in
 * the intent. The reply handler parses the info, ratings, week schedule and two lists of other
 * doctors, then updateView fills the header, schedule grid, ratings list and both doctor grids,
 * sizing each by hand with fitHeight because they sit in a scroll view. Tapping a bookable
 * schedule cell carries date, slot, hospital and pay mode to patient selection. The follow button
 * toggles the state on the server, then in DataCenter.
 */
package com.calneno.huatuoyouyue.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.adapter.DoctorPriaseAdapter;
import com.calneno.huatuoyouyue.adapter.SameDepartDoctorGridAdapter;
import com.calneno.huatuoyouyue.adapter.ScheduleAdapter;
import com.calneno.huatuoyouyue.adapter.SeenDoctorGridAdapter;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.model.HospitalOderEntity;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.utils.syncloadbmp.ImageLoader;
import com.calneno.huatuoyouyue.vo.DoctorInfo;
import com.calneno.huatuoyouyue.vo.PraiseVo;
import com.calneno.huatuoyouyue.vo.WorkTimeVO;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医生主页：医生信息、一周排班（点有号的时段去选择就诊人）、患者评价、同科医生、看过的医生、关注。
 * 没有医生id（或为"0"）时不加载任何内容。
 */
public class DoctorDetailInfoActiviy extends AppBaseActivity {
	/**
	 * Doctor id from the intent's "did" extra; stays null when the intent has no extras.
	 */
	private String did;
	/**
	 * Set only after a reply has parsed completely; until then it is null, and changeFav and the
	 * schedule taps depend on it.
	 */
	private DoctorInfo doctor;
	/**
	 * Raw schedule array from the last reply, kept so isOnlinePay can look up a day's hospitals
	 * and their onlinePay flag after parsing.
	 */
	private JSONArray scheduleJson;
	private DisplayMetrics metrics;
	private ImageLoader imageLoader;

	private Button favBtn;
	private GridView scheduleGrid;
	private ScheduleAdapter scheduleAdapter;
	private ListView praiseList;
	private DoctorPriaseAdapter praiseAdapter;
	private GridView sameDepartGrid;
	private GridView seenGrid;
	/**
	 * Both lists are replaced on every successful load and handed to DataCenter only when a More
	 * link is tapped.
	 */
	private ArrayList<DoctorInfo> sameDoctors;
	private ArrayList<DoctorInfo> seenDoctors;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		initView(7, R.layout.activity_doctordetail, R.layout.titlebar_child, "医生主页");
		metrics = CommonUtil.getDisplayMetricsByContext(mContext);
		imageLoader = new ImageLoader(mContext);

		// Without extras did stays null, and onResume then loads nothing.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			did = b.getString("did");
		}

		favBtn = (Button) findViewById(R.id.doctorDetailFavBtn);
		favBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeFav();
			}
		});

		scheduleGrid = (GridView) findViewById(R.id.doctorDetailSchedule);
		scheduleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				orderTime(position);
			}
		});

		praiseList = (ListView) findViewById(R.id.doctorDetailPraiseList);
		// Starts with no rows; updateView later gives it the doctor's praise list and calls
		// notifyDataSetChanged.
		praiseAdapter = new DoctorPriaseAdapter(0, mContext);
		praiseList.setAdapter(praiseAdapter);

		sameDepartGrid = (GridView) findViewById(R.id.sameDepartDoctorGrid);
		seenGrid = (GridView) findViewById(R.id.historyDoctorGrid);
		AdapterView.OnItemClickListener doctorClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast expects both grid adapters to return DoctorInfo from getItem, which
				// lets one listener serve both grids.
				DoctorInfo info = (DoctorInfo) parent.getAdapter().getItem(position);
				Intent intent = new Intent(mContext, DoctorDetailInfoActiviy.class);
				Bundle data = new Bundle();
				// This page reads only "did" from its extras; "date" goes along empty.
				data.putString("date", "");
				data.putString("did", info.docid);
				intent.putExtras(data);
				startActivity(intent);
			}
		};
		sameDepartGrid.setOnItemClickListener(doctorClick);
		seenGrid.setOnItemClickListener(doctorClick);

		findViewById(R.id.sameDepartDoctorMore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// false shows the same-department list, true (below) the doctors seen before.
				showMoreDoctor(false);
			}
		});
		findViewById(R.id.historyDoctorMore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreDoctor(true);
			}
		});

	}

	// 每次回到本页都重新加载：预约后剩余号数已变
	@Override
	protected void onResume() {
		super.onResume();
		if (did != null && did.length() > 0 && !did.equals("0")) {
			getDoctorInfo();
		}
	}

	private void showMoreDoctor(boolean isHistoryDoctor) {
		// 其他医生主页可能已改写这两个列表
		DataCenter.getInstance().recomDoctor = sameDoctors;
		DataCenter.getInstance().historyDoctor = seenDoctors;
		// The lists travel through DataCenter rather than the intent; only the flag goes in the
		// extras.
		Intent intent = new Intent(mContext, MoreDoctorListActivity.class);
		Bundle b = new Bundle();
		b.putBoolean("isHistoryDoctor", isHistoryDoctor);
		intent.putExtras(b);
		startActivity(intent);
	}

	//获取医生信息、排班、评价、同科医生和看过的医生
	private void getDoctorInfo() {
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// Any missing key or wrong type throws into the catch, which shows a toast; doctor
				// and the views change only after every part has parsed, though scheduleJson and
				// the doctor lists may already hold the new reply.
				if (isSuccess()) {
					try {
						JSONObject data = getJOject().getJSONObject("data");
						DoctorInfo info = new DoctorInfo();
						info.initWithJson(data);

						JSONArray arr = data.getJSONArray("praiseList");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jo = arr.getJSONObject(i);
							PraiseVo praise = new PraiseVo();
							praise.author = jo.getString("author");
							praise.praiseTime = jo.getLong("praiseTime");
							praise.score = jo.getString("score");
							praise.content = jo.getString("content");
							info.praiseList.add(praise);
						}
						// Copies exactly as many counts as info.praiseCount has slots: a shorter
						// server array throws, extra entries are ignored.
						arr = data.getJSONArray("praiseCount");
						for (int i = 0; i < info.praiseCount.length; i++) {
							info.praiseCount[i] = arr.getInt(i);
						}

						scheduleJson = data.getJSONArray("schedule");
						ArrayList<WorkTimeVO> schedule = new ArrayList<WorkTimeVO>();
						for (int i = 0; i < scheduleJson.length(); i++) {
							WorkTimeVO vo = new WorkTimeVO();
							vo.initWithJson(scheduleJson.getJSONObject(i));
							schedule.add(vo);
						}

						sameDoctors = parseDoctors(data.getJSONArray("sameDepart"));
						seenDoctors = parseDoctors(data.getJSONArray("seen"));

						// Assigned last, so a failed reply leaves the previous doctor (or null) in
						// place.
						doctor = info;
						updateView(schedule);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mContext, "医生信息加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		handler.mContext = mContext;
		ServerProxy.getInstance().getDoctorInfo(did, handler);
	}

	/**
	 * Throws on the first element that is not an object, which abandons the whole load in the
	 * caller's catch.
	 */
	private ArrayList<DoctorInfo> parseDoctors(JSONArray arr) throws Exception {
		ArrayList<DoctorInfo> list = new ArrayList<DoctorInfo>();
		for (int i = 0; i < arr.length(); i++) {
			DoctorInfo info = new DoctorInfo();
			info.initWithJson(arr.getJSONObject(i));
			list.add(info);
		}
		return list;
	}

	private void updateView(ArrayList<WorkTimeVO> schedule) {
		// Runs only from the reply handler, after doctor has been set.
		imageLoader.DisplayImage(doctor.thumb, (ImageView) findViewById(R.id.doctorDetailImg), false);
		((TextView) findViewById(R.id.doctorDetailName)).setText(doctor.dname);
		((TextView) findViewById(R.id.doctorDetailTitle)).setText(doctor.jtitle);
		((TextView) findViewById(R.id.doctorDetailScore)).setText("评分：" + doctor.getScountAva() + "（" + doctor.scount + "人评价）");
		((TextView) findViewById(R.id.doctorDetailArea)).setText(doctor.areadesc);
		((TextView) findViewById(R.id.doctorDetailPrice)).setText("挂号费：" + doctor.price + "元");
		((TextView) findViewById(R.id.doctorDetailSkill)).setText("擅长：" + doctor.skill);
		((TextView) findViewById(R.id.doctorDetailIntro)).setText("简介：" + doctor.intro);
		updateFavBtn();

		// 排班表按上班日期排列，没有上班日期时用医生自己的排班日期
		if (DataCenter.getInstance().workingTime == null) {
			// Once filled here the value stays in DataCenter, so later doctor pages reuse this
			// doctor's dates instead of their own.
			Vector<String> days = new Vector<String>();
			for (int i = 0; i < schedule.size(); i++) {
				days.add(schedule.get(i).date);
			}
			DataCenter.getInstance().workingTime = days;
		}
		// A new adapter on every load, so orderTime always looks cells up in the latest schedule.
		scheduleAdapter = new ScheduleAdapter(schedule, mContext);
		scheduleGrid.setAdapter(scheduleAdapter);
		// 4 is how many cells fitHeight groups into one row; it has to match the grid's column
		// count or the height comes out wrong.
		fitHeight(scheduleGrid, 4);

		// praiseCount[i] 为 i+1 星的评价数
		int[] count = doctor.praiseCount;
		((TextView) findViewById(R.id.doctorDetailPraiseCount)).setText("5星 " + count[4] + "  4星 " + count[3]
				+ "  3星 " + count[2] + "  2星 " + count[1] + "  1星 " + count[0]);
		// The adapter shares the doctor's list object rather than a copy.
		praiseAdapter.praiseList = doctor.praiseList;
		praiseAdapter.notifyDataSetChanged();
		// A ListView has one item per row, so each item adds its own height plus the divider.
		fitHeight(praiseList, 1);

		ArrayList<DoctorInfo> same = sameDoctors;
		// An empty list hides its whole section; the grid still gets an adapter, and fitHeight
		// sets its height to 0.
		findViewById(R.id.sameDepartDoctorContainer).setVisibility(same.size() > 0 ? View.VISIBLE : View.GONE);
		sameDepartGrid.setAdapter(new SameDepartDoctorGridAdapter(mContext, same, sameDepartGrid, metrics));
		fitHeight(sameDepartGrid, 4);

		ArrayList<DoctorInfo> seen = seenDoctors;
		findViewById(R.id.historyDoctorContainer).setVisibility(seen.size() > 0 ? View.VISIBLE : View.GONE);
		seenGrid.setAdapter(new SeenDoctorGridAdapter(mContext, seen, seenGrid, metrics));
		// The seen-doctor grid is measured two items per row.
		fitHeight(seenGrid, 2);
	}

	/**
	 * 列表放在ScrollView里，按内容撑开高度
	 */
	private void fitHeight(AbsListView view, int columns) {
		ListAdapter adapter = (ListAdapter) view.getAdapter();
		// Each item may be at most the screen width divided by the column count wide, with no
		// height limit, so it reports its natural height.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels / columns, View.MeasureSpec.AT_MOST);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int spacing = view instanceof GridView ? ((GridView) view).getVerticalSpacing() : ((ListView) view).getDividerHeight();
		int height = 0;
		// A row is as tall as its tallest item and every row adds the spacing once. Example: 10
		// items in 4 columns make rows 0–3, 4–7 and 8–9; with row heights 120, 100, 90 and spacing
		// 8 the total is 128 + 108 + 98 = 334 pixels.
		for (int i = 0; i < adapter.getCount(); i += columns) {
			int rowHeight = 0;
			for (int j = i; j < i + columns && j < adapter.getCount(); j++) {
				// No recycled view is passed, so every item is built fresh only to be measured; it
				// is never attached.
				View item = adapter.getView(j, null, view);
				item.measure(widthSpec, heightSpec);
				rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
			}
			height += rowHeight + spacing;
		}
		view.getLayoutParams().height = height;
		// requestLayout makes the fixed height take effect on the next layout pass.
		view.requestLayout();
	}

	private void updateFavBtn() {
		// The label follows DataCenter's local follow list, not the server.
		favBtn.setText(DataCenter.getInstance().checkDoctorIsFav(doctor.docid) ? "取消关注" : "关注");
	}

	//关注或取消关注
	private void changeFav() {
		if (doctor == null) {
			return;
		}
		// Read before the request and final so the handler sees it: the same value picks which
		// call is sent and which local update runs on success.
		final boolean isFav = DataCenter.getInstance().checkDoctorIsFav(doctor.docid);
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (isSuccess()) {
					if (isFav) {
						DataCenter.getInstance().removeFavDoctor(doctor.docid);
					} else {
						DataCenter.getInstance().addFavDoctor(doctor);
					}
					updateFavBtn();
				} else if (getStatu() == ServerProxy.RESULT_NOT_LOGIN) {
					startActivity(new Intent(mContext, LoginActivity.class));
				}
			}
		};
		handler.mContext = mContext;
		if (isFav) {
			ServerProxy.getInstance().removeFavDoctor(doctor.docid, handler);
		} else {
			ServerProxy.getInstance().addFavDoctor(doctor.docid, handler);
		}
	}

	//点有号的时段：去选择就诊人
	private void orderTime(int position) {
		// Positions 0–3 (the first row) and multiples of 4 (the first column) are never slots;
		// with four columns position 9 is row 2, column 1 and goes on.
		if (position < 4 || position % 4 == 0) {
			return;
		}
		String state = scheduleAdapter.getItem(position);
		// The cell text is the slot state: empty, "0" or "-1" means nothing to book; anything else
		// is passed on as the ticket value.
		if (state == null || state.length() == 0 || state.equals("0") || state.equals("-1")) {
			return;
		}
		if (!DataCenter.getInstance().isLogin) {
			// The tapped slot is not remembered, so after logging in the user taps it again.
			startActivity(new Intent(mContext, LoginActivity.class));
			return;
		}
		int time = scheduleAdapter.getTimeByIndex(position);
		WorkTimeVO work = scheduleAdapter.getWorkData(position);
		HospitalOderEntity hospital = scheduleAdapter.getDid(position);

		Intent intent = new Intent(mContext, ChooseVisitPopulationActivity.class);
		Bundle b = new Bundle();
		b.putString("tid", work.date);
		// stime is the text of the grid cell at index time + 1, so it rests on how ScheduleAdapter
		// maps a slot index to cells.
		b.putString("stime", scheduleAdapter.getItem(time + 1));
		b.putString("timeType", String.valueOf(time));
		b.putString("ticket", state);
		b.putString("did", hospital.getDid());
		// Looked up in the raw reply because the pay mode sits on the hospital entry for that date
		// and slot.
		b.putBoolean("PayOnline", isOnlinePay(work.date, time));
		b.putString("docid", doctor.docid);
		intent.putExtras(b);
		startActivity(intent);
	}

	private boolean isOnlinePay(String date, int time) {
		// Uses the first day whose date matches and its hospital at index time; a missing day,
		// index or field, or no match at all, yields false.
		try {
			for (int i = 0; i < scheduleJson.length(); i++) {
				JSONObject jo = scheduleJson.getJSONObject(i);
				if (jo.getString("date").equals(date)) {
					return jo.getJSONArray("hospitals").getJSONObject(time).getInt("onlinePay") == 1;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
}
