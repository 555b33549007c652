/*
 * Lists health circles, either the user's own or those of one category, and opens a circle's topic
 * list when a row is tapped. The list is fetched again on every onResume and stored in DataCenter,
 * where the topic screen looks the circle up. An empty result shows the "nothing" text instead.
 */
package com.calneno.huatuoyouyue.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.adapter.CircleInfoAdapter;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.vo.CircleInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleListActivity extends AppBaseActivity{
	
	private CircleInfoAdapter adapter;

    /**
     * All three are overwritten from the launching extras. cateName also becomes the screen title.
     */
    private Boolean isMine = false;
    private String cateId = "";
    private String cateName = "";
    private TextView nothing;
	
	@Override
	protected void onCreate(Bundle icicle){
		super.onCreate(icicle);
        mContext = this;
		
		Bundle b = this.getIntent().getExtras();
		// Without extras, isMine stays false and cateId stays empty, and these are the values the
		// request sends.
		if(b != null){
            isMine = b.getBoolean("isMine");
            cateId = b.getString("cateId");
            cateName = b.getString("cateName");
		}
		initView(7,R.layout.activity_circlelist,R.layout.titlebar_child,cateName);

		adapter = new CircleInfoAdapter(mContext);
		ListView list = (ListView) findViewById(R.id.circleList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// A null info ends the tap without opening a screen.
            	CircleInfo info = adapter.getcircleInfo(position);
            	if(info != null){
            		Intent it = new Intent(mContext, CircleTopicListActivity.class);
            		Bundle b = new Bundle();
            		b.putString("groupId", info.groupId);
                    // groupId and isMine tell the topic screen which DataCenter list to find the
                    // circle in.
                    b.putBoolean("isMine", isMine);
                    b.putString("groupName", info.name);
            		it.putExtras(b);
            		startActivity(it);
            	}
            }
        });
        nothing =  (TextView) findViewById(R.id.circleListNothing);
	}
    @Override
    public void finish(){
        DataCenter.getInstance().resumeTag = 1;

        super.finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list each time the user comes back
        // from a circle's topics.
        getCircleInfo();
    }

    //获取健康圈信息
    private void getCircleInfo() {
        BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler(){
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if(isSuccess()){
                    try{
                        JSONObject  jobj = super.getJOject().getJSONObject("data");



                        JSONArray jsonArray = jobj.getJSONArray("list");

                        ArrayList<CircleInfo> tempList = new ArrayList<CircleInfo>();
                        CircleInfo info = null;
                        JSONObject mjobj = null;
                        int len = jsonArray.length();
                        for(int i=0;i<len;i++){
                            mjobj = jsonArray.getJSONObject(i);
                            info = new CircleInfo();
                            info.initWithJson(mjobj);
                            tempList.add(info);
                        }
                        // circleList is replaced on every load, but myFocusCircleTypeList only
                        // when isMine. That way, browsing a category does not overwrite the user's
                        // own list.
                        DataCenter.getInstance().circleList = tempList;
                        // the user's own circles: the topic screen looks them up in this list
                        if(isMine){
                            DataCenter.getInstance().myFocusCircleTypeList = tempList;
                        }

                        adapter.dataList = tempList;
                        adapter.notifyDataSetChanged();
                        // Zero circles shows the nothing text; one or more hides it.
                        int visible = len > 0 ? View.GONE : View.VISIBLE;
                        nothing.setVisibility(visible);
                    }catch (Exception e){

                    }
                }
            }
        };
        // The wait can be cancelled and the default alert is off. A parse error falls into the
        // empty catch above and leaves the old list shown.
        handler.defaultShowAlert = false;
        handler.waitingCancelable = true;
        handler.mContext = this;
        ServerProxy.getInstance().searchGroups(isMine, cateId, handler);
    }


}
