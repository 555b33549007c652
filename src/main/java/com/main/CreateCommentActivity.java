/*
 * Lets the user write a comment on a topic, attach up to eight pictures from the camera or the
 * gallery, upload them one at a time and then submit the text with the returned picture ids. The
 * bitmap list and the path list come from the shared DataCenter singleton, are re-read on each
 * resume, and must stay index-aligned because thumbnails show one and uploads consume the other.
 * Sending starts a chain: each upload result comes back through a Handler, which appends the
 * picture id and then either uploads the next path or submits the comment. The shared lists are
 * emptied when the activity finishes.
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
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.model.DataCenter;
import com.net.BaseAsyncResponseHandler;
import com.net.ServerProxy;
import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;
import com.utils.ImageTools;
import com.utils.UploadUtils;
import com.utils.UploadUtils.OnUploadProcessListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Of the upload listener callbacks, only onUploadDone does work; the progress and init callbacks
 * have empty bodies.
 */
public class CreateCommentActivity extends AppBaseActivity
		implements OnClickListener, OnUploadProcessListener {
	// 上传照片
	private static final int TAKE_PICTURE = 0;
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private static final int CHOOSE_PICTURE = 1;

	private static final int SCALE = 5;

	/**
	 * Used as Message.what when an upload result is handed to the handler.
	 */
	private static final int UPLOAD_FILE_DONE = 2; // 上传文件完成

	Button titleBarOpBtn;
	/**
	 * Shown as non-cancelable while the upload chain runs and dismissed by the handler once no
	 * paths remain.
	 */
	ProgressDialog dialog;
	// 选择的图片
	private ArrayList<Bitmap> bitmaps;

	protected TextView fromCamera, fromPhone;

	/**
	 * Overlay holding the camera and gallery choices; tapping the overlay itself hides it.
	 */
	protected RelativeLayout selectImgContainer;

	/**
	 * Its density converts the dp sizes wid and gap to pixels.
	 */
	private DisplayMetrics metrics;

	/**
	 * Keeps its layout-defined children first; the eight thumbnail slots are appended after them.
	 */
	private RelativeLayout imageContainer;
	private ImageView addImg;

	/**
	 * Holds the strings "0" to "n-1", one per shown bitmap, which are handed to the image pager
	 * instead of real paths.
	 */
	private ArrayList<String> urls;

	/**
	 * Child count before the slots are added, so slot i is child startIndex + i.
	 */
	private int startIndex = 0;
	/**
	 * 拍照图片文件名中的时间戳
	 */
	private String lastImgKey = "";

	/**
	 * Upper bounds applied to each side independently when a picked or captured bitmap is zoomed.
	 */
	private int uploadW = 600, uploadH = 600;

	/**
	 * 保存地址的目录名
	 */
	private String uploadFileName = "htyyUpload";

	/**
	 * Makes sure the eight slots are created only on the first layout pass.
	 */
	protected Boolean inited = false;

	protected int gap = 10;
	/**
	 * Thumbnail side and spacing in dp; at density 2 a thumbnail is 140 px and the grid pitch is
	 * 160 px.
	 */
	protected int wid = 70;
	/**
	 * Stays null when the intent carries no extras, and is passed as-is to the submit call.
	 */
	protected String topicid;

	/**
	 * File paths parallel to bitmaps; the upload chain consumes this list from the front with
	 * remove(0).
	 */
	private ArrayList<String> uploadUrls;

	/**
	 * 本次上传后的图片id
	 */
	private String uploadedImages = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			this.topicid = b.getString("topicid");
		}

		initView(7, R.layout.activity_createcomment,
				R.layout.titlebar_child_rightbtn, "");
		titleBarOpBtn = (Button) mWindow.findViewById(R.id.titleBarOpBtn);
		titleBarOpBtn.setText("发送");
		titleBarOpBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				EditText temp = (EditText) findViewById(R.id.createCommentContentInput);
				String content = temp.getText().toString();

				// Checks the raw text length, so text made only of spaces still passes.
				if (temp.length() == 0) {
					CommonUtil.showToask(mContext, "内容不能为空");
				} else if (uploadUrls.size() > 0) {
					// 有图片需要先上传
					dialog = ProgressDialog.show(mContext, "", "图片上传中...");
					dialog.setCancelable(false);
					// Takes the first path off the shared list to start the chain; the handler
					// uploads the rest in order.
					upLoad(uploadUrls.remove(0));
				} else {
					// 直接提交评论
					submitComment(content);
				}
			}
		});
		metrics = CommonUtil.getDisplayMetricsByContext(mContext);

		imageContainer = (RelativeLayout) findViewById(R.id.createCommentUploadImgContainer);
		selectImgContainer = (RelativeLayout) findViewById(R.id.createCommentSelectImgContainer);
		startIndex = imageContainer.getChildCount();

		addImg = (ImageView) findViewById(R.id.createCommentAddImgBtn);

		addImg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				EditText temp = (EditText) findViewById(R.id.createCommentContentInput);
				CommonUtil.hideInputMethod(mContext, temp);

				// The limit of eight matches the number of thumbnail slots built in
				// updateImageContainer.
				if (bitmaps.size() == 8) {
					CommonUtil.showToask(mContext, "您选择的图片已达到最大数量");
					return;
				}
				selectImgContainer.setVisibility(View.VISIBLE);
			}
		});

		selectImgContainer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectImgContainer.setVisibility(View.GONE);
			}
		});

		fromCamera = (TextView) findViewById(R.id.createCommentTakePhoto);
		fromCamera.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String status = Environment.getExternalStorageState();
				// The timestamp is stored before launching the camera so onActivityResult can
				// rebuild the same file name; a later capture overwrites it.
				lastImgKey = String.valueOf(System.currentTimeMillis());
				// When external storage is not mounted, nothing is launched and no message is
				// shown.
				if (status.equals(Environment.MEDIA_MOUNTED)) {
					try {
						File dir = new File(Environment
								.getExternalStorageDirectory()
								+ "/"
								+ uploadFileName);
						if (!dir.exists())
							dir.mkdirs();
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						File f = new File(dir, "image" + lastImgKey + ".jpg");
						Uri uri = Uri.fromFile(f);
						intent.putExtra("orientation", 0);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						startActivityForResult(intent, TAKE_PICTURE);
					} catch (ActivityNotFoundException e) {
						CommonUtil.showToask(mContext, "无法启动相机");
					}
				}
			}
		});

		fromPhone = (TextView) findViewById(R.id.createCommentSelectFromPhone);
		fromPhone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openAlbumIntent.setType("image/*");
				startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);

			}
		});

	}

	/**
	 * Empties the shared DataCenter lists so the next comment screen starts without the previous
	 * pictures.
	 */
	protected void clear() {
		bitmaps.clear();
		uploadUrls.clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The lists are the singleton's own objects, so additions made here are visible to other
		// screens using them.
		bitmaps = DataCenter.getInstance().uploadBitmaps;
		uploadUrls = DataCenter.getInstance().uploadUrls;
		updateImageContainer();
	}

	@Override
	public void finish() {
		super.finish();
		clear();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap photo = null;
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; cancelled picks leave both lists unchanged.
		if (resultCode == -1) {
			ContentResolver resolver = this.getContentResolver();
			switch (requestCode) {
			case TAKE_PICTURE:
				try {
					String file = "image" + lastImgKey + ".jpg";
					File f = new File(Environment
							.getExternalStorageDirectory()
							+ "/"
							+ uploadFileName + "/" + file);					

					BitmapFactory.Options options = new BitmapFactory.Options();
					// RGB_565 uses 2 bytes per pixel instead of 4, halving the decoded size.
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					photo = BitmapFactory.decodeFile(f.getAbsolutePath(),
							options);
					 // Each side is clamped on its own: 1200x900 becomes 600x600 and 400x800
					 // becomes 400x600. A failed decode leaves photo null, and the resulting
					 // exception falls into the toast below.
					 photo = ImageTools.zoomBitmap(photo,photo.getWidth()> uploadW ?uploadW : photo.getWidth(),photo.getHeight()>uploadH?uploadH:photo.getHeight());
					bitmaps.add(photo);
					uploadUrls.add(f.getAbsolutePath());
					updateImageContainer();
				} catch (Exception e) {
					CommonUtil.showToask(mContext, "照片读取失败");

				}
				break;
			case CHOOSE_PICTURE:
				try {
					Uri imgUri = data.getData();

					// Subsamples while decoding so the longest side lands near uploadW before the
					// final zoom.
					photo = getThumbnail(imgUri, uploadW);
					if (photo != null) {
						photo = ImageTools.zoomBitmap(photo,photo.getWidth()> uploadW ?uploadW : photo.getWidth(),photo.getHeight()>uploadH?uploadH:photo.getHeight());

						String status;

						// Looks up the file path for the content URI, because the upload works
						// from a path; without a cursor an empty path is stored.
						String[] realFilePathCol = { MediaStore.Images.ImageColumns.DATA };
						Cursor cursor = resolver.query(imgUri,
								realFilePathCol, null, null, null);
						if (cursor != null) {
							try {
								int columnIndex = cursor
										.getColumnIndexOrThrow(realFilePathCol[0]);
								cursor.moveToFirst();
								status = cursor.getString(columnIndex);
							} finally {
								cursor.close();
							}
						} else {
							status = "";
						}

						// The bitmap and path are appended together, which keeps both lists
						// index-aligned.
						bitmaps.add(photo);
						uploadUrls.add(status);
						updateImageContainer();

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

	/**
	 * Lays out selected bitmaps in a four-column grid, places the add button in the next free
	 * cell, hides unused slots and closes the chooser overlay.
	 */
	protected void updateImageContainer() {
		if (!inited) {
			inited = true;
			LayoutParams pl = new LayoutParams((int) this.metrics.density * wid,
					(int) this.metrics.density * wid);

			for (int i = startIndex; i < startIndex + 8; i++) {
				ImageView img = new ImageView(mContext);
				LayoutParams lp = new LayoutParams((int) this.metrics.density * wid,
						(int) this.metrics.density * wid);

				img.setScaleType(ScaleType.CENTER_CROP);
				// The id is the slot index 0 to 7 and is passed to viewImage as the pager
				// position.
				img.setId(i - startIndex);
				img.setVisibility(View.GONE);
				// Slot index 5 gives column 5 % 4 = 1 and row 5 / 4 = 1.
				lp.leftMargin = (int) this.metrics.density * (wid + gap)
						* ((i - startIndex) % 4);

				lp.topMargin = (int) this.metrics.density * (wid + gap)
						* ((i - startIndex) / 4);

				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

				imageContainer.addView(img);
				img.setLayoutParams(lp);
				img.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						viewImage(v.getId());
					}
				});
			}
		}
		// Rebuilt on every call so the pager list always matches the current bitmap count.
		urls = new ArrayList<String>();
		int i, length;
		for (i = 0, length = bitmaps.size(); i < length; i++) {
			ImageView img = (ImageView) imageContainer.getChildAt(startIndex
					+ i);

			LayoutParams lp = (LayoutParams) img.getLayoutParams();
			lp.leftMargin = (int) this.metrics.density * (wid + gap) * (i % 4);
			lp.topMargin = (int) this.metrics.density * (wid + gap) * (i / 4);

			img.setImageBitmap(bitmaps.get(i));
			img.setVisibility(View.VISIBLE);
			img.setLayoutParams(lp);
			urls.add(String.valueOf(i));
		}

		// After the loop, i equals the bitmap count, so the add button takes the next cell. Three
		// pictures put it at column 3, row 0; eight put it at column 0, row 2.
		LayoutParams lp = (LayoutParams) addImg.getLayoutParams();
		lp.leftMargin = (int) this.metrics.density * (wid + gap) * (i % 4);
		lp.topMargin = (int) this.metrics.density * (wid + gap) * (int) Math
				.floor(i / 4);

		addImg.setLayoutParams(lp);

		// Hides slots above the current count, for example after the lists were cleared.
		for (; i < 8; i++) {
			ImageView img = (ImageView) imageContainer.getChildAt(startIndex
					+ i);
			img.setVisibility(View.GONE);
		}

		addImg.setVisibility(View.VISIBLE);

		selectImgContainer.setVisibility(View.GONE);

	}

	// 上传文件至服务器
	private void upLoad(String url) {
		// Multipart field name under which the file is sent.
		String fileKey = "pic";
		UploadUtils uploadUtil = UploadUtils.getInstance();
		// The listener is set on the singleton before each upload so results come back to this
		// activity.
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态
		Map<String, String> params = ServerProxy.getInstance().getUploadParams();
		uploadUtil.uploadFile(url, fileKey, ServerProxy.getInstance()
				.getUploadUrl(), params);
	}
	public void onClick(View v) {

	}

	/**
	 * 接口回调
	 * 
	 * @param uploadSize
	 * @see com.utils.UploadUtils.OnUploadProcessListener#onUploadProcess(int)
	 */
	public void onUploadProcess(int uploadSize) {
	}

	/**
	 * 接口回调
	 * 
	 * @param fileSize
	 * @see com.utils.UploadUtils.OnUploadProcessListener#initUpload(int)
	 */
	public void initUpload(int fileSize) {
	}

	/**
	 * 接口回调上传图片完成
	 * 
	 * @param responseCode
	 * @param message
	 * @see com.utils.UploadUtils.OnUploadProcessListener#onUploadDone(int,
	 *      java.lang.String)
	 */
	public void onUploadDone(int responseCode, String message) {
		// Results are relayed through the handler, which was created on the main thread, so list
		// and view updates happen there.
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	/**
	 * 发表评论
	 * 
	 * @param content
	 */
	private void submitComment(String content) {
		// The activity finishes, which also clears the shared lists, only when the response
		// reports success.
		BaseAsyncResponseHandler onSubmitComment = new BaseAsyncResponseHandler() {
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (this.isSuccess()) {
					try {
						CommonUtil.showToask(mContext, "发表成功");
						CreateCommentActivity.this.finish();
					} catch (Exception ex) {
					}
				}
			}
		};
		onSubmitComment.defaultShowAlert = false;
		onSubmitComment.waitingCancelable = true;
		onSubmitComment.mContext = this;

		ServerProxy.getInstance().submitCommentCircle(this.topicid, "", content,
				uploadedImages, onSubmitComment);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_FILE_DONE:
				try {
					// Expects a JSON body whose data object has a pictureId; a parse failure is
					// skipped and the chain still continues.
					JSONObject jObject = new JSONObject(msg.obj.toString());

					// The first id is stored alone and later ones get a leading comma: ids 11 then
					// 12 give "11,12".
					if (uploadedImages.length() > 0) {
						uploadedImages += (","
								+ jObject.getJSONObject("data").getString(
										"pictureId"));
					} else {
						uploadedImages = jObject.getJSONObject("data")
								.getString("pictureId");
					}
				} catch (Exception ex) {
				}
				// While paths remain the chain continues; the last result dismisses the dialog and
				// submits the current text.
				if (uploadUrls.size() > 0) {
					upLoad(uploadUrls.remove(0));
				} else {
					if (dialog != null) {
						dialog.dismiss();
					}
					EditText temp = (EditText) findViewById(R.id.createCommentContentInput);
					String content = temp.getText().toString();
					submitComment(content);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 查看大图
	 * 
	 * @param pos
	 */
	private void viewImage(int pos) {

		// Marks the pager's images as local; the index strings in urls refer to these in-memory
		// pictures.
		DataCenter.getInstance().ViewImageIsFromRemote = false;

		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", pos);
		startActivity(intent);
	}

	/**
	 * Decodes in two passes: a bounds-only pass to read the size, then a subsampled decode. The
	 * stream is opened twice because the first pass consumes it. Returns null when the size cannot
	 * be read.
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
		int originalWidth = onlyBoundsOptions.outWidth;
		int originalHeight = onlyBoundsOptions.outHeight;
		if ((originalWidth == -1) || (originalHeight == -1))
			return null;

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

		// 按最长边与目标尺寸的比例计算采样率
		double ratio = 1;
		int maxOrg = originalWidth > originalHeight ? originalWidth
				: originalHeight;
		if (maxOrg > size) {
			// Integer division: a 2000 px long side with size 600 gives 3, which becomes a sample
			// size of 2 and a 1000 px result.
			ratio = maxOrg / size;
		}

		bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);

		bitmapOptions.inDither = true;// optional
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		input = this.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();

		return bitmap;
	}

	/**
	 * Returns the largest power of two not above floor(ratio), with 1 as the minimum: 5.0 gives 4
	 * and 0.5 gives 1.
	 */
	private static int getPowerOfTwoForSampleRatio(double ratio) {
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0)
			return 1;
		else
			return k;
	}
}
