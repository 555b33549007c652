/*
 * Lets the user write a topic with a title, a body and up to eight images, then posts it to a
 * group. Images come from the camera, which writes to a timestamped file on external storage, or
 * from the picker. Each image is shrunk to a preview bitmap kept in one list, and its file path
 * goes into a parallel list; both lists live in the DataCenter singleton and are read again in
 * onResume. Sending uploads the paths one at a time: each result comes back through onUploadDone
 * and is posted to the handler, which records the returned picture id and starts the next upload.
 * After the last upload the handler calls createTopic with the comma-joined ids, and a successful
 * post shows a toast and finishes, which clears the shared lists.
 */
package com.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.model.DataCenter;
import com.net.BaseAsyncResponseHandler;
import com.net.ServerProxy;
import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;
import com.utils.ImageTools;
import com.utils.UploadUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class CreateTopicActivity extends AppBaseActivity implements
		View.OnClickListener, UploadUtils.OnUploadProcessListener {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult;
	 * UPLOAD_FILE_DONE is the handler message code.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	private static final int UPLOAD_FILE_DONE = 2;
	private static final int SCALE = 5;
	/**
	 * Number of children the image container had in onCreate; preview slot k is child startIndex +
	 * k, so the layout's own children are never touched.
	 */
	private int startIndex = 0;
	/**
	 * Timestamp chosen when the camera is launched; it names the capture file image<key>.jpg, and
	 * onActivityResult rebuilds the same path from it, which is why it is kept across
	 * instance-state saves.
	 */
	private String lastImgKey = "";
	/**
	 * Caps applied separately to each dimension of a preview bitmap, and the target longest side
	 * passed to getThumbnail.
	 */
	private int uploadW = 600;
	private int uploadH = 600;
	private String uploadFileName = "htyyUpload";
	protected TextView fromCamera;
	protected TextView fromPhone;
	protected String groupId;
	private ArrayList<Bitmap> bitmaps;
	private ArrayList<String> uploadUrls;
	private ArrayList<String> urls;
	private RelativeLayout imageContainer;
	protected RelativeLayout selectImgContainer;
	private DisplayMetrics metrics;
	private ImageView addImg;
	Button titleBarOpBtn;
	ProgressDialog dialog;
	/**
	 * Set by the first updateImageContainer call so the eight slot views are created only once.
	 */
	protected Boolean inited = false;
	/**
	 * Sizes in dp; multiplied by the display density to get pixels for the slot grid.
	 */
	protected int gap = 10;
	protected int wid = 70;
	/**
	 * Picture ids returned by the server, joined with commas, e.g. "11,12" after two uploads; sent
	 * with the topic.
	 */
	private String uploadedImages = "";

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_FILE_DONE:
				JSONObject jObject;
				try {
					// The upload response is expected to hold data.pictureId; if parsing fails the
					// id is skipped silently, but the upload chain still goes on.
					jObject = new JSONObject(msg.obj.toString());
					if (uploadedImages.length() > 0) {
						uploadedImages += ","
								+ jObject.getJSONObject("data").getString(
										"pictureId");
					} else {
						uploadedImages = jObject.getJSONObject("data")
								.getString("pictureId");
					}
				} catch (Exception e) {
				}

				// uploadUrls is drained from the front, so each completed upload starts the next
				// one; bitmaps is left unchanged.
				if (uploadUrls.size() > 0) {
					upLoad(uploadUrls.remove(0));
				} else {
					if (dialog != null)
						dialog.dismiss();
					// Title and content are read again here, when the last upload finishes, not at
					// the moment Send was pressed.
					EditText input = (EditText) findViewById(R.id.createTopicTitleInput);
					String title = input.getText().toString();
					input = (EditText) findViewById(R.id.createTopicContentInput);
					String content = input.getText().toString();
					createTopic(title, content);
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
		if (savedInstanceState != null
				&& savedInstanceState.getString("lastImgKey") != null) {
			lastImgKey = savedInstanceState.getString("lastImgKey");
		}
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			groupId = bd.getString("groupId");
		}

		initView(7, R.layout.activity_createtopic, R.layout.titlebar_child_rightbtn, "");
		titleBarOpBtn = (Button) mWindow.findViewById(R.id.titleBarOpBtn);
		titleBarOpBtn.setText("发送");

		titleBarOpBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EditText editText = (EditText) CreateTopicActivity.this.findViewById(R.id.createTopicTitleInput);
				String title = editText.getText().toString();
				editText = (EditText) CreateTopicActivity.this.findViewById(R.id.createTopicContentInput);
				String content = editText.getText().toString();
				
				// An empty title or empty content shows a toast and sends nothing.
				if(title.length() == 0){
					CommonUtil.showToask(mContext, "标题不能为空");
				} else if(content.length() == 0){
					CommonUtil.showToask(mContext, "内容不能为空");
				} else {
					// With pending paths, the non-cancelable progress dialog stays up until the
					// handler dismisses it after the final upload; without images the topic is
					// posted at once with whatever uploadedImages already holds.
					if(uploadUrls.size() > 0 ){
						dialog = ProgressDialog.show(mContext, "", "图片上传中...");
						dialog.setCancelable(false);
						upLoad(uploadUrls.remove(0));
					} else {
						createTopic(title, content);
					}
										
				}

			}
		});

		metrics = CommonUtil.getDisplayMetricsByContext(mContext);
		imageContainer = (RelativeLayout) findViewById(R.id.uploadImgContainer);
		selectImgContainer = (RelativeLayout) findViewById(R.id.selectImgContainer);
		startIndex = imageContainer.getChildCount();
		addImg = (ImageView) findViewById(R.id.createTopicAddImgBtn);
		addImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				EditText input = (EditText) findViewById(R.id.createTopicTitleInput);
				CommonUtil.hideInputMethod(mContext, input);
				// Eight matches the number of slot views built in updateImageContainer; at the
				// limit the source chooser is not shown.
				if (bitmaps.size() == 8) {
					CommonUtil.showToask(mContext, "您选择的图片已达到最大数量");
				} else {
					selectImgContainer.setVisibility(View.VISIBLE);
				}

			}
		});

		selectImgContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectImgContainer.setVisibility(View.GONE);

			}
		});

		fromCamera = (TextView) findViewById(R.id.createTopicTakePhoto);
		fromCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String status = Environment.getExternalStorageState();
				lastImgKey = String.valueOf(System.currentTimeMillis());

				// The capture only starts when external storage is mounted; otherwise the tap does
				// nothing. A missing camera app is ignored as well.
				if (status.equals(Environment.MEDIA_MOUNTED)) {
					try {
						File dir = new File(Environment
								.getExternalStorageDirectory()
								+ "/"
								+ uploadFileName);

						if (!dir.exists()) {
							dir.mkdirs();
						}

						// 开启系统相机
						Intent it = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						Uri u = null;

						// The camera app writes the full image to this file through EXTRA_OUTPUT,
						// so the result intent is not read for TAKE_PICTURE.
						File f = new File(dir, "image" + lastImgKey + ".jpg");
						u = Uri.fromFile(f);
						it.putExtra("orientation", 0);
						it.putExtra(MediaStore.EXTRA_OUTPUT, u);

						startActivityForResult(it, TAKE_PICTURE);
					} catch (ActivityNotFoundException e) {
					}
				}

			}
		});

		/**
		 * 从手机获取
		 */
		fromPhone = (TextView) findViewById(R.id.createTopicSelectFromPhone);
		fromPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent openPhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openPhotoIntent.setType("image/*");
				startActivityForResult(openPhotoIntent, CHOOSE_PICTURE);

			}
		});

	}

	/**
	 * These are DataCenter's shared lists, so clearing them removes the selection for any later
	 * screen too.
	 */
	protected void clear() {
		bitmaps.clear();
		uploadUrls.clear();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without this, a recreated activity would lose the key and could not find the photo the
		// camera just saved.
		outState.putString("lastImgKey", lastImgKey);
	}

	@Override
	protected void onResume() {

		super.onResume();
		// The lists are taken from the singleton on every resume, so selections made earlier
		// survive this activity being recreated.
		bitmaps = DataCenter.getInstance().uploadBitmaps;
		uploadUrls = DataCenter.getInstance().uploadUrls;
		updateImageContainer();
	}

	@Override
	public void finish() {
		super.finish();
		// The bitmaps and upload paths are cleared on finish.
		clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			ContentResolver cr = this.getContentResolver();
			String uploadImgUrl = "";
			switch (requestCode) {
			case TAKE_PICTURE:
				try {
					String fileName = "image" + lastImgKey + ".jpg";
					File f = new File(Environment
							.getExternalStorageDirectory()
							+ "/"
							+ uploadFileName
							+ "/" + fileName);

					// RGB_565 halves memory per pixel. If the file can't be decoded, decodeFile
					// returns null and getWidth throws before either list changes, and the
					// exception is swallowed. The clamp works per dimension: 3000x2000 gives a
					// target of 600x600, while 500x400 stays 500x400.
					Options op = new Options();
					op.inPreferredConfig = Bitmap.Config.RGB_565;
					Bitmap bitmap = BitmapFactory.decodeFile(
							f.getAbsolutePath(), op);
					bitmap = ImageTools.zoomBitmap(bitmap,
							bitmap.getWidth() > uploadW ? uploadW : bitmap
									.getWidth(),
							bitmap.getHeight() > uploadH ? uploadH : bitmap
									.getHeight());

					bitmaps.add(bitmap);
					uploadUrls.add(f.getAbsolutePath());
					updateImageContainer();
				} catch (Exception e) {

				}
				break;

			case CHOOSE_PICTURE:
				try {

					Uri originalUri = data.getData();
					Bitmap bitmap = getThumbnail(originalUri, uploadW);

					if (bitmap != null) {
						bitmap = ImageTools.zoomBitmap(bitmap,
								bitmap.getWidth() > uploadW ? uploadW : bitmap
										.getWidth(),
								bitmap.getHeight() > uploadH ? uploadH : bitmap
										.getHeight());

						// Asks the media provider for the file path behind the picked uri; if the
						// query returns null, the path stays empty and an empty string is still
						// queued for upload.
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = cr.query(originalUri, proj, null, null,
								null);

						if (cursor != null) {
							try {
								int column_index = cursor
										.getColumnIndexOrThrow(proj[0]);
								cursor.moveToFirst();
								uploadImgUrl = cursor.getString(column_index);
							} finally {
								cursor.close();
							}
						}

						// Bitmap and path are added together, so index i in both lists refers to
						// the same picture until uploads start draining uploadUrls.
						bitmaps.add(bitmap);
						uploadUrls.add(uploadImgUrl);
						updateImageContainer();
					}

				} catch (FileNotFoundException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				} catch (Exception e) {

				}

				break;
			}
		}
	}

	protected void updateImageContainer() {

		if (inited == false) {
			inited = true;
			RelativeLayout.LayoutParams params;
			ImageView img;
			params = new RelativeLayout.LayoutParams((int) (metrics.density * wid),
					(int) (metrics.density * wid));
			// Slot ids run from 0 to 7, the slot index, which viewImage passes on as the image
			// index.
			for (int i = startIndex; i < startIndex + 8; i++) {
				img = new ImageView(mContext);
				params = new RelativeLayout.LayoutParams((int) (metrics.density * wid),
						(int) (metrics.density * wid));
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				img.setId(i - startIndex);
				img.setVisibility(View.GONE);
				// The grid has four columns: slot 5 is column 1, row 1. density is multiplied
				// before truncating, so with density 2 a cell step is 2 * 80 = 160 pixels, and
				// with density 1.5 it is 120.
				params.leftMargin = (int) (metrics.density * (wid + gap)
						* ((i - startIndex) % 4));
				params.topMargin = (int) (metrics.density * (wid + gap)
						* ((i - startIndex) / 4));
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				imageContainer.addView(img);
				img.setLayoutParams(params);
				img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						viewImage(arg0.getId());
					}
				});
			}
		}

		// urls holds index strings "0", "1" and so on, not paths; viewImage hands them to the
		// pager with ViewImageIsFromRemote set false.
		urls = new ArrayList<String>();
		int i = 0;
		// Each call fills one visible slot per bitmap, and i ends at the bitmap count, which is
		// where the add button goes. With 3 bitmaps it sits at column 3, row 0; with 8 it drops to
		// column 0, row 2.
		for (int l = bitmaps.size(), len = l; i < len; i++) {
			ImageView img = (ImageView) imageContainer.getChildAt(startIndex
					+ i);
			RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) img
					.getLayoutParams());
			params.leftMargin = (int) (metrics.density * (wid + gap) * (i % 4));
			params.topMargin = (int) (metrics.density * (wid + gap) * (i / 4));
			img.setImageBitmap(bitmaps.get(i));
			img.setVisibility(View.VISIBLE);
			img.setLayoutParams(params);
			urls.add(String.valueOf(i));
		}

		RelativeLayout.LayoutParams addImgParams = ((RelativeLayout.LayoutParams) addImg
				.getLayoutParams());

		addImgParams.leftMargin = (int) (metrics.density * (wid + gap) * (i % 4));
		addImgParams.topMargin = (int) (metrics.density * (wid + gap)
				* ((int) Math.floor(i / 4)));
		addImg.setLayoutParams(addImgParams);

		// Slots past the bitmap count are hidden, so the grid shows exactly as many images as
		// there are bitmaps.
		for (int l = 8; i < l; i++) {
			ImageView img = (ImageView) imageContainer.getChildAt(startIndex
					+ i);
			img.setVisibility(View.GONE);
		}
		addImg.setVisibility(View.VISIBLE);
		selectImgContainer.setVisibility(View.GONE);

	}

	private void upLoad(String path) {

		// This local shadows the field of the same name; only "pic" reaches uploadFile.
		String uploadFileName = "pic";

		UploadUtils uploadUtil = UploadUtils.getInstance();
		// The listener is set on the shared UploadUtils instance before each upload, so results
		// come back to this activity's onUploadDone.
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

		Map<String, String> params = ServerProxy.getInstance().getUploadParams();

		uploadUtil.uploadFile(path, uploadFileName,
				ServerProxy.getInstance().getUploadUrl(), params);

	}

	@Override
	public void onClick(View arg0) {

	}

	@Override
	public void onUploadProcess(int uploadSize) {

	}

	@Override
	public void initUpload(int fileSize) {

	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		// Posted to the handler so the result is processed on the thread that created the
		// activity, the UI thread, where the views and the dialog are touched. responseCode
		// travels in arg1, but the handler does not read it.
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);

	}

	private void createTopic(String title, String content) {
		
		BaseAsyncResponseHandler onCreateTopic = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				// Only when the response reports success is a toast shown and the activity
				// finished, which also clears the shared image lists.
				if (isSuccess()) {
					try {
							CommonUtil.showToask(mContext, "发表成功!");
							CreateTopicActivity.this.finish();
					} catch (Exception e) {
						
					}
				}
			}
		};
		onCreateTopic.defaultShowAlert = true;
		onCreateTopic.waitingCancelable = false;
		onCreateTopic.mContext = this;
		// groupId comes from the launch intent's extras and is null when none were given.
		ServerProxy.getInstance().createTopic(groupId, title, content, uploadedImages, onCreateTopic);
	}

	private void viewImage(int pos) {
		DataCenter.getInstance().ViewImageIsFromRemote = false;
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", pos);
		startActivity(intent);
	}

	/**
	 * 压缩图片
	 * 
	 * @param uri
	 * @param size
	 *            最大边值
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public Bitmap getThumbnail(Uri uri, int size) throws FileNotFoundException,
			IOException {
		// The first decode only reads the dimensions; -1 means the stream could not be decoded,
		// and null is returned. The stream is reopened for the second pass because the first one
		// has been consumed.
		InputStream input = this.getContentResolver().openInputStream(uri);

		Options onlyBoundsOptions = new Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;// optional
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();
		int originalWidth = onlyBoundsOptions.outWidth;
		int originalHeight = onlyBoundsOptions.outHeight;
		if ((originalWidth == -1) || (originalHeight == -1))
			return null;
		// Both operands are ints, so the division truncates. A 2400x1800 image with size 600 gives
		// ratio 4 and sample size 4, about 600x450; 1000x800 gives ratio 1, so it decodes at full
		// size.
		double ratio = (originalHeight > originalWidth) ? originalHeight / size
				: originalWidth / size;
		if (ratio <= 1.0)
			ratio = 1.0;

		// Sample size is the largest power of two not above the ratio
		Options bitmapOptions = new Options();
		bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		bitmapOptions.inDither = true; // optional
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		input = this.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();

		return bitmap;
	}

	private static int getPowerOfTwoForSampleRatio(double ratio) {
		// Example: ratio 5.7 floors to 5, whose highest one bit is 4. s is zero only for a ratio
		// below 1, which getThumbnail already raises to 1.
		int s = Integer.highestOneBit((int) Math.floor(ratio));
		if (s == 0)
			return 1;
		else
			return s;
	}

}
