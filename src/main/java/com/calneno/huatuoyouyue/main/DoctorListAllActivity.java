/*
 * Lists doctors filtered by area, chosen from a popup picker whose first entry means all areas and
 * whose other entries come from DataCenter.areaList. Picking an entry sets
 * DataCenter.ShowHospital, true only for the first entry, remembers its index for highlighting and
 * reloads the list. getDoctorList sends a search with the area id, or an empty id when
 * ShowHospital is true. It then parses the reply into DoctorInfo objects, which go both to
 * DataCenter.addDoctor and to a fresh DoctorListAdapter. Tapping a doctor opens the detail page
 * with that doctor's id.
 */
package com.calneno.huatuoyouyue.main;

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

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.adapter.DoctorListAdapter;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.vo.AreaVO;
import com.calneno.huatuoyouyue.vo.DoctorInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorListAllActivity extends AppBaseActivity {
	private ListView doctorlist;
	private RelativeLayout hoslistContainer;
	private ListView hoslistView;
	private RelativeLayout hospitalSelector;
	private TextView hosNameTxt;
	private ArrayList<AreaVO> hosList;
	/**
	 * Index into hosList of the chosen entry; 0, the all-areas entry, matches the first load.
	 */
	private int hosIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Must be true before the first request, because getDoctorList reads it to decide whether
		// to send the area id.
		DataCenter.getInstance().ShowHospital = true;
		this.initView(7,R.layout.activity_doctorlistall, R.layout.titlebar_child, "所有医生");

		// Entry 0 has an empty areaId and the area entries follow in order, so a picker position
		// is a direct index into hosList; if areaList is null only entry 0 exists.
		hosList = new ArrayList<AreaVO>();
		AreaVO areavo = new AreaVO();
		areavo.areaName = "全部地区";
		areavo.areaId = "";
		hosList.add(areavo);
		AreaVO temp;
		if(DataCenter.getInstance().areaList != null){
			int size = DataCenter.getInstance().areaList.size();
		for(int i = 0; i < size; i++){
			temp = DataCenter.getInstance().areaList.get(i);
			hosList.add(temp);
		}
		}
		
		hosNameTxt = (TextView)findViewById(R.id.doctorlistHosNameTxt);
		hospitalSelector = (RelativeLayout)findViewById(R.id.doctorListHospitalSelCon);
		// The click only reads hoslistContainer and hoslistView, which are assigned below before
		// any click can arrive; a new adapter on each opening makes the highlight follow hosIndex.
		hospitalSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hoslistContainer.setVisibility(View.VISIBLE);
				hospitalListAdapter adapter = new hospitalListAdapter(mContext);
				hoslistView.setAdapter(adapter);
			}
		});
		
		hoslistContainer = (RelativeLayout)findViewById(R.id.doctorlistall_hospitallistContainer);
		hoslistView = (ListView)findViewById(R.id.doctorlistall_hospitallist);
		hoslistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				hospitalListAdapter mAdapter = (hospitalListAdapter)parent.getAdapter();
				if(pos == 0){
					DataCenter.getInstance().ShowHospital = true;
				} else {
					DataCenter.getInstance().ShowHospital = false;
				}
				if(mAdapter != null)
				{
					// A position outside hosList closes the picker without reloading, though
					// ShowHospital was already changed above.
					if(pos >= 0 && hosList.size() > pos){
						hosIndex = pos;
						getDoctorList(hosList.get(pos));
					}
					hoslistContainer.setVisibility(View.GONE);
				}
			}
		});
		
		// Tapping the container outside the list hides the picker without changing the area.
		hoslistContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hoslistContainer.setVisibility(View.GONE);
			}
		});
		
		doctorlist =(ListView)findViewById(R.id.doctorlistall);
		doctorlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int pos,
					long id) {
				String did = "";
				BaseAdapter obj = (BaseAdapter)parent.getAdapter();
				if(obj instanceof DoctorListAdapter){
					DoctorListAdapter tmp = (DoctorListAdapter)obj;
					if(tmp != null)
				did = tmp.getDoctorId(pos);
				} 
				// did stays empty unless the adapter is a DoctorListAdapter that returns an id,
				// and an empty id opens nothing.
				if(did.length() == 0){
					return;
				}
				Intent intent = new Intent(mContext, DoctorDetailInfoActiviy.class);
				Bundle bData = new Bundle();
				bData.putString("date", "");
				bData.putString("did", did);
				intent.putExtras(bData);
				startActivity(intent);
			}
		});
		getDoctorList(areavo);
	}
	private void showDoctor(ArrayList<DoctorInfo> mlist){
		DoctorListAdapter adapter = new DoctorListAdapter(mlist,mContext);
		doctorlist.setAdapter(adapter);
	}

	
	/**
	 * Any failed reply or parse error leaves the previous list on screen; doctors parsed before
	 * the error are still added to DataCenter.
	 */
	private void getDoctorList(AreaVO vo){
		Log.d("医生列表地区", ""+vo.areaId);
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if(super.isSuccess()){
					try{
						JSONObject obj =getJOject().getJSONObject("data");

						DataCenter dc = DataCenter.getInstance();
						if(obj != null){

							dc.currentPage = obj.getInt("page");

							ArrayList<DoctorInfo> mlist = new ArrayList<DoctorInfo>();
							JSONArray arr = obj.getJSONArray("list");

							int len = arr.length();
							for(int i= 0; i < len; i++){
								DoctorInfo dr = new DoctorInfo();
								// obj is reused for each list item, since the outer data object is
								// no longer needed once page and list are read.
								obj = arr.getJSONObject(i);
								dr.dname = obj.getString("dname");
								dr.docid = obj.getString("did");
								dr.thumb = obj.getString("thumb");
								// Thumbs longer than 4 characters get every ".jpg" replaced, e.g.
								// "a/b.jpg" becomes "a/b_150x150.jpg"; shorter values such as an
								// empty string stay as they are.
								if(dr.thumb.length() > 4){
									dr.thumb = dr.thumb.replace(".jpg", "_150x150.jpg");
								}
								dr.score = obj.getInt("score");
								dr.scount = obj.getInt("scount");
								dr.jtitle = obj.getString("jtitle");

								dr.intro = obj.getString("intro");
								// The same duty field is kept both as a flag, true only for 1, and
								// as its raw string.
								dr.duty = (obj.getInt("duty") == 1);
								dr.dutyValue = obj.getString("duty");
								dr.skill = obj.getString("skill");
								dr.areadesc = obj.getString("areadesc");

								dc.addDoctor(dr);
								mlist.add(dr);
							}

							showDoctor(mlist);
						}
					} catch (Exception e){

					}
				}
			}
		};
		// The header shows the chosen area at once, before the reply arrives and whether or not it
		// succeeds.
		hosNameTxt.setText(vo.areaName);
		handler.mContext = mContext;
		handler.defaultShowAlert = false;
		handler.showWaiting = true;
		ServerProxy.getInstance().searchDoctor2("", "", "",
				(DataCenter.getInstance().ShowHospital? "": vo.areaId),"500", "1", 
				handler);
		
	}
	
	/**
	 * Reads the outer hosList and hosIndex live, so it needs no data of its own.
	 */
	class hospitalListAdapter extends BaseAdapter
	{
		
		private Context context;
		public hospitalListAdapter(Context context)
		{
			this.context = context;
		}
		
		@Override
		public int getCount() 
		{
			return hosList.size();
		}

		@Override
		public AreaVO getItem(int arg0) 
		{	
			return hosList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) 
		{	
			return arg0;
		}

		@Override
		public View getView(int pos, View v, ViewGroup viewgroup) 
		{
			if(v == null)
			{
				v = LayoutInflater.from(mContext).inflate(R.layout.listitem_worktimelist,null);
			}
			TextView workTimeTxt = (TextView)v.findViewById(R.id.listitem_workTimeTxt);
			// Highlights the row at hosIndex and colours every other row black.
			if(pos == hosIndex){
				workTimeTxt.setTextColor(context.getResources().getColor(R.color.bluegreen));
			} else
			{
				workTimeTxt.setTextColor(context.getResources().getColor(R.color.black));
			}
			AreaVO vo = hosList.get(pos);
			if(vo != null){
				workTimeTxt.setText(vo.areaName);
			}
			
			
			return v;
		}
		
	}

}
