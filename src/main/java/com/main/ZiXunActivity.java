/*
 * Shows a paged list of past questions and lets the user send a new one, either as text typed and
 * sent with Enter or as a photo taken with the camera or picked from the gallery. A photo goes
 * from onActivityResult to upLoad, UploadUtils reports back through onUploadDone, the handler
 * reads the returned picture id, and sendQuestion sends it. A successful send reloads page 1
 * through getHistoryQuestion. Scrolling to the top of the list requests the next older page, which
 * is merged above the rows already shown. lastImgKey is saved in the instance state so the
 * camera's output file can still be found if the activity is recreated while the camera is open.
 */
package com.main;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.adapter.ZiXunAdapter;
import com.model.DataCenter;
import com.net.BaseAsyncResponseHandler;
import com.net.ServerProxy;
import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;
import com.utils.UploadUtils;
import com.vo.QuestionVO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZiXunActivity extends AppBaseActivity implements View.OnClickListener,
		UploadUtils.OnUploadProcessListener {
	ZiXunAdapter adapter;
	ListView list;
	/**
	 * Row and scroll offsets recorded when an older page is requested, used to put the view back
	 * after the list is rebuilt.
	 */
	private int lastSelection = 0;
	private int scrollX = 0;
	private int scrollY = 0;
	/**
	 * page is the last page loaded and pageTotal the server's page count; both are overwritten
	 * from each accepted response.
	 */
	private int pageTotal = 1;
	private int page = 1;
	/**
	 * Timestamp that names the camera output file; onActivityResult rebuilds the same file name
	 * from it.
	 */
	private String lastImgKey = "";
	private String uploadFileName = "htyyUpload";
	private int uploadW = 600;
	private int uploadH = 600;
	private String uploadedImages = "";
	private RelativeLayout zixunUploadImgContainer;
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	private static final int UPLOAD_FILE_DONE = 2;
	private static final int SCALE = 5;
	ProgressDialog dialog;
	protected ImageView fromCamera;
	protected ImageView fromPhone;
	private ArrayList<String> uploadUrls;
	/**
	 * Created on the thread that builds the activity, so upload results posted from onUploadDone
	 * are handled there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_FILE_DONE:
				uploadedImages = "";
				try {
					// msg.obj is the upload response text; any parse failure leaves uploadedImages
					// empty and takes the failure branch below.
					JSONObject jObject = new JSONObject(msg.obj.toString());
					uploadedImages = jObject.getJSONObject("data").getString(
							"pictureId");
				} catch (Exception e) {
				}
				// A question is only sent when a non-empty pictureId was read; otherwise the
				// progress dialog is dismissed, the user is told and nothing is sent.
				if(uploadedImages.length()>0){
					// An image question is sent with empty text and the picture id.
					sendQuestion("", uploadedImages);
				}else{
					if(dialog!=null){
						dialog.dismiss();
					}
					CommonUtil.showToask(mContext, "图片上传失败");
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		if (savedInstanceState != null) {
			// Restores the key so a photo taken before recreation is still looked up under the
			// same name.
			lastImgKey = savedInstanceState.getString("lastImgKey", "");
		}
		initView(7, R.layout.activity_zixun, R.layout.titlebar_child, "我要咨询");
		adapter = new ZiXunAdapter(mContext);
		list = (ListView) findViewById(R.id.zixunList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> view, View item,
					int position, long id) {
				// Tapping any row closes the upload panel and the keyboard.
				zixunUploadImgContainer.setVisibility(View.GONE);
				CommonUtil.hideKeyBoard(ZiXunActivity.this);
			}
		});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// State 0 is idle. When the first row is visible, the list is at its
				// top, where older questions sit, so the next page is requested while pages
				// remain.
				if (scrollState == 0 && view.getFirstVisiblePosition() == 0) {
					// Position is recorded before the request so the older page can be merged
					// without jumping the view.
					lastSelection = view.getLastVisiblePosition();
					scrollX = list.getScrollX();
					scrollY = list.getScrollY();
					if (pageTotal > page) {
						getHistoryQuestion(page + 1);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// 历史问答

		getHistoryQuestion(page);
		zixunUploadImgContainer = (RelativeLayout) findViewById(R.id.zixunUploadImgContainer);
		ImageView zixunShowUpLoadBtn = (ImageView) findViewById(R.id.zixunShowUpLoadBtn);
		zixunShowUpLoadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zixunUploadImgContainer.setVisibility(View.VISIBLE);
			}
		});
		fromCamera = (ImageView) findViewById(R.id.zixunUploadFromCamera);
		fromCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String status = Environment.getExternalStorageState();
				// Set before the camera starts; the same value is read back when the picture
				// returns.
				lastImgKey = System.currentTimeMillis() + "";
				zixunUploadImgContainer.setVisibility(View.GONE);
				CommonUtil.hideKeyBoard(ZiXunActivity.this);
				// When external storage is not mounted the tap only closes the panel and nothing
				// is launched.
				if (status.equals(Environment.MEDIA_MOUNTED)) {
					try {
						File dir = new File(Environment
								.getExternalStorageDirectory()
								+ "/"
								+ uploadFileName);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						File f = new File(dir, "image" + lastImgKey + ".jpg");
						Uri u = com.calneno.huatuoyouyue.utils.CommonUtil.cameraOutput(mContext, f);
						intent.putExtra("orientation", 0);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
						// With no camera app, ActivityNotFoundException is caught and nothing
						// happens.
						startActivityForResult(intent, TAKE_PICTURE);
					} catch (ActivityNotFoundException e) {
					}
				}
			}
		});
		fromPhone = (ImageView) findViewById(R.id.zixunUploadFromThumb);
		fromPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zixunUploadImgContainer.setVisibility(View.GONE);
				CommonUtil.hideKeyBoard(ZiXunActivity.this);
				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openAlbumIntent.setType("image/*");
				startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);// 采用ForResult打开
			}
		});

		final EditText txtInput = (EditText) findViewById(R.id.zixunInput);
		txtInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					String content = txtInput.getText().toString();
					if (content.length()==0) {
						CommonUtil.showToask(mContext, "请输入内容");
					} else {
						sendQuestion(content, "");
						zixunUploadImgContainer.setVisibility(View.GONE);
						CommonUtil.hideKeyBoard(ZiXunActivity.this);
					}
				}
				// Returning false leaves the key event unconsumed; the input text is not cleared
				// here.
				return false;
			}
		});
	}

	private void clearMyTopicData() {
		// Resets the saved position so a fresh page 1 load does not reuse offsets from an older
		// page.
		lastSelection = 0;
		scrollX = 0;
		scrollY = 0;
	}

	private void getHistoryQuestion(final int infoPage) {
		if (infoPage == 1) {
			clearMyTopicData();
		}
		BaseAsyncResponseHandler onGetHistoryQuestion = new BaseAsyncResponseHandler() {

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				boolean booleanValue = isSuccess();
				try {
					// a page asked for twice (the list stopped at its top again before it came) is added once
					if (booleanValue && (infoPage == 1 || infoPage == page + 1)) {
						JSONObject jObject = getJOject().getJSONObject("data");
						// The page number stored is the one the server reports, so the next scroll
						// requests one past it.
						page = jObject.getInt("page");
						pageTotal = jObject.getInt("totalPage");
						JSONArray arr = jObject.getJSONArray("list");
						int length = arr.length();
						ArrayList<QuestionVO> questionList = new ArrayList<QuestionVO>();
						for (int i = 0; i < length; i++) {
							QuestionVO vo = new QuestionVO();
							vo.initWithJson(arr.getJSONObject(i));
							// Inserting at index 0 reverses the server order.
							questionList.add(0, vo);
						}
						// An older page goes above the questions already shown.
						if (page > 1) {
							// For example, page 2 with ten rows becomes those ten reversed,
							// followed by every row already shown.
							questionList.addAll(adapter.dataList);
						}
						adapter.dataList = questionList;
						// Setting the adapter again rebuilds the list from the new dataList.
						list.setAdapter(adapter);
						if (page == 1) {
							// On page 1 with more than two rows the last, newest row is selected;
							// otherwise lastSelection, reset to 0 for page 1, is used.
							if (questionList.size() > 2) {
								lastSelection = questionList.size() - 1;
							}
							list.setSelection(lastSelection);
						} else {
							// Applies the scroll offsets recorded when the list stopped at its
							// top.
							list.scrollTo(scrollX, scrollY);
						}
					}
				} catch (Exception e) {
				}
			}
		};
		onGetHistoryQuestion.defaultShowAlert = false;// 禁止设置后弹出alert
		onGetHistoryQuestion.waitingCancelable = true;// 请求完成前可取消该次请求
		onGetHistoryQuestion.mContext = this;
		// The page number is sent as a string together with the fixed per-page count.
		ServerProxy.getInstance().historyQuestion(String.valueOf(infoPage),
				DataCenter.COMMENT_PER_PAGE_CNT, onGetHistoryQuestion);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("lastImgKey", lastImgKey);
	}

	@Override
	public void finish() {
		// Sets a shared flag in DataCenter before the activity closes.
		DataCenter.getInstance().resumeTag = 2;
		super.finish();
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed picks and captures are ignored.
		if (resultCode == RESULT_OK) {
			ContentResolver resolver = getContentResolver();
			switch (requestCode) {
			// 相机获取图片
			case TAKE_PICTURE:
				try {
					// Must match the name built in the camera click handler, which is why
					// lastImgKey is kept across recreation.
					String imgName = "image" + lastImgKey + ".jpg";
					File f = new File(Environment.getExternalStorageDirectory()
							+ "/" + uploadFileName + "/" + imgName);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					upLoad(f.getAbsolutePath());
				} catch (Exception e) {
				}
				break;
			// 相册获取图片
			case CHOOSE_PICTURE:
				try {
					Uri originalUri = data.getData();
					// Decoding a thumbnail checks that the Uri holds a readable image; if it does
					// not, photo is null and nothing is uploaded.
					Bitmap photo = getThumbnail(originalUri, uploadW);
					if (photo != null) {
						String path = "";
						String[] pojo = { MediaStore.Images.Media.DATA };
						Cursor cursor = resolver.query(originalUri, pojo, null,
								null, null);
						// If the query returns no cursor, path stays empty and that empty path is
						// passed to upLoad.
						if (cursor != null) {
							try {
								int columnIndex = cursor
										.getColumnIndexOrThrow(pojo[0]);
								cursor.moveToFirst();
								path = cursor.getString(columnIndex);
							} finally {
								cursor.close();
							}
						}
						// The bitmap served only as a check, so it is freed before the upload.
						photo.recycle();
						upLoad(path);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		}
	}

	private void upLoad(String path) {
		String fileKey = "pic";
		// Registers this activity on the shared UploadUtils instance before starting, so
		// onUploadDone reaches it.
		UploadUtils uploadUtil = UploadUtils.getInstance();
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态
		Map<String, String> params = ServerProxy.getInstance()
				.getUploadParams();
		// The file goes under form field "pic" with the URL and parameters supplied by
		// ServerProxy.
		uploadUtil.uploadFile(path, fileKey,
				ServerProxy.getInstance().getUploadUrl(), params);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onUploadProcess(int uploadSize) {
	}

	@Override
	public void initUpload(int fileSize) {
	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		// Wraps the response in a message so handleMessage parses it and decides whether to send
		// the question.
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	/**
	 * Exactly one of content and img is non-empty in the calls shown; on success page 1 is
	 * reloaded so the new question appears at the bottom.
	 */
	public void sendQuestion(String content, String img) {
		BaseAsyncResponseHandler onSendQuestion = new BaseAsyncResponseHandler() {

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if (isSuccess()) {
					try {
						getHistoryQuestion(1);
					} catch (Exception e) {
					}
				}
			}
		};
		onSendQuestion.defaultShowAlert = true;
		onSendQuestion.waitingCancelable = false;
		onSendQuestion.mContext = this;
		ServerProxy.getInstance().sendQuestion(content, img, "", onSendQuestion);
	}

	/**
	 * Decodes in two passes, first reading only the bounds and then decoding with a power-of-two
	 * sample size. For 2400x1800 and size 600, originalSize is 2400, ratio is 2400/600 = 4, and
	 * the result is about 600x450. Because the division is integer, 1000/600 gives ratio 1 and no
	 * scaling. Returns null when the bounds can't be read.
	 */
	public Bitmap getThumbnail(Uri uri, int size) throws FileNotFoundException,
			IOException {
		Bitmap bitmap = null;
		InputStream input = this.getContentResolver().openInputStream(uri);
		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;// optional
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();
		// A bounds decode that fails leaves the outWidth and outHeight of -1, meaning the stream
		// is not a decodable image.
		if ((onlyBoundsOptions.outWidth == -1)
				|| (onlyBoundsOptions.outHeight == -1))
			return null;

		int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
				: onlyBoundsOptions.outWidth;

		double ratio = (originalSize > size) ? (originalSize / size) : 1.0;

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = ZiXunActivity.getPowerOfTwoForSampleRatio(ratio);
		bitmapOptions.inDither = true; // optional
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		input = this.getContentResolver().openInputStream(uri);
		bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();
		return bitmap;
	}

	private static int getPowerOfTwoForSampleRatio(double ratio) {
		// Rounds down to a power of two, so 5.0 gives 4 and 3.0 gives 2; a ratio below 1 gives 0,
		// which is raised to 1.
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0) {
			k = 1;
		}
		return k;
	}
}
