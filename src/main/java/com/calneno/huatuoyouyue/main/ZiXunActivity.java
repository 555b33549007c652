/*
 * Shows a paged history of the user's questions and lets them ask new ones as text or as a
 * picture. Pages are fetched from ServerProxy. Page 1 fills the list and scrolls to its bottom,
 * and older pages are put above it when the list is scrolled to the top. A picture comes from the
 * camera or a chooser, goes up through UploadUtils, and then its returned id is sent as a
 * question. After any successful send, page 1 is reloaded. The page, the page total, the adapter's
 * list and the camera file key are shared across these steps.
 */
package com.calneno.huatuoyouyue.main;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.adapter.ZiXunAdapter;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.utils.UploadUtils;
import com.calneno.huatuoyouyue.utils.UploadUtils.OnUploadProcessListener;
import com.calneno.huatuoyouyue.vo.QuestionVO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZiXunActivity extends AppBaseActivity implements
		OnClickListener, OnUploadProcessListener {

	/**
	 * The adapter's dataList is replaced wholesale on each page load, never edited in place.
	 */
	ZiXunAdapter adapter;
	ListView list;
	private ArrayList<String> uploadUrls;
	private RelativeLayout zixunUploadImgContainer;
	
	/**
	 * The row selected after page 1 loads. It is set to the last visible row when scrolling stops
	 * at the top, and reset to 0 by clearQuestionData.
	 */
	private int lastSelection = 0;
	private int scrollX = 0;
	private int scrollY = 0;
	/**
	 * Starting at 1 means no extra page is fetched until a response reports a larger totalPage.
	 * page always holds the page number the server last returned.
	 */
	private int pageTotal = 1;
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The camera result rebuilds its file name from lastImgKey, so the key must survive the
		// activity being recreated while the camera app is open.
		if (savedInstanceState != null) {
			String savedKey = savedInstanceState.getString("lastImgKey");
			if (savedKey != null) {
				this.lastImgKey = savedKey;
			}
		}
		this.initView(7, R.layout.activity_zixun, R.layout.titlebar_child,
				"我要咨询");

		adapter = new ZiXunAdapter(mContext);
		list = (ListView) findViewById(R.id.zixunList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Tapping any row closes the picture-source panel and the keyboard.
				zixunUploadImgContainer.setVisibility(View.GONE);
				CommonUtil.hideKeyBoard(ZiXunActivity.this);
			}
		});
		list.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only once scrolling stops with the first row visible, so it fires at
				// the top of the list, where older questions go. It fetches only while the server
				// reports more pages.
				if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE)
						&& (view.getFirstVisiblePosition() == 0)) {
					ZiXunActivity.this.lastSelection = view
							.getLastVisiblePosition();
					ZiXunActivity.this.scrollX = ZiXunActivity.this.list
							.getScrollX();
					ZiXunActivity.this.scrollY = ZiXunActivity.this.list
							.getScrollY();

					// 获取更多
					if (pageTotal > page) {
						// For example, with page 1 and pageTotal 3 this requests page 2, and the
						// response handler accepts it only while page is still 1.
						getHistoryQuestion(page + 1);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		
		// Loads the first page; the response arrives asynchronously.
		getHistoryQuestion(page);

		zixunUploadImgContainer = (RelativeLayout) findViewById(R.id.zixunUploadImgContainer);
		ImageView btn = (ImageView) findViewById(R.id.zixunShowUpLoadBtn);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				zixunUploadImgContainer.setVisibility(View.VISIBLE);
			}
		});

		fromCamera = (ImageView) findViewById(R.id.zixunUploadFromCamera);
		fromCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String status = Environment.getExternalStorageState();
				// A new timestamp key per shot gives each photo its own file, image<key>.jpg,
				// under the upload folder.
				ZiXunActivity.this.lastImgKey = String.valueOf(System
						.currentTimeMillis());
				zixunUploadImgContainer.setVisibility(View.GONE);
				CommonUtil.hideKeyBoard(ZiXunActivity.this);
				// When external storage is not mounted, nothing happens and no message is shown.
				if (status.equals(Environment.MEDIA_MOUNTED)) {
					try {
						File path = new File(Environment
								.getExternalStorageDirectory()
								+ "/"
								+ ZiXunActivity.this.uploadFileName);
						if (!path.exists()) {
							path.mkdirs();
						}
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						File f = new File(path, "image"
								+ ZiXunActivity.this.lastImgKey + ".jpg");
						Uri uri = CommonUtil.cameraOutput(mContext, f);
						intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						// The photo is read back from the file in onActivityResult under
						// TAKE_PICTURE, not from the returned intent.
						startActivityForResult(intent, TAKE_PICTURE);
					} catch (ActivityNotFoundException e) {
						CommonUtil.showToask(mContext, "未找到相机应用");
					}
				}
			}
		});
		fromPhone = (ImageView) findViewById(R.id.zixunUploadFromThumb);
		fromPhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				zixunUploadImgContainer.setVisibility(View.GONE);
				CommonUtil.hideKeyBoard(ZiXunActivity.this);
				// The chosen image's content URI comes back as the result data under
				// CHOOSE_PICTURE.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				// 所有图片
				startActivityForResult(intent, CHOOSE_PICTURE);
			}
		});

		EditText txtInput = (EditText) findViewById(R.id.zixunInput);
		txtInput.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only the key-down half of Enter sends. Returning false in every branch leaves
				// the key event unconsumed, and the input text is not cleared.
				if ((KeyEvent.KEYCODE_ENTER == keyCode)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					String questionStr = txtInput.getText().toString();

					if (questionStr.length() == 0) {
						CommonUtil.showToask(mContext, "请输入内容");
						return false;
					}
					sendQuestion(questionStr, "");
					zixunUploadImgContainer.setVisibility(View.GONE);
					CommonUtil.hideKeyBoard(ZiXunActivity.this);
					return false;
				}
				return false;
			}
		});
	}

	/**
	 * Resets only the saved view position; page and pageTotal are overwritten from the response
	 * instead.
	 */
	private void clearQuestionData() {
		this.lastSelection = 0;
		this.scrollX = 0;
		this.scrollY = 0;
	}

	/**
	 * Requests one page of DataCenter.COMMENT_PER_PAGE_CNT questions and merges it into the
	 * adapter on success. Page 1 replaces the list, and a later page is prepended.
	 */
	private void getHistoryQuestion(final int pageIndex) {
		if (pageIndex == 1) {
			clearQuestionData();
		}
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				// a page asked for twice (the list stopped at its top again before it came) is added once
				if (this.isSuccess() && (pageIndex == 1 || pageIndex == ZiXunActivity.this.page + 1)) {
					try {
						JSONObject result = this.getJOject().getJSONObject(
								"data");
						// The server's page numbers overwrite the local ones, so the next
						// scroll-to-top request follows them.
						ZiXunActivity.this.page = result.getInt("page");
						ZiXunActivity.this.pageTotal = result
								.getInt("totalPage");

						JSONArray array = result.getJSONArray("list");
						int length = array.length();
						ArrayList<QuestionVO> tmpData = new ArrayList<QuestionVO>();
						for (int i = 0; i < length; i++) {
							JSONObject item = array.getJSONObject(i);
							QuestionVO question = new QuestionVO();
							question.initWithJson(item);
							// Inserting at 0 reverses the server's order: items [a, b, c] end up
							// as [c, b, a], putting the server's first item at the bottom.
							tmpData.add(0, question);
						}
						// An older page goes above the questions already shown.
						if (ZiXunActivity.this.page > 1) {
							// For example, shown rows [x, y] plus page 2's reversed rows [p, q]
							// give [p, q, x, y].
							tmpData.addAll(ZiXunActivity.this.adapter.dataList);
						}
						ZiXunActivity.this.adapter.dataList = tmpData;
						// Setting the adapter again makes the list rebuild its rows from the new
						// dataList; the selection below then places the view.
						ZiXunActivity.this.list.setAdapter(ZiXunActivity.this.adapter);

						if (ZiXunActivity.this.page == 1) {
							// 第一页永远滑动到最底部
							if (tmpData.size() > 2) {
								ZiXunActivity.this.lastSelection = tmpData
										.size() - 1;
							}
							ZiXunActivity.this.list
									.setSelection(ZiXunActivity.this.lastSelection);
						} else {
							// The previous top row now sits at index length, so selecting it keeps
							// the user where they were. For example, 10 new rows means selecting
							// row 10.
							ZiXunActivity.this.list.setSelection(length);
						}
					} catch (Exception ex) {

					}
				}
			}
		};
		handler.defaultShowAlert = false;
		handler.waitingCancelable = true;
		handler.mContext = this;

		ServerProxy.getInstance().historyQuestion(String.valueOf(pageIndex),
				DataCenter.COMMENT_PER_PAGE_CNT, handler);
	}

	private static final int SCALE = 5;// 照片缩小比例

	/**
	 * The two request codes must differ so onActivityResult can tell camera results from chooser
	 * results.
	 */
	private static final int TAKE_PICTURE = 0;

	private static final int CHOOSE_PICTURE = 1;

	/**
	 * The Message.what value that the handler below acts on.
	 */
	private static final int UPLOAD_FILE_DONE = 2;

	protected ImageView fromCamera;
	protected ImageView fromPhone;

	ProgressDialog dialog;

	private String lastImgKey = "";

	/**
	 * The folder under external storage that holds camera shots; onActivityResult rebuilds the
	 * same path.
	 */
	private String uploadFileName = "htyyUpload";
	// 上传图片分辨率
	private int uploadW = 600;
	private int uploadH = 600;

	private String uploadedImages = "";

	@Override
	public void onClick(View arg0) {
	}

	@Override
	public void finish() {
		DataCenter.getInstance().resumeTag = 2;
		super.finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("lastImgKey", this.lastImgKey);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// -1 is the value of Activity.RESULT_OK, so cancelled or failed picks are ignored.
		if (resultCode == -1) {
			ContentResolver resolver = this.getContentResolver();
			/**
			 * 因为两种方式都用到了startActivityForResult方法， 这个方法执行完后都会执行onActivityResult方法，
			 * 所以为了区别到底选择了那个方式获取图片要进行判断，
			 * 这里的requestCode跟startActivityForResult里面第二个参数对应
			 */
			try {
				if (requestCode == TAKE_PICTURE) { // 从照相机获取
					try {
						// This must match the name built in the camera click handler, or the
						// upload gets a path with no file.
						String str = "image" + this.lastImgKey + ".jpg";
						File f = new File(Environment
								.getExternalStorageDirectory()
								+ "/"
								+ this.uploadFileName + "/" + str);
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inPreferredConfig = Bitmap.Config.RGB_565;
						this.upLoad(f.getAbsolutePath());
					} catch (Exception ex) {

					}
				} else if (requestCode == CHOOSE_PICTURE) { // 从相册获取
					try {
						// 获得图片的uri
						Uri originalUri = data.getData();
						// The image is decoded only to check that the URI holds a readable image.
						// Once the check passes, the bitmap is recycled and the media-store file
						// path is uploaded.
						Bitmap thumImg = this.getThumbnail(originalUri,
								this.uploadW);
						if (thumImg != null) {
							String[] proj = { MediaStore.Images.Media.DATA };
							// 查询图片在媒体库中的路径
							Cursor cursor = resolver.query(originalUri, proj,
									null, null, null);
							String originalPath = "";
							// With no cursor, originalPath stays empty and that empty path is
							// still passed to upLoad.
							if (cursor != null) {
								try {
									int column_index = cursor
											.getColumnIndexOrThrow(proj[0]);
									// 将光标移至开头 ，这个很重要，不小心很容易引起越界
									cursor.moveToFirst();
									// 最后根据索引值获取图片路径
									originalPath = cursor.getString(column_index);
								} finally {
									cursor.close();
								}
							}
							thumImg.recycle();
							this.upLoad(originalPath);
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception ex) {

			}
		}
	}
	
	/**
	 * Registers this activity on the shared UploadUtils instance, then uploads the file under the
	 * form field "pic" with ServerProxy's URL and parameters. The result comes back through
	 * onUploadDone.
	 */
	private void upLoad(String filePath) {
		UploadUtils uploader = UploadUtils.getInstance();
		uploader.setOnUploadProcessListener(this);
		
		Map<String, String> params = ServerProxy.getInstance().getUploadParams();
		uploader.uploadFile(filePath, "pic", ServerProxy.getInstance().getUploadUrl(), params);
	}

	@Override
	public void initUpload(int fileSize) {

	}

	@Override
	public void onUploadProcess(int uploadSize) {

	}

	/**
	 * Created on the activity's thread, so handleMessage runs on that thread's looper whatever
	 * thread onUploadDone was called on.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == UPLOAD_FILE_DONE) {
				// a failed upload must not send the picture of the one before
				uploadedImages = "";
				try {
					// Expects a response of the form {"data":{"pictureId":...}}. Any parse failure
					// leaves uploadedImages empty, which leads to the failure toast below.
					JSONObject json = new JSONObject(msg.obj.toString());
					JSONObject result = json.getJSONObject("data");
					uploadedImages = result.getString("pictureId");
				} catch (Exception ex) {
					
				}
				if(uploadedImages.length() > 0) {
					// Sends a question with no text and only the picture id.
					sendQuestion("", uploadedImages);
				} else {
					if(dialog != null) {
						dialog.dismiss();
					}
					CommonUtil.showToask(mContext, "图片上传失败");
				}
				
			}			
			super.handleMessage(msg);
		}
	};

	@Override
	public void onUploadDone(int responseCode, String message) {
		// Passes the response to the handler instead of touching views here.
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	/**
	 * Posts text and picture ids (one of them may be empty). On success it reloads page 1, which
	 * replaces the list and scrolls to its last row.
	 */
	public void sendQuestion(String content, String picIds) {
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				if (isSuccess()) {
					try {
						ZiXunActivity.this.getHistoryQuestion(1);
					} catch (Exception ex) {
						
					}
				}
			}
		};
		handler.defaultShowAlert = true;
		handler.waitingCancelable = false;
		handler.mContext = this;

		ServerProxy.getInstance().sendQuestion(content, picIds, "", handler);
	}

	/**
	 * Decodes twice: first only the bounds, to find the longer side, then a sampled decode. The
	 * stream is reopened because the first decode consumes it. It returns null when the bounds
	 * come back as -1. The ratio uses integer division: a 2400x1800 image with size 600 gives
	 * 2400/600 = 4, so inSampleSize is 4, producing about 600x450. A 1000-pixel side gives
	 * 1000/600 = 1, so no scaling.
	 */
	public Bitmap getThumbnail(Uri uri, int size) throws FileNotFoundException,
			IOException {
		InputStream input = this.getContentResolver().openInputStream(uri);

		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;// optional
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();
		if ((onlyBoundsOptions.outWidth == -1)
				|| (onlyBoundsOptions.outHeight == -1)) {
			return null;
		}

		int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
				: onlyBoundsOptions.outWidth;

		double ratio = (originalSize > size) ? (originalSize / size) : 1.0;

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		bitmapOptions.inDither = true;// optional
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		input = this.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();

		return bitmap;
	}

	/**
	 * Rounds the ratio down to a power of two: 6 gives 4, and 4 stays 4. k is 0 only for ratios
	 * below 1, which are mapped to 1.
	 */
	private static int getPowerOfTwoForSampleRatio(double ratio) {
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0)
			return 1;
		else
			return k;
	}
}
