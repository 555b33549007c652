/*
 * Lists circles, either the user's own or all circles of one category, chosen by the extras.
 * onCreate reads isMine, cateId and cateName, sets the title, and wires list taps to open the
 * topic list of the tapped circle. onResume requests the circles every time the screen becomes
 * visible; the response is stored both in DataCenter and in the adapter before the list is
 * refreshed. finish sets a resume flag in DataCenter before closing.
 */
package com.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.CircleInfoAdapter;
import com.model.DataCenter;
import com.net.BaseAsyncResponseHandler;
import com.net.ServerProxy;
import com.calneno.huatuoyouyue.R;
import com.vo.CircleInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//圈子列表
public class CircleListActivity extends AppBaseActivity {
	private CircleInfoAdapter adapter;
	private TextView nothing;
	/**
	 * Read from the extras and sent with the search request; also passed on to the topic list
	 * screen.
	 */
	private Boolean isMine = false;//我的圈子列表或全部圈子列表
	private String cateId = "";
	private String cateName = ""; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Bundle bundle = getIntent().getExtras() ;
		if( bundle != null ) {
			isMine = bundle.getBoolean("isMine");
			cateId = bundle.getString("cateId");
			cateName = bundle.getString("cateName");
		}
		// The title is cateName, so the extras must be read before initView.
		initView(7, R.layout.activity_circlelist, R.layout.titlebar_child, cateName);
		
		adapter = new CircleInfoAdapter(mContext);
		ListView list = (ListView) findViewById(R.id.circleList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// A null result skips the tap without opening anything.
            	CircleInfo circleInfo = adapter.getcircleInfo( position ) ;
        		if( circleInfo != null ) {
        			Intent intent = new Intent(mContext, CircleTopicListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("groupId", circleInfo.groupId);
					bundle.putBoolean("isMine", isMine);
					bundle.putString("groupName", circleInfo.name);
					intent.putExtras(bundle);
					startActivity(intent);
        		}
            	
            }
		});
		nothing = (TextView)findViewById(R.id.circleListNothing);
		
	}
	
	//返回时设置恢复标记
	@Override
	public void finish(){
		// The flag is set before super.finish so it is already in DataCenter when the previous
		// screen resumes.
		DataCenter.getInstance().resumeTag = 1;
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requests run on every resume, so returning from a topic list reloads the circles.
		getCircleInfo();
	}

	private void getCircleInfo() {
		BaseAsyncResponseHandler onGetCircleInfo = new BaseAsyncResponseHandler() {

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if( isSuccess() ) {
					try {
						JSONObject jObject = getJOject();
						JSONObject data = jObject.getJSONObject("data");
						JSONArray jarray = data.getJSONArray("list");
						ArrayList<CircleInfo> list = new ArrayList<CircleInfo>();
						int length = jarray.length();
						for (int i = 0; i < length; i++) {
							CircleInfo vo = new CircleInfo();
							vo.initWithJson(jarray.getJSONObject(i));
							list.add(vo);
						}
						// The same list object is shared by DataCenter and the adapter, so both
						// see identical data.
						DataCenter.getInstance().circleList = list;
						adapter.dataList = list;
						adapter.notifyDataSetChanged();
						// An empty list shows the empty-state text; any circles hide it with GONE,
						// freeing its space.
						nothing.setVisibility(length > 0 ? View.GONE : View.VISIBLE);
					} catch (Exception e) {

					}
				}
			}
		};
        onGetCircleInfo.defaultShowAlert = false;
        // Circles come from one searchGroups call, filtered by isMine and cateId.
        onGetCircleInfo.waitingCancelable = true;
		onGetCircleInfo.mContext = this;
		ServerProxy.getInstance().searchGroups(isMine, cateId, onGetCircleInfo);
	}

}
