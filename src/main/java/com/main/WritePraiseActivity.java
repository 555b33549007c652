/*
 * Lets the user rate an order and write a review, then sends it to the server and closes the
 * screen once the server reports success. The did and oid extras are read from the launching
 * intent, and without extras the activity finishes at once. The title-bar send button and a hidden
 * in-layout button run the same check: empty text only shows a toast, otherwise the star rating
 * and text go to submitComment.
 */
package com.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.net.BaseAsyncResponseHandler;
import com.net.ServerProxy;
import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;

/**
 * 写评价
 * @ClassName: WritePraiseActivity
 *
 */
public class WritePraiseActivity extends AppBaseActivity
{
    private Button opBtn;
    private String did;
    private String oid;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView(7, R.layout.activity_writepraise, R.layout.titlebar_child_rightbtn, "写评价");
		
		mContext = this;
		
		// The send button is looked up on mWindow, not through this activity's findViewById as the
		// other views are.
		opBtn = (Button)mWindow.findViewById(R.id.titleBarOpBtn);
		opBtn.setText("发送");
		
		opBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				TextView txt = (TextView)findViewById(R.id.writePraiseEditTxt);
				String c = txt.getText().toString();
				// Only a fully empty text is refused; text made only of spaces passes.
				if( c.length()<1)
				{
					CommonUtil.showToask(mContext, "请输入评价内容再提交");
				}
				else
				{
						RatingBar bar = (RatingBar)findViewById(R.id.praiseRatebar);
						// The cast drops the fraction, so 3.5 stars is sent as "3". If no did
						// extra was given, String.valueOf(did) yields the text "null".
						int score = (int)bar.getRating();
						submitComment(String.valueOf(did),String.valueOf(score),c);
				}
			}
		});
		
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null)
		{
			did = bundle.getString("did");
			oid = bundle.getString("oid");
			
			Button sendPraiseBtn = (Button)findViewById(R.id.sendPraiseBtn);
			sendPraiseBtn.setVisibility(View.INVISIBLE);
			sendPraiseBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					TextView txt = (TextView)findViewById(R.id.writePraiseEditTxt);
					String c = txt.getText().toString();
					if( c.length()<1)
					{
						CommonUtil.showToask(mContext, "请输入评价内容再提交");
					}
					else
					{
							RatingBar bar = (RatingBar)findViewById(R.id.praiseRatebar);
							int score = (int)bar.getRating();
							submitComment(String.valueOf(did),String.valueOf(score),c);
					}					
				}
			});
		}
		else
		{
			finish();
		}
	}
	
	/**
     * 提交评论
     */
    void submitComment(String docid, String score, String content)
    {
        BaseAsyncResponseHandler onSubmitComment = new BaseAsyncResponseHandler()
        {
            // The toast and the close happen only when the base handler judges the reply
            // successful; otherwise the page stays open with the input kept.
            @Override
            public void onSuccess(String result)
            {
                super.onSuccess(result);
               
                if(super.isSuccess())
                {
                    try
                    {
                        CommonUtil.showToask(mContext, "评价成功");
                        WritePraiseActivity.this.finish();
                    }
                    catch (Exception e) { }
                    
                }
            }
        };
        onSubmitComment.mContext = mContext;
        // oid is read from the field when the request is made, so it must already have been set in
        // onCreate.
        ServerProxy.getInstance().submitComment(docid, score, content, oid, onSubmitComment);
    }
}
