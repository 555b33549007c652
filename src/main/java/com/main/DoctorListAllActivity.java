/*
 * Lists doctors across hospitals, with a popup that narrows the search to one hospital. onCreate
 * builds hosList from a "全部医馆" entry followed by the hospitals of every area in
 * DataCenter.areaList, then requests doctors for that first entry. Picking a hospital sets
 * hosIndex and DataCenter.ShowHospital (true only for position 0) and calls getDoctorList. Its
 * handler parses the reply, registers each doctor with DataCenter and passes the list to
 * showDoctor. Tapping a doctor opens the detail screen without a date.
 */
package com.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adapter.DoctorListAdapter;
import com.model.DataCenter;
import com.net.BaseAsyncResponseHandler;
import com.net.ServerProxy;
import com.calneno.huatuoyouyue.R;
import com.vo.AreaVO;
import com.vo.DoctorInfo;
import com.vo.HospitalVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorListAllActivity extends AppBaseActivity {

	private ListView doctorlist;

	private TextView hosNameTxt;
	private RelativeLayout hospitalSelector;

	private RelativeLayout hoslistContainer;
	private ListView hoslistView;
	/**
	 * Index 0 is the all-hospitals entry; later entries follow areaList order, area by area.
	 */
	private ArrayList<HospitalVO> hosList;
	/**
	 * Position in hosList of the selected hospital, which hospitalListAdapter highlights.
	 */
	private int hosIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// True means no hospital filter; getDoctorList reads this flag and sends an empty hospital
		// id.
		DataCenter.getInstance().ShowHospital = true;
		initView(
				7,
				R.layout.activity_doctorlistall, R.layout.titlebar_child, "全部医馆");
		hosIndex = 0;
		hosList = new ArrayList<HospitalVO>();
		// The all-hospitals entry has an empty AreaVO and no hosid set; it is only sent while
		// ShowHospital is true, so its hosid is not read.
		HospitalVO hos = new HospitalVO();
		hos.area = new AreaVO();
		hos.hosName = "全部医馆";
		hosList.add(hos);
		if (DataCenter.getInstance().areaList!=null) {
			int len = DataCenter.getInstance().areaList.size();
			for (int i = 0; i < len; i++) {
				AreaVO area = DataCenter.getInstance().areaList.get(i);
				if(area.hospitalList!=null&&area.hospitalList.size()>0){
					for (int j = 0; j < area.hospitalList.size(); j++) {
						HospitalVO hospitalVO = area.hospitalList.get(j);
						hosList.add(hospitalVO);
					}
				}
			}
		}

		hosNameTxt = (TextView) findViewById(R.id.doctorlistHosNameTxt);
		hospitalSelector = (RelativeLayout) findViewById(R.id.doctorListHospitalSelCon);

		hospitalSelector.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// hoslistContainer and hoslistView are looked up below; the listener can use them
				// because clicks arrive only after onCreate returns.
				hoslistContainer.setVisibility(View.VISIBLE);
				hospitalListAdapter adapter = new hospitalListAdapter(mContext);
				hoslistView.setAdapter(adapter);
			}
		});

		hoslistContainer = (RelativeLayout) findViewById(R.id.doctorlistall_hospitallistContainer);
		hoslistView = (ListView) findViewById(R.id.doctorlistall_hospitallist);
		hoslistView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						hospitalListAdapter adapter = (hospitalListAdapter) parent
								.getAdapter();
						// The filter flag is set before the null and range checks, so picking
						// position 0 clears the hospital filter for the next request.
						DataCenter.getInstance().ShowHospital = (position == 0) ? true : false;

						if (adapter == null)
							return;

						if (position >= 0 && hosList.size() > position) {
							hosIndex = position;
							getDoctorList(hosList.get(position));
						}

						hoslistContainer.setVisibility(View.GONE);
					}
				});

		hoslistContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping outside the popup list closes it.
				hoslistContainer.setVisibility(View.GONE);
			}
		});

		// 在这里，用来显示搜索结果
		doctorlist = (ListView) findViewById(R.id.doctorlistall);
		doctorlist
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						BaseAdapter adapter2 = (BaseAdapter) parent
								.getAdapter();
						String selectDocId = "";
						// Only DoctorListAdapter is handled; with any other adapter the id stays
						// empty and the tap does nothing.
						if(adapter2 instanceof DoctorListAdapter){
							DoctorListAdapter adapter = (DoctorListAdapter) adapter2;
							if (adapter != null) {
								selectDocId = adapter.getDoctorId(position);
							}
						}

						if (selectDocId.length() == 0)
							return;
						Intent intent = new Intent(mContext,
								DoctorDetailInfoActiviy.class);
						Bundle b = new Bundle();
						// No date is passed, since this screen does not search by date.
						b.putString("date", "");
						b.putString("did", selectDocId);
						intent.putExtras(b);
						startActivity(intent);
					}
				});

		// The first request uses the all-hospitals entry.
		getDoctorList(hos);
	}

	private void showDoctor(ArrayList<DoctorInfo> docList) {
		DoctorListAdapter adapter = new DoctorListAdapter(docList, mContext);
		doctorlist.setAdapter(adapter);
	}

	/**
	 * Puts the hospital name in the header, then requests page 1 with up to 500 doctors, sending
	 * no hospital id while ShowHospital is true.
	 */
	private void getDoctorList(HospitalVO hos) {

		BaseAsyncResponseHandler onGetDoctorList = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				boolean isSuccess = isSuccess();
				try {
					if (isSuccess) {
						JSONObject jObject = getJOject();
						JSONObject data = jObject.getJSONObject("data");

						DataCenter dataCenter = DataCenter.getInstance();
						if (data != null) {
							dataCenter.currentPage = data.getInt("page");

							ArrayList<DoctorInfo> docList = new ArrayList<DoctorInfo>();
							JSONArray arr = data.getJSONArray("list");
							int len = arr.length();

							for (int i = 0; i < len; i++) {
								DoctorInfo doctorVO = new DoctorInfo();
								JSONObject json = arr.getJSONObject(i);

								doctorVO.dname = json.getString("dname");
								doctorVO.docid = json.getString("did");
								doctorVO.thumb = json.getString("thumb");
								// Same thumbnail rewrite as the search screen: "x.jpg" becomes
								// "x_150x150.jpg".
								if (doctorVO.thumb.length() > 4) {
									doctorVO.thumb = doctorVO.thumb.replace(
											".jpg", "_150x150.jpg");
								}
								doctorVO.score = json.getInt("score");
								doctorVO.scount = json.getInt("scount");
								doctorVO.jtitle = json.getString("jtitle");
								doctorVO.intro = json.getString("intro");
								// The duty field is read both as a flag, where integer 1 means
								// true, and as its raw string.
								doctorVO.duty = json.getInt("duty") == 1;
								doctorVO.dutyValue = json.getString("duty");
								doctorVO.skill = json.getString("skill");
								doctorVO.areadesc = json.getString("areadesc");

								dataCenter.addDoctor(doctorVO);
								docList.add(doctorVO);
							}
							showDoctor(docList);
						}
					}
				} catch (Exception e) {
					// A parse error is only logged, and a failed reply changes nothing; in both
					// cases the list keeps its previous adapter and no empty view is shown.
					Log.e("DoctorListAllActivity", "Failed to parse doctor list", e);
				}

			}

		};
		
		hosNameTxt.setText(hos.hosName);
		onGetDoctorList.mContext = mContext;
		onGetDoctorList.defaultShowAlert = false;
		onGetDoctorList.showWaiting = true;
		ServerProxy.getInstance().searchDoctor2(
				"",
				"",
				"", DataCenter.getInstance().ShowHospital?"":hos.hosid,
						"500", "1", onGetDoctorList);
	}

	/**
	 * Rows of the hospital popup, built from hosList; it reuses the work-time row layout and its
	 * text view.
	 */
	class hospitalListAdapter extends BaseAdapter {

		private Context context;

		public hospitalListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return hosList.size();
		}

		@Override
		public HospitalVO getItem(int position) {
			return hosList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_worktimelist, null);
			}

			TextView listitem_workTimeTxt = (TextView) convertView
					.findViewById(R.id.listitem_workTimeTxt);
			// The selected hospital is tinted bluegreen and the others black; the colour is reset
			// on every call because rows are reused.
			if (position == hosIndex) {
				listitem_workTimeTxt.setTextColor(context.getResources()
						.getColor(R.color.bluegreen));
			} else {
				listitem_workTimeTxt.setTextColor(context.getResources()
						.getColor(R.color.black));
			}

			HospitalVO hos = hosList.get(position);
			if (hos != null) {
				listitem_workTimeTxt.setText(hos.hosName);
			}

			return convertView;
		}

	}
}
