/*
 * The app's root screen. onCreate wires six tab buttons to the ViewFlipper sections, sets each
 * section up, then sends the startup requests (saved-login auto-login, areas, departments, circle
 * types, first discover page, site address) and loads saved pull messages. onResume refreshes what
 * other screens may have changed: the section to return to, pull messages, search keys, the user
 * button, and when logged in the treating orders and a repeating PollingService alarm, which it
 * cancels on logout. Replies are stored in the DataCenter singleton that other screens read.
 */
package com.calneno.huatuoyouyue.main;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.adapter.AreaListAdapter;
import com.calneno.huatuoyouyue.adapter.CircleTypeAdapter;
import com.calneno.huatuoyouyue.adapter.DoctorSearchKeyAdapater;
import com.calneno.huatuoyouyue.adapter.FinderAdapter;
import com.calneno.huatuoyouyue.adapter.HelpAdapter;
import com.calneno.huatuoyouyue.adapter.Helper2Adapter;
import com.calneno.huatuoyouyue.adapter.HistorySearchAdapter;
import com.calneno.huatuoyouyue.adapter.SelectHealthCardAdapter;
import com.calneno.huatuoyouyue.adapter.UserinfoGridAdapter;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.vo.AreaVO;
import com.calneno.huatuoyouyue.vo.CircleInfo;
import com.calneno.huatuoyouyue.vo.CircleTypeVO;
import com.calneno.huatuoyouyue.vo.DoctorDepartmentVo;
import com.calneno.huatuoyouyue.vo.DoctorInfo;
import com.calneno.huatuoyouyue.vo.FinderVO;
import com.calneno.huatuoyouyue.vo.HealthCardVO;
import com.calneno.huatuoyouyue.vo.HospitalVO;
import com.calneno.huatuoyouyue.vo.OrderType;
import com.calneno.huatuoyouyue.vo.OrderVO;
import com.calneno.huatuoyouyue.vo.PullMsg2VO;
import com.calneno.huatuoyouyue.vo.PullMsgVO;
import com.calneno.huatuoyouyue.vo.PullVO;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面: a row of tabs switching the sections of a ViewFlipper (doctor search, circles,
 * assistant, areas and hospitals, discover, the user's functions). The flipper's child index is
 * the section number, so DataCenter.resumeTag (1 circles, 2 assistant) names a section directly.
 */
public class MainActivity extends AppBaseActivity {

	/**
	 * Index of the assistant both in TABS and among the flipper's children.
	 */
	private static final int SECTION_HELPER = 2;
	/**
	 * Order matters: tab i shows flipper child i, and showSection copies tab i's text into the
	 * title.
	 */
	private static final int[] TABS = {R.id.mainTabSearch, R.id.mainTabCircle, R.id.mainTabHelper,
			R.id.mainTabArea, R.id.mainTabFinder, R.id.mainTabUser};
	/**
	 * Page size for the discover list, sent to the server as a string.
	 */
	private static final String FINDER_PAGE_SIZE = "15";

	private DataCenter dc;
	private ViewFlipper flipper;
	private EditText searchInput;
	private GridView searchKeyGrid;
	private GridView historyGrid;
	private HistorySearchAdapter historyAdapter;
	private CircleTypeAdapter circleTypeAdapter;
	private HelpAdapter helpAdapter;
	private Helper2Adapter helper2Adapter;
	private ListView areaList;
	private TextView hospitalTxt;
	private FinderAdapter finderAdapter;
	private Button userBtn;
	private UserinfoGridAdapter userAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		dc = DataCenter.getInstance();
		initView(7, R.layout.activity_main, R.layout.titlebar_child, getString(R.string.main_tab_search));
		// The root screen has nothing to go back to.
		returnBtn.setVisibility(View.INVISIBLE);

		flipper = (ViewFlipper) findViewById(R.id.mainFlipper);
		for (int i = 0; i < TABS.length; i++) {
			// Copied into a final local so each listener keeps its own section index.
			final int section = i;
			findViewById(TABS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSection(section);
				}
			});
		}
		initSearch();
		initCircle();
		initHelper();
		initArea();
		initFinder();
		initUser();

		// Each call only sends a request; replies arrive in any order, and getHome is requested
		// from getAreaList's reply rather than here.
		autoLogin();
		getAreaList();
		getDepartmentList();
		getCircleType();
		getFinderList(1);
		getInit();
		loadPullMsg();
		// Covers a launch from a notification; onNewIntent covers one while the activity already
		// exists.
		showPullMsg(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent returning the newest intent.
		setIntent(intent);
		showPullMsg(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// resumeTag is left by the circle (1) and assistant (2) screens on their way out.
		if (dc.resumeTag > 0) {
			showSection(dc.resumeTag);
			if (dc.resumeTag == 1) {
				// Coming back from circles also reloads the categories and the followed circles.
				getCircleType();
			}
			// Cleared after use so the jump happens once per visit.
			dc.resumeTag = 0;
		}
		if (dc.pullMsgChanged) {
			loadPullMsg();
		}
		// Rebuilt on every resume because searches made on other screens add recent keys.
		updateSearchKeys();
		updateUser();
		if (dc.isLogin) {
			// a registration logs in without loading the user
			if (dc.myPhone.length() == 0) {
				getUserInfo();
			}
			getOrders();
			// Setting the alarm again on each resume replaces it, since pollingPass always gives
			// the same PendingIntent.
			startPolling();
		} else {
			// logged out: the timeline keeps no appointments, and nothing is polled
			dc.orderList = null;
			// The timeline falls back to the pulled articles alone.
			helper2Adapter.setData(dc.pullList);
			((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(pollingPass());
		}
	}

	/**
	 * PollingService makes one pass each time it is started (every fifth pass asks the server): the
	 * alarm starts it again and again.
	 */
	private void startPolling() {
		((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime(), 60 * 1000, pollingPass());
	}

	/**
	 * Same request code, component and action every time, so cancel in onResume finds the alarm
	 * startPolling set, and setting it again replaces it. That alarm fires at once, then every 60
	 * seconds of elapsed time, without waking the device.
	 */
	private PendingIntent pollingPass() {
		return PendingIntent.getService(mContext, 0,
				new Intent(mContext, PollingService.class).setAction(PollingService.ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private void showSection(int section) {
		// section must be 0–5: both setDisplayedChild and TABS[section] rely on it.
		flipper.setDisplayedChild(section);
		// title comes from the base class; when it is null only the flipper changes.
		if (title != null) {
			title.setText(((Button) findViewById(TABS[section])).getText());
		}
	}

	// 通知栏的新消息: show the assistant (onResume reloads the messages PollingService saved)
	private void showPullMsg(Intent intent) {
		Bundle b = intent.getExtras();
		// Only an intent carrying pullMsg=true switches section; a normal launch leaves the
		// flipper as it is.
		if (b != null && b.getBoolean("pullMsg")) {
			showSection(SECTION_HELPER);
		}
	}

	private void open(Class<?> cls) {
		startActivity(new Intent(mContext, cls));
	}

	// ============================找医生============================
	private void initSearch() {
		// Loads the saved recent searches into DataCenter before the adapters read them.
		dc.initRecentSearch(mContext);
		searchInput = (EditText) findViewById(R.id.mainSearchInput);
		findViewById(R.id.mainSearchBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String key = searchInput.getText().toString().trim();
				// Blank or whitespace-only input is ignored.
				if (key.length() > 0) {
					searchDoctor(key);
				}
			}
		});
		findViewById(R.id.mainTodayBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Today's doctors: an empty key with onlyToday true.
				openDoctorList(DoctorListAcitivy.class, "", true);
			}
		});
		searchKeyGrid = (GridView) findViewById(R.id.mainSearchKeyGrid);
		searchKeyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last two cells are fixed entries after the keys: with 8 cells, position 7
				// opens all doctors, 6 the schedule, and 0–5 search their keys.
				DoctorSearchKeyAdapater adapter = (DoctorSearchKeyAdapater) parent.getAdapter();
				int count = adapter.getCount();
				if (position == count - 1) {//所有医生
					open(DoctorListAllActivity.class);
				} else if (position == count - 2) {//排班表
					openDoctorList(DoctorListAcitivy.class, "", false);
				} else {
					searchDoctor(adapter.getKey(position));
				}
			}
		});
		historyGrid = (GridView) findViewById(R.id.mainHistoryGrid);
		historyAdapter = new HistorySearchAdapter(mContext, historyGrid, CommonUtil.getDisplayMetricsByContext(mContext));
		historyGrid.setAdapter(historyAdapter);
		historyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				searchDoctor(historyAdapter.getKey(position));
			}
		});
	}

	// The key adapter copies the first recent searches when it is made, so it is made anew.
	private void updateSearchKeys() {
		searchKeyGrid.setAdapter(new DoctorSearchKeyAdapater(mContext, new ArrayList<String>(dc.searchKey),
				searchKeyGrid, CommonUtil.getDisplayMetricsByContext(mContext)));
		// The history adapter is kept and only told to redraw.
		historyAdapter.notifyDataSetChanged();
	}

	private void searchDoctor(String key) {
		// Recorded before the list opens, so the next onResume shows it among the recent keys.
		dc.addRecentSearch(key, mContext);
		openDoctorList(SearchResultAcitivy.class, key, false);
	}

	/**
	 * An empty key shows the duty schedule (onlyToday: today's doctors). The city is the area of
	 * the selected hospital, whose hospitals the list offers as a filter.
	 */
	private void openDoctorList(Class<?> cls, String key, boolean onlyToday) {
		// Cleared before every doctor list opened from this screen.
		dc.showDepartment = false;
		// SearchResultAcitivy reads the working days at once; getHome may not have answered yet.
		if (dc.workingTime == null) {
			dc.workingTime = new Vector<String>();
		}
		Intent intent = new Intent(mContext, cls);
		Bundle b = new Bundle();
		b.putString("key", key);
		b.putString("sid", "");
		b.putBoolean("onlyToday", onlyToday);
		// Without a selected hospital or its area, no city is passed at all.
		if (dc.selectedHospitalVO != null && dc.selectedHospitalVO.area != null) {
			b.putString("city", dc.selectedHospitalVO.area.areaId);
			b.putString("cityName", dc.selectedHospitalVO.area.areaName);
		}
		intent.putExtras(b);
		startActivity(intent);
	}

	// 医馆的上班日期
	private void getHome() {
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (isSuccess()) {
					try {
						JSONArray tlist = getJOject().getJSONObject("data").getJSONArray("tlist");
						Vector<String> timeList = new Vector<String>();
						for (int i = 0; i < tlist.length(); i++) {
							// Each date goes through CommonUtil.strDateToStr; if anything fails,
							// workingTime keeps its old value.
							timeList.add(CommonUtil.strDateToStr(tlist.getString(i)));
						}
						dc.workingTime = timeList;
					} catch (Exception e) {
					}
				}
			}
		};
		handler.mContext = mContext;
		handler.showWaiting = false;
		handler.defaultShowAlert = false;
		// Asks for the hospital whose id DataCenter holds as the last selected one.
		ServerProxy.getInstance().getHome(dc.lastSelectedHosId, handler);
	}

	// ============================圈子============================
	private void initCircle() {
		circleTypeAdapter = new CircleTypeAdapter(mContext);
		ListView list = (ListView) findViewById(R.id.mainCircleTypeList);
		list.setAdapter(circleTypeAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openCircleList(false, circleTypeAdapter.getCateId(position), circleTypeAdapter.getCateName(position));
			}
		});
		findViewById(R.id.mainMyCircleBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCircleList(true, "", getString(R.string.main_my_circle));
			}
		});
		// topicType per button: "" for all topics, "1" for resolved, "0" for unresolved.
		setTopicButton(R.id.mainAllTopicBtn, "");
		setTopicButton(R.id.mainResolvedTopicBtn, "1");
		setTopicButton(R.id.mainUnresolvedTopicBtn, "0");
	}

	private void openCircleList(boolean isMine, String cateId, String cateName) {
		Intent intent = new Intent(mContext, CircleListActivity.class);
		Bundle b = new Bundle();
		b.putBoolean("isMine", isMine);
		b.putString("cateId", cateId);
		b.putString("cateName", cateName);
		intent.putExtras(b);
		startActivity(intent);
	}

	private void setTopicButton(int id, final String topicType) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyTopicListActivity.class);
				intent.putExtra("topicType", topicType);
				startActivity(intent);
			}
		});
	}

	// 圈子分类, and the circles the user follows
	private void getCircleType() {
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (isSuccess()) {
					try {
						JSONObject data = getJOject().getJSONObject("data");
						JSONArray list = data.getJSONArray("list");
						ArrayList<CircleTypeVO> types = new ArrayList<CircleTypeVO>();
						for (int i = 0; i < list.length(); i++) {
							CircleTypeVO vo = new CircleTypeVO();
							vo.initWithJson(list.getJSONObject(i));
							types.add(vo);
						}
						// DataCenter and the adapter get the same new list object.
						dc.circleTypeList = types;
						circleTypeAdapter.dataList = types;
						circleTypeAdapter.notifyDataSetChanged();
						JSONArray mine = data.getJSONArray("mine");
						ArrayList<CircleInfo> circles = new ArrayList<CircleInfo>();
						for (int i = 0; i < mine.length(); i++) {
							CircleInfo info = new CircleInfo();
							info.initWithJson(mine.getJSONObject(i));
							circles.add(info);
						}
						// If "mine" is missing the catch keeps the old followed circles, while the
						// categories are already updated.
						dc.myFocusCircleTypeList = circles;
					} catch (Exception e) {
					}
				}
			}
		};
		handler.mContext = mContext;
		handler.showWaiting = false;
		handler.defaultShowAlert = false;
		ServerProxy.getInstance().getCircleType(handler);
	}

	// ============================小助手============================
	private void initHelper() {
		helpAdapter = new HelpAdapter(mContext);
		((ListView) findViewById(R.id.mainHelpList)).setAdapter(helpAdapter);
		helper2Adapter = new Helper2Adapter(mContext);
		((ListView) findViewById(R.id.mainHelper2List)).setAdapter(helper2Adapter);
		findViewById(R.id.mainZiXunBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(ZiXunActivity.class);
			}
		});
		findViewById(R.id.mainArticleBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(HistoryArticleActivity.class);
			}
		});
	}

	/**
	 * PollingService keeps each reply's data, '|'-joined. Its messages join the assistant's
	 * message list, its articles the timeline (getOrders adds the user's appointments).
	 */
	private void loadPullMsg() {
		// Reset before loading, so onResume reloads again only after the next change is flagged.
		dc.pullMsgChanged = false;
		dc.initPullMsg();
		ArrayList<PullVO> pulls = new ArrayList<PullVO>();
		String saved = dc.getPullMsg(mContext);
		if (saved.length() > 0) {
			// Each '|'-separated piece is parsed alone; a bad piece is skipped and the others
			// still load.
			for (String item : saved.split("\\|")) {
				try {
					PullVO vo = new PullVO();
					vo.initWithJson(new JSONObject(item));
					if (vo.msgList != null) {
						for (PullMsg2VO msg : vo.msgList) {
							PullMsgVO pm = new PullMsgVO();
							pm.mid = msg.id;
							pm.msg = msg.content;
							pm.title = msg.title;
							// The message time is kept as text in the assistant's message item.
							pm.time = String.valueOf(msg.time);
							dc.addPullMsg(pm);
						}
					}
					// Only replies that carry articles go into the timeline list.
					if (vo.articleList != null) {
						pulls.add(vo);
					}
				} catch (Exception e) {
				}
			}
		}
		dc.pullList = pulls;
		helpAdapter.setData(dc.pMsgList, dc.pMsgListHistory);
		helpAdapter.notifyDataSetChanged();
		// The timeline holds articles only until getOrders appends the appointments.
		helper2Adapter.setData(pulls);
	}

	// 就诊中的预约: each opens the pre-diagnosis screen
	private void getOrders() {
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (isSuccess()) {
					try {
						JSONArray list = getJOject().getJSONObject("data").getJSONArray("list");
						ArrayList<OrderVO> orders = new ArrayList<OrderVO>();
						for (int i = 0; i < list.length(); i++) {
							OrderVO order = new OrderVO();
							order.initWithJson(list.getJSONObject(i));
							orders.add(order);
						}
						dc.orderList = orders;
						// Articles are set first, then the appointments appended after them.
						helper2Adapter.setData(dc.pullList);
						if (orders.size() > 0) {
							helper2Adapter.addYuzhenData(orders);
						}
					} catch (Exception e) {
					}
				}
			}
		};
		handler.mContext = mContext;
		handler.showWaiting = false;
		handler.defaultShowAlert = false;
		// Only orders of type TREATING are asked for.
		ServerProxy.getInstance().checkOrder(OrderType.TREATING, handler);
	}

	// ============================医馆============================
	private void initArea() {
		hospitalTxt = (TextView) findViewById(R.id.mainHospitalTxt);
		areaList = (ListView) findViewById(R.id.mainAreaList);
		areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AreaListAdapter adapter = (AreaListAdapter) parent.getAdapter();
				HospitalVO hos = adapter.getHospital(position);
				// Rows without a hospital open a hospital search for that row's city.
				if (hos != null) {
					selectHospital(hos);
				} else {
					Intent intent = new Intent(mContext, HospitalSearchActivity.class);
					intent.putExtra("city", adapter.dataList.get(position).itmeId);
					startActivity(intent);
				}
			}
		});
		findViewById(R.id.mainDepartmentBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(DoctorDepartmentActivity.class);
			}
		});
		findViewById(R.id.mainDoctorRankBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(DoctorRankActivity.class);
			}
		});
	}

	private void selectHospital(HospitalVO hos) {
		dc.selectHospital(hos);
		// Saved so getAreaList can restore this choice on the next launch.
		dc.saveHospital(mContext, hos.hosid);
		hospitalTxt.setText(dc.lastSelectedHospital);
		// The working days reload for the new hospital.
		getHome();
	}

	private void getAreaList() {
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (isSuccess()) {
					try {
						JSONArray list = getJOject().getJSONObject("data").getJSONArray("arealist");
						ArrayList<AreaVO> areas = new ArrayList<AreaVO>();
						for (int i = 0; i < list.length(); i++) {
							AreaVO area = new AreaVO();
							area.initWithJson(list.getJSONObject(i));
							areas.add(area);
						}
						dc.areaList = areas;
						// Built only after dc.areaList has been replaced; the adapter is given
						// only the context.
						areaList.setAdapter(new AreaListAdapter(mContext));
						// the hospital chosen last time
						HospitalVO hos = dc.getHospitalByHosid(dc.getHospital(mContext));
						// none chosen yet: DataCenter's default hospital
						if (hos == null) {
							// Falls back to the id DataCenter already holds; if that finds nothing
							// either, no hospital is selected or shown.
							hos = dc.getHospitalByHosid(dc.lastSelectedHosId);
						}
						if (hos != null) {
							dc.selectHospital(hos);
							hospitalTxt.setText(dc.lastSelectedHospital);
						}
					} catch (Exception e) {
					}
				}
				// Outside the success check: getHome is requested after any reply, even a failed
				// one, with whatever hospital id DataCenter then holds.
				getHome();
			}
		};
		handler.mContext = mContext;
		handler.showWaiting = false;
		handler.defaultShowAlert = false;
		ServerProxy.getInstance().getAreaList(handler);
	}

	// 科室列表
	private void getDepartmentList() {
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (isSuccess()) {
					try {
						JSONArray list = getJOject().getJSONObject("data").getJSONArray("list");
						Vector<DoctorDepartmentVo> departments = new Vector<DoctorDepartmentVo>();
						for (int i = 0; i < list.length(); i++) {
							JSONObject obj = list.getJSONObject(i);
							DoctorDepartmentVo vo = new DoctorDepartmentVo();
							// Only sid, sname and thumb are read; any one missing drops the whole
							// list and keeps the old one.
							vo.sid = obj.getString("sid");
							vo.sname = obj.getString("sname");
							vo.thumb = obj.getString("thumb");
							departments.add(vo);
						}
						dc.departmentList = departments;
					} catch (Exception e) {
					}
				}
			}
		};
		handler.mContext = mContext;
		handler.showWaiting = false;
		handler.defaultShowAlert = false;
		ServerProxy.getInstance().getDepartmentList(handler);
	}

	// ============================发现============================
	private void initFinder() {
		finderAdapter = new FinderAdapter(mContext);
		ListView list = (ListView) findViewById(R.id.mainFinderList);
		list.setAdapter(finderAdapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// the next page, once the last row shows
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
						&& dc.finderPageTotal > dc.finderPage) {
					// Another request can go out while the previous one is pending; the reply
					// check below keeps pages from being added twice.
					getFinderList(dc.finderPage + 1);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void getFinderList(final int page) {
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// a page asked for twice (the list stopped at its end again before it came) is added once
				if (isSuccess() && (page == 1 || page == dc.finderPage + 1)) {
					try {
						JSONObject data = getJOject().getJSONObject("data");
						JSONArray list = data.getJSONArray("list");
						// Page 1 starts a fresh list, later pages append. Example with 15 per
						// page: after page 2, findList holds up to 30 items and finderCnt its
						// size.
						if (page == 1 || dc.findList == null) {
							dc.findList = new ArrayList<FinderVO>();
						}
						for (int i = 0; i < list.length(); i++) {
							FinderVO vo = new FinderVO();
							vo.initWithJson(list.getJSONObject(i));
							dc.findList.add(vo);
						}
						dc.finderPage = page;
						// totalPage from each reply decides whether reaching the end asks for
						// more.
						dc.finderPageTotal = data.getInt("totalPage");
						dc.finderCnt = dc.findList.size();
						finderAdapter.finderList = dc.findList;
						finderAdapter.notifyDataSetChanged();
					} catch (Exception e) {
					}
				}
			}
		};
		handler.mContext = mContext;
		handler.showWaiting = false;
		handler.defaultShowAlert = false;
		ServerProxy.getInstance().getFinderList(String.valueOf(page), FINDER_PAGE_SIZE, handler);
	}

	// ============================我的============================
	private void initUser() {
		userBtn = (Button) findViewById(R.id.mainUserBtn);
		userBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged in opens the profile, otherwise the login screen.
				open(dc.isLogin ? UserdataActivity.class : LoginActivity.class);
			}
		});
		GridView grid = (GridView) findViewById(R.id.mainUserGrid);
		userAdapter = new UserinfoGridAdapter(mContext, grid);
		grid.setAdapter(userAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String key = userAdapter.getItemStr(position);
				// Keys are compared with DataCenter's constants; an unknown key does nothing.
				if (key.equals(DataCenter.MY_HEALTH_CARD)) {
					open(MyHealthCardActivity.class);
				} else if (key.equals(DataCenter.GOTOPAY) || key.equals(DataCenter.CONSUME_DETAIL)) {
					selectCard(key);
				} else if (key.equals(DataCenter.DOCTOR_HISTORY)) {
					open(DoctorRecordActivity.class);
				} else if (key.equals(DataCenter.DOCTOR_PRAISE)) {
					open(PraiseDoctorActivity.class);
				} else if (key.equals(DataCenter.MY_FAV)) {
					open(MyCollectedDoctorActivity.class);
				} else if (key.equals(DataCenter.QR_COLD)) {
					open(MyQrcodeActivity.class);
				} else if (key.equals(DataCenter.ACT_WEBSITE)) {
					Intent intent = new Intent(mContext, MyProgressActivity.class);
					// activeUrl is set by getInit's reply; before that it holds whatever
					// DataCenter started with.
					intent.putExtra("url", dc.activeUrl);
					intent.putExtra("title", getString(R.string.main_website));
					startActivity(intent);
				} else if (key.equals(DataCenter.MORE_INFO)) {
					open(AppSettingActivity.class);
				}
			}
		});
	}

	// 官方网站的地址
	private void getInit() {
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (isSuccess()) {
					try {
						dc.activeUrl = getJOject().getJSONObject("data").getString("activeUrl");
					} catch (Exception e) {
					}
				}
			}
		};
		handler.mContext = mContext;
		handler.showWaiting = false;
		handler.defaultShowAlert = false;
		ServerProxy.getInstance().getInit(handler);
	}

	private void updateUser() {
		if (dc.isLogin) {
			// Shows the name when one is known, otherwise the phone number.
			userBtn.setText(dc.myName.length() > 0 ? dc.myName : dc.myPhone);
		} else {
			userBtn.setText(R.string.main_login);
		}
	}

	/**
	 * 我要充值 and 消费明细 work on one card: the user's cards are loaded and one is picked.
	 */
	private void selectCard(final String key) {
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (isSuccess()) {
					try {
						// Here data is a top-level array, unlike the other replies, which wrap
						// their content in an object.
						JSONArray data = getJOject().getJSONArray("data");
						final ArrayList<HealthCardVO> cards = new ArrayList<HealthCardVO>();
						for (int i = 0; i < data.length(); i++) {
							HealthCardVO card = new HealthCardVO();
							card.initWithJson(data.getJSONObject(i));
							cards.add(card);
						}
						// The cached card list is replaced even when it turns out empty.
						dc.cardList = cards;
						if (cards.size() == 0) {
							CommonUtil.showToask(mContext, getString(R.string.main_no_card));
							return;
						}
						new AlertDialog.Builder(mContext)
								.setTitle(R.string.main_select_card)
								.setAdapter(new SelectHealthCardAdapter(mContext, cards), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// which is the dialog row, matching the order of cards.
										openWithCard(key, cards.get(which).cardid);
									}
								})
								.show();
					} catch (Exception e) {
					}
				} else if (getStatu() == ServerProxy.RESULT_NOT_LOGIN) {
					open(LoginActivity.class);
				}
			}
		};
		handler.mContext = mContext;
		handler.defaultShowAlert = false;
		ServerProxy.getInstance().getBalance(handler);
	}

	private void openWithCard(String key, String cardid) {
		Intent intent;
		Bundle b = new Bundle();
		b.putString("cardid", cardid);
		if (key.equals(DataCenter.GOTOPAY)) {
			intent = new Intent(mContext, HealthCardPayActivity.class);
			// Recharge from here has no order, no reserve flag and no preset amount, so
			// HealthCardPayActivity starts from money 0.
			b.putString("oid", "");
			b.putBoolean("isReserve", false);
			b.putString("money", "");
		} else {
			// Only CONSUME_DETAIL reaches this branch, since selectCard is called for just two
			// keys.
			intent = new Intent(mContext, CardBillingActivity.class);
		}
		intent.putExtras(b);
		startActivity(intent);
	}

	// ============================自动登录============================
	/**
	 * The saved login (1: SMS code, 2: password) logs in again, then does what the login screens
	 * do after a login.
	 */
	private void autoLogin() {
		if (dc.isLogin) {
			return;
		}
		String acc = dc.getLoginAcc(mContext);
		String pwd = dc.getLoginPwd(mContext);
		int style = dc.getLoginStyle(mContext);
		// Style 0 or a missing account or password means there is no saved login to replay.
		if (style == 0 || acc.length() == 0 || pwd.length() == 0) {
			return;
		}
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (isSuccess()) {
					try {
						// A missing token is only skipped; the user is still marked logged in
						// below.
						dc.saveToken(mContext, getJOject().getString("token"));
					} catch (Exception e) {
					}
					dc.isLogin = true;
					updateDevice();
					getUserInfo();
				}
			}
		};
		handler.mContext = mContext;
		handler.showWaiting = false;
		handler.defaultShowAlert = false;
		handler.requestName = "login";
		// Style 2 uses login2; any other non-zero style uses login.
		if (style == 2) {
			ServerProxy.getInstance().login2(acc, pwd, CommonUtil.getDeviceId(mContext), handler);
		} else {
			ServerProxy.getInstance().login(acc, pwd, CommonUtil.getDeviceId(mContext), handler);
		}
	}

	private void updateDevice() {
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler();
		handler.mContext = mContext;
		handler.showWaiting = false;
		handler.requestName = "updateDevice";
		// Uses the default handler: no special reply handling, and the default alert stays on.
		ServerProxy.getInstance().updateDevice(CommonUtil.getDeviceId(mContext), handler);
	}

	private void getUserInfo() {
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (isSuccess()) {
					try {
						dc.initMyInfo(getJOject().getJSONObject("data"), mContext);
					} catch (Exception e) {
					}
					// Runs even when initMyInfo throws, so the button, follows, orders and polling
					// start whenever the reply itself is a success.
					updateUser();
					getFavDoctor();
					getOrders();
					startPolling();
				}
			}
		};
		handler.mContext = mContext;
		handler.showWaiting = false;
		handler.defaultShowAlert = false;
		handler.requestName = "getUserInfo";
		ServerProxy.getInstance().getUserInfo(handler);
	}

	private void getFavDoctor() {
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (isSuccess()) {
					try {
						JSONArray list = getJOject().getJSONObject("data").getJSONArray("list");
						for (int i = 0; i < list.length(); i++) {
							DoctorInfo info = new DoctorInfo();
							info.initWithJson(list.getJSONObject(i));
							// Each doctor goes through addFavDoctor; the local follow list is not
							// cleared first here.
							dc.addFavDoctor(info);
						}
					} catch (Exception e) {
					}
				}
			}
		};
		handler.mContext = mContext;
		handler.showWaiting = false;
		handler.defaultShowAlert = false;
		handler.requestName = "getFavDoctor";
		ServerProxy.getInstance().getFavDoctor(handler);
	}
}
