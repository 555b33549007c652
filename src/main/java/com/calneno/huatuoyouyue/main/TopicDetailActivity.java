/*
 * Shows one circle topic with a header (title, author, text, time, avatar, thumbnail grid and best
 * answer) above a paged comment list, and lets the topic's author delete it. onCreate looks the
 * topic up in DataCenter from the intent's topicid and isMine extras and closes at once if none is
 * found. It then wires the buttons, adds the inflated header to the ListView, draws the header
 * from the cached topic and asks the server for details. The details response fills bestComments,
 * phone and cityId and redraws the header through updateView. Comments live in DataCenter's shared
 * commentList: getComment(1) empties it, later pages append to it, and the adapter is refilled
 * with the whole list each time.
 */
package com.calneno.huatuoyouyue.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.adapter.TopicDetailCommentAdapter;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.utils.syncloadbmp.ImageLoader;
import com.calneno.huatuoyouyue.vo.CircleTopicVO;
import com.calneno.huatuoyouyue.vo.TopicCommentVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicDetailActivity extends AppBaseActivity {

	ImageView setupBtn;
	private CircleTopicVO topicInfo;
	private ListView topicList;
	private TopicDetailCommentAdapter adapter;

	/**
	 * Best answer from the details response; null until one arrives, or after getFirstComment
	 * removes it, and updateView hides its block while it is null.
	 */
	private TopicCommentVO bestComments;

	private DisplayMetrics metrics;
	private ImageLoader mImageLoader;

	private LinearLayout listHead;
	/**
	 * Page number the server last reported for the loaded comments; 0 until the first page
	 * arrives, and reset to 1 by onResume before refetching.
	 */
	private int page = 0;
	private int totalComments = 0;
	TopicCommentVO parentComment; // 需要评论的父级
	/**
	 * Page count from the latest comment response; the scroll listener stops asking for pages once
	 * page reaches it.
	 */
	private int totalPage =0;
	/**
	 * Position and scroll offsets saved when the list stops on its last row, restored after the
	 * next page is appended, and reset to 0 whenever page 1 reloads.
	 */
	private int lastSelection=0;
	private int scrollX=0;
	private int scrollY=0;
	/**
	 * Author phone from the details response; stays null until that response arrives, and
	 * updateView adds it to the nickname only for role "1".
	 */
	private String phone;
	/**
	 * City id from the details response, passed on to CreateCommentActivity; still null if the
	 * new-comment button is tapped before the response arrives.
	 */
	private String cityId;
	/**
	 * Delete/cancel panel; the title-bar button shows it and either of its buttons hides it again.
	 */
	RelativeLayout topicDetailOptView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String topicid = extras.getString("topicid");
			Boolean isMine = extras.getBoolean("isMine");
			topicInfo = DataCenter.getInstance().getTopicInfo(topicid,
					isMine);
		}
		// Both a missing extras bundle and an unknown topicid end here, and returning keeps the
		// code below from using a null topicInfo.
		if (topicInfo == null) {
			CommonUtil.showToask(mContext, "话题数据获取失败，请重试");
			finish();
			return;
		}

		initView(7, R.layout.activity_topicdetail,
				R.layout.titlebar_child_righticon, "话题");
		topicDetailOptView = (RelativeLayout) findViewById(R.id.topicDetailOptView);

		((RelativeLayout) findViewById(R.id.createCommentBtn))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								CreateCommentActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("topicid", topicInfo.topicid);
						bundle.putString("content", topicInfo.desc);
						bundle.putString("cityId", cityId);	
						intent.putExtras(bundle);
						startActivity(intent);

					}
				});

		
		((Button) findViewById(R.id.deleteTopicDetailBtn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				topicDetailOptView.setVisibility(View.GONE);
				deleteTopic();

			}
		});
		((Button) findViewById(R.id.cancelTopicDetailBtn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				topicDetailOptView.setVisibility(View.GONE);
			}
		});
		setupBtn = (ImageView) mWindow
				.findViewById(R.id.titleBarOpBtn);
		setupBtn.setOnClickListener(new View.OnClickListener() {//删除操作
					@Override
					public void onClick(View v) {
						topicDetailOptView.setVisibility(View.VISIBLE);

					}
				});

		// Only the topic's author sees the title-bar button, judged by comparing the stored user
		// name with the topic's nickname.
		if (DataCenter.getInstance().myName
				.equals(topicInfo.nickName)) {
			setupBtn.setVisibility(View.VISIBLE);
		} else {
			setupBtn.setVisibility(View.GONE);
		}

		metrics = CommonUtil.getDisplayMetricsByContext(mContext);

		topicList = (ListView) findViewById(R.id.topicDetailList);
		listHead = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.listhead_topicdetail, null);
		// The header is added before setAdapter because ListView on older platform releases throws
		// if a header is added after the adapter.
		topicList.addHeaderView(listHead);
		adapter = new TopicDetailCommentAdapter(mContext, this);

		topicList.setAdapter(adapter);
		
		topicList.setOnScrollListener(new AbsListView.OnScrollListener() {
			

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					
					// getCount includes the header row, e.g. a header plus 20 comments gives a
					// count of 21, so this fires when position 20 is the last visible one.
					if(view.getLastVisiblePosition() == view.getCount() - 1) //如果滚动到最后一行     
					{

						
						lastSelection=view.getLastVisiblePosition();
						scrollX=topicList.getScrollX();
						scrollY=topicList.getScrollY();
						// E.g. with page 2 of 3 loaded, page 3 is requested; once page equals
						// totalPage nothing more is fetched.
						if (totalPage > page) {
							getComment(page + 1);
						}
					}  
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// The loader must exist before updateView, which hands it avatar and thumbnail URLs; this
		// first draw uses only the cached topic, and the details request then adds the best
		// answer, phone and city.
		mImageLoader = new ImageLoader(mContext);
		updateView();
		getTopicDetail(topicInfo.topicid);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return to this screen (e.g. from
		// CreateCommentActivity), so the comment list is rebuilt from page 1 each time.
		page = 1;
		getComment(page);
	}

	@Override
	public void finish() {
		// Sets DataCenter's resumeTag on every close path, including the early exit in onCreate
		// and the close after a successful delete.
		DataCenter.getInstance().resumeTag = 1;
		super.finish();
	}

	/**
	 * Refetches the details for the current topic; it is public, like getFirstComment, so code
	 * holding this activity (the adapter is given one) can call it.
	 */
	public void UpdateTopicDetail() {
		getTopicDetail(topicInfo.topicid);
	}

	public void getTopicDetail(String topicid) {
		BaseAsyncResponseHandler http = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (isSuccess()) {// 成功
					try {
						Log.d("话题详情",""+content);
						
						JSONObject result = getJOject();
						JSONObject data = result.getJSONObject("data");
						
						// optJSONObject gives null when bestComment is absent; bestComments then
						// keeps its previous value rather than being cleared.
						JSONObject bestJson = data.optJSONObject("bestComment");
						if (bestJson != null) {
							TopicCommentVO best = new TopicCommentVO();
							best.initWithJson(bestJson);
							bestComments = best;
						}
						
						// Only the first author entry is read; getString throws if that entry has
						// no phone, and then cityId and the redraw are skipped.
						JSONArray ar=data
								.optJSONArray("author");
						if(ar != null && ar.length()>0){
							JSONObject job=ar.getJSONObject(0);
							phone=job.getString("phone");
						}
						
						// optString returns an empty string rather than null when cityId is
						// missing.
						cityId=data.optString("cityId");
						
						Log.d("话题详情----------",phone+"===="+cityId);
						updateView();
					} catch (Exception e) {
					}
				}
			}
		};

		http.defaultShowAlert = false;
		http.waitingCancelable = true;
		http.mContext = this;

		ServerProxy.getInstance().topicDetail(topicid, http);
	}

	private void clear() {
		parentComment = null;
	}

	private void submitComment(String parentCommentID) {
		BaseAsyncResponseHandler http = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (isSuccess()) {// 成功
					try {
						page = 1;
						getComment(page);
						clear();
					} catch (Exception e) {
					}
				}
			}
		};

		http.defaultShowAlert = false;
		http.waitingCancelable = true;
		http.mContext = this;

	}

	/**
	 * Clears the shared list in place rather than replacing it, and forgets the saved scroll
	 * position so a reload starts at the top.
	 */
	private void clearCommentData() {
		DataCenter.getInstance().commentList.clear();
		lastSelection=0;
		scrollX=0;
		scrollY=0;
	}

	/**
	 * Removes one comment locally without refetching. The count is decremented and held at 0 or
	 * above, e.g. 0 stays 0. A deleted best answer leaves the block at the top.
	 */
	public void getFirstComment(String CommentID) {
		DataCenter.getInstance().deleteCommentById(CommentID);
		// When the removed comment is the best answer, bestComments is cleared and the header
		// redrawn so its block is hidden.
		if (bestComments != null && CommentID.equals(bestComments.commentId)) {
			bestComments = null;
			updateView();
		}
		// The adapter gets a fresh copy of the shared list, so later changes to commentList reach
		// it only at the next refill.
		adapter.datalist = new ArrayList<TopicCommentVO>(DataCenter.getInstance().commentList);
		adapter.notifyDataSetChanged();
	
		totalComments--;
		totalComments=(totalComments<=0)?0:totalComments;
		TextView commentCntTxtView = (TextView) listHead
				.findViewById(R.id.topicDetailCommentCntTxt);
		commentCntTxtView.setText("(" + String.valueOf(totalComments) + ")");
	
	}

	private void getComment(int page) {
		// The clear runs right away, before the request, so a page-1 fetch replaces the comments
		// while later pages append to them.
		if (page == 1) {
			clearCommentData();
		}
		BaseAsyncResponseHandler http = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// a page asked for twice (the list stopped at its end again before it came) is added once
				if (isSuccess() && (page == 1 || page == TopicDetailActivity.this.page + 1)) {// 成功
					try {
						Log.d("获取评论",""+content);
						ArrayList<TopicCommentVO> list = DataCenter
								.getInstance().commentList;

						JSONObject result = getJOject();
						JSONObject data = result.getJSONObject("data");
						// page, total and totalPage come from the response, so page tracks what
						// arrived rather than what was asked for; getInt throws if any is missing,
						// which skips the list update.
						TopicDetailActivity.this.page = data.getInt("page");
						totalComments = data.getInt("total");
						totalPage = data.getInt("totalPage");

						JSONArray datalist = data.getJSONArray("list");
						int len = datalist.length();
						for (int i = 0; i < len; i++) {
							TopicCommentVO commentInfo = new TopicCommentVO();
							commentInfo.initWithJson(datalist.getJSONObject(i));
							// Each comment is tagged with this topic's id before it joins the
							// shared list.
							commentInfo.topicId = topicInfo.topicid;
							list.add(commentInfo);
						}

							// The adapter is emptied and then given the whole accumulated list, so
							// every page redraws all comments, e.g. three pages of ten hand it 30
							// items.
							if (adapter != null) {
								adapter.datalist.clear();
								adapter.notifyDataSetChanged();
							}

						adapter.updateList(list);
						// After page 1, the position saved by the scroll listener is restored so
						// the list stays where the reader stopped instead of jumping to the top.
						if(TopicDetailActivity.this.page>1){
							topicList.setSelection(lastSelection);
							topicList.scrollTo(scrollX, scrollY);
						}
						
						TextView commentCntTxtView = (TextView) listHead
								.findViewById(R.id.topicDetailCommentCntTxt);
						commentCntTxtView.setText("(" + String.valueOf(totalComments)
								+ ")");
					} catch (Exception e) {
					}
				}
			}
		};

		http.defaultShowAlert = false;
		http.waitingCancelable = true;
		http.mContext = this;

		// The page number is sent as a string, together with the fixed page size from DataCenter.
		ServerProxy.getInstance().searchComments(topicInfo.topicid,
				DataCenter.COMMENT_PER_PAGE_CNT, String.valueOf(page), http);
	}

	/**
	 * The screen closes only when the server confirms the deletion; otherwise it stays open, and
	 * the panel has already been hidden by the click.
	 */
	private void deleteTopic() {

		BaseAsyncResponseHandler http = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (isSuccess()) {// 成功
					finish();
				}
			}
		};

		http.defaultShowAlert = false;
		http.waitingCancelable = true;
		http.mContext = this;

		ServerProxy.getInstance().deleteTopic(topicInfo.topicid, http);
	}

	/**
	 * Redraws every header field from topicInfo, bestComments and phone; it runs again after each
	 * details response and after a best answer is removed, so the thumbnail rows reuse their
	 * existing views.
	 */
	private void updateView() {

		// 标题
		TextView titleTxtView = (TextView) listHead
				.findViewById(R.id.topicDetailTitle);
		titleTxtView.setText(topicInfo.title);

		// 昵称
		TextView hostNickNameTxtView = (TextView) listHead
				.findViewById(R.id.topicDetailAuthorName);
		hostNickNameTxtView.setText(topicInfo.nickName);
		if(DataCenter.getInstance().role.equals("1") && phone != null){// 附带电话号码
			hostNickNameTxtView.setText(topicInfo.nickName+"("+phone+")");
		}
		// 内容
		TextView contentTxtView = (TextView) listHead
				.findViewById(R.id.topicDetailContent);
		contentTxtView.setText(topicInfo.desc);

		// 最合适的答案
		RelativeLayout bestAnswerLayout = (RelativeLayout) listHead
				.findViewById(R.id.topicDetailBestAnswer);
		// An empty commentId counts as no best answer.
		if (bestComments == null || bestComments.commentId.length() <= 0) {
			bestAnswerLayout.setVisibility(View.GONE);
		} else {
			bestAnswerLayout.setVisibility(View.VISIBLE);
			TextView bestAnswerTxtView = (TextView) listHead
					.findViewById(R.id.topicDetailBestAnswerAuthorName);
			bestAnswerTxtView.setText(bestComments.nickName);

			bestAnswerTxtView = (TextView) listHead
					.findViewById(R.id.topicDetailBestAnswerCreateTime);
			bestAnswerTxtView.setText(CommonUtil
					.getTimePastDescribe2(bestComments.time));

			TextView bestAnswerContentTxtView = (TextView) listHead
					.findViewById(R.id.topicDetailBestAnswerContent);
			bestAnswerContentTxtView.setText(bestComments.content);

			ImageView bestAnswerHeadImgView = (ImageView) listHead
					.findViewById(R.id.topicDetailBestAnswerHeadImg);
			if (bestComments.authorLogo.length() > 0) {
				// Clearing the background drops a head icon left by an earlier draw before the
				// loader sets the avatar.
				bestAnswerHeadImgView.setBackgroundResource(0);
				mImageLoader.DisplayImage(bestComments.authorLogo,
						bestAnswerHeadImgView, false);
			} else {
				bestAnswerHeadImgView
						.setBackgroundResource(R.drawable.login_head_icon);
			}

		}

		// 创建时间
		TextView createTimeTxtView = (TextView) listHead
				.findViewById(R.id.topicDetailCreateTime);
		createTimeTxtView.setText(CommonUtil
				.getTimePastDescribe2(topicInfo.time));

		// 头像
		ImageView headImgView = (ImageView) listHead
				.findViewById(R.id.topicDetailHeadImg);
		if (topicInfo.authorLogo.length() > 0) {
			headImgView.setBackgroundResource(0);
			mImageLoader.DisplayImage(topicInfo.authorLogo, headImgView, false);
		} else {
			headImgView.setBackgroundResource(R.drawable.login_head_icon);
		}

		// 添加图片的items
		LinearLayout hostRecordContainer1 = (LinearLayout) listHead
				.findViewById(R.id.topicDetailThumbsContainer1);
		LinearLayout hostRecordContainer2 = (LinearLayout) listHead
				.findViewById(R.id.topicDetailThumbsContainer2);
		if (topicInfo.thumbList == null || topicInfo.thumbList.size() <= 0) {
			hostRecordContainer1.setVisibility(View.GONE);
			hostRecordContainer2.setVisibility(View.GONE);
		} else {
			// 最多放几列
			int maxColumnCnt = 4;
			int cnt = topicInfo.thumbList.size();
			// The first row gets getGridNumColumns(cnt) images and the second row gets the rest,
			// e.g. 7 images give 4 and 3, 5 give 3 and 2, and 3 give 3 and none.
			maxColumnCnt = getGridNumColumns(cnt);
			hostRecordContainer1.setVisibility(View.VISIBLE);
			if (cnt > maxColumnCnt) {
				hostRecordContainer2.setVisibility(View.VISIBLE);
			} else {
				hostRecordContainer2.setVisibility(View.GONE);
			}
			// Width is always a quarter of (screen width − 65·density), whatever the column count.
			// With 720 px at density 2: (720 − 130) / 4 = 147 px.
			int itemWidth = metrics.widthPixels;
			itemWidth = itemWidth - (int) (65 * metrics.density);
			itemWidth = itemWidth / 4;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					itemWidth, itemWidth);
			layoutParams.leftMargin = (int) (10 * metrics.density);

			// 输出
			ImageView item;
			int i;
			// Children are reused by index and created only when the row has too few, so repeated
			// redraws don't grow the row.
			for (i = 0; i < maxColumnCnt; ++i) {
				if (hostRecordContainer1.getChildCount() > i) {
					item = (ImageView) hostRecordContainer1.getChildAt(i);
					item.setBackgroundResource(0);
				} else {
					item = new ImageView(mContext);
					// The view id holds the image's index in thumbList, which the click handler
					// passes to viewImage; second-row ids are offset by the first-row count.
					item.setId(i);
					hostRecordContainer1.addView(item);
					item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int topicImgIndex = v.getId();
							viewImage(topicImgIndex, topicInfo.thumbList);
						}
					});
				}
				item.setScaleType(ImageView.ScaleType.CENTER_CROP);
				item.setVisibility(View.VISIBLE);
				item.setLayoutParams(layoutParams);

				mImageLoader.DisplayImage(topicInfo.thumbList.get(i), item,
						false);

			}
			// Views left from an earlier, longer draw are hidden rather than removed.
			int childCnt = hostRecordContainer1.getChildCount();
			while (i < childCnt) {
				item = (ImageView) hostRecordContainer1.getChildAt(i);
				item.setVisibility(View.GONE);
				++i;
			}

			// E.g. 7 images and 4 columns: i runs 0 to 2 and shows thumbList entries 4 to 6.
			for (i = 0; i < cnt - maxColumnCnt; ++i) {
				if (hostRecordContainer2.getChildCount() > i) {
					item = (ImageView) hostRecordContainer2.getChildAt(i);
					item.setBackgroundResource(0);
				} else {
					item = new ImageView(mContext);
					item.setId(i + maxColumnCnt);
					hostRecordContainer2.addView(item);
					item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int topicImgIndex = v.getId();
							viewImage(topicImgIndex, topicInfo.thumbList);
						}
					});
				}
				item.setScaleType(ImageView.ScaleType.CENTER_CROP);
				item.setVisibility(View.VISIBLE);
				item.setLayoutParams(layoutParams);

				mImageLoader.DisplayImage(
						topicInfo.thumbList.get(i + maxColumnCnt), item, false);

			}
			childCnt = hostRecordContainer2.getChildCount();
			while (i < childCnt) {
				item = (ImageView) hostRecordContainer2.getChildAt(i);
				item.setVisibility(View.GONE);
				++i;
			}

		}

	}

	/**
	 * Marks in DataCenter that the images come from remote URLs, then opens the pager over the
	 * list at index i.
	 */
	public void viewImage(int i, ArrayList<String> imageUrlList) {

		DataCenter.getInstance().ViewImageIsFromRemote = true;
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", imageUrlList);
		intent.putExtra("image_index", i);
		startActivity(intent);
	}

	/**
	 * Maps image count to first-row width: 1 to 3 stay in one row, 4 gives 2 (2 plus 2), 5 and 6
	 * give 3, and 7 or more give 4.
	 */
	private int getGridNumColumns(int cnt) {
		if (cnt > 6)
			return 4;
		if (cnt > 4)
			return 3;
		if (cnt > 3)
			return 2;
		return cnt;
	}
}
