/*
 * Shows the user's favourite doctors. First the cached list is drawn from DataCenter, then the
 * list is fetched again from the server each time the screen resumes. Because onResume follows
 * onCreate, the cached rows appear first and are replaced once the response comes back. A tap
 * opens the detail screen for that doctor, with an empty date.
 */
package com.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.DoctorInfoLoaderAdapter;
import com.model.DataCenter;
import com.net.BaseAsyncResponseHandler;
import com.net.ServerProxy;
import com.calneno.huatuoyouyue.R;
import com.vo.DoctorInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCollectedDoctorActivity extends AppBaseActivity {
	private ListView doc_list;
	private DoctorInfoLoaderAdapter adapter;
	private TextView nothing;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(7,R.layout.activity_mycollection, R.layout.titlebar_child, "我的收藏");
		mContext=this;
		doc_list=(ListView) this.findViewById(R.id.collect_list);
		nothing=(TextView) this.findViewById(R.id.myCollectionnothingTxt);
		adapter=new DoctorInfoLoaderAdapter(mContext);
		doc_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position,
					long id) {
				Intent intent=new Intent(mContext,DoctorDetailInfoActiviy.class);
				Bundle bundle=new Bundle();
				bundle.putString("date", "");
				bundle.putString("did",adapter.getDoctorId(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		updateDoctorInfo(DataCenter.getInstance().favDoctorList);
	}
	@Override
	protected void onResume() {
		super.onResume();
		getCollection();
	}
	private void getCollection(){
		BaseAsyncResponseHandler onGetCollection=new BaseAsyncResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				boolean ret=super.isSuccess();
				if(ret){
					try{
						JSONObject jAll=super.getJOject();
						JSONObject jItem=jAll.getJSONObject("data");
						ArrayList<DoctorInfo> list=new ArrayList<DoctorInfo>();
						JSONArray jarray=jItem.getJSONArray("list");
						int len=jarray.length();
						for(int i=0;i<len;i++){
							DoctorInfo vo=new DoctorInfo();
							vo.initWithJson(jarray.getJSONObject(i));
							list.add(vo);
							// Each parsed doctor is passed to DataCenter.addFavDoctor, and the
							// shown rows are read back from favDoctorList.
							DataCenter.getInstance().addFavDoctor(vo);
						}
					}
					catch(Exception e){
						
					}
				}
				else{
					// On a failed status, the favourites become an empty list, so the empty-state
					// text is shown.
					DataCenter.getInstance().favDoctorList=new ArrayList<DoctorInfo>();
				}
				// Runs after success, failure or a parse error alike, so the screen always
				// reflects the current state of favDoctorList.
				updateDoctorInfo(DataCenter.getInstance().favDoctorList);
			}
		};
		onGetCollection.defaultShowAlert=false;
		onGetCollection.mContext=mContext;
		ServerProxy.getInstance().getFavDoctor(onGetCollection);
	}
	/**
	 * Shows the list and switches the empty-state text; INVISIBLE hides it but still keeps its
	 * space in the layout.
	 */
	private void updateDoctorInfo(ArrayList<DoctorInfo> list){
		adapter.doctorList=list;
		doc_list.setAdapter(adapter);
		if(list.size()>0){
			nothing.setVisibility(View.INVISIBLE);
		}
		else{
			nothing.setVisibility(View.VISIBLE);
		}
	}
}
