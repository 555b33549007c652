/*
 * Lets the user describe symptoms for an order and attach up to eight photos from the camera or
 * the gallery, then uploads each photo and submits the text with the returned picture ids.
 * Thumbnails and local file paths live in two parallel lists held by DataCenter, fetched in
 * onResume and emptied in finish. Picking a photo appends to both lists and redraws a fixed grid
 * of eight ImageViews plus the add button. Sending takes paths off the front of the path list one
 * at a time, and each upload result comes back through onUploadDone and the handler, which starts
 * the next upload or, after the last, calls createYuzhen.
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

/**
 * 预诊 ClassName: YuZhenActivity
 */
public class YuZhenActivity extends AppBaseActivity implements View.OnClickListener, UploadUtils.OnUploadProcessListener
{
	private String oid;

	/**
	 * Request codes for startActivityForResult, told apart in onActivityResult; UPLOAD_FILE_DONE
	 * is instead a Handler message code.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	private static final int UPLOAD_FILE_DONE = 2; // 上传完成

	Button titleBarOpBtn;

	private DisplayMetrics metrics;
	/**
	 * bitmaps and uploadUrls are index-aligned: entry i of one is the thumbnail of the file at
	 * entry i of the other. Both refer to the DataCenter lists, so changes here are seen through
	 * DataCenter.
	 */
	private ArrayList<Bitmap> bitmaps;
	private ArrayList<String> uploadUrls;
	/**
	 * Holds grid positions "0", "1", ... as strings, not paths; rebuilt on each
	 * updateImageContainer and handed to the image pager.
	 */
	private ArrayList<String> urls;
	private ImageView addImg;
	/**
	 * Timestamp that names the camera output file; onActivityResult rebuilds the same path from
	 * it, so it must not change between launching the camera and the result.
	 */
	private String lastImgKey = "";
	private int uploadW = 600;
	private int uploadH = 600;
	/**
	 * Child count of the image container before the eight thumbnail views are appended; thumbnail
	 * k is child startIndex + k.
	 */
	private int startIndex = 0;
	private String uploadFileName = "htyyUpload";
	ProgressDialog dialog;

	protected TextView fromCamera;
	protected TextView fromPhone;
	private RelativeLayout imageContainer;
	protected RelativeLayout selectImgContainer;

	/**
	 * Guards the one-time creation of the eight thumbnail views.
	 */
	protected Boolean inited = false;
	protected int gap = 10;
	protected int wid = 70;
	/**
	 * Comma-separated picture ids returned by the uploads so far, sent with the submission.
	 */
	private String uploadedImages = "";

	// 在主线程处理图片上传完成的结果，依次上传剩余图片，全部完成后提交预诊
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what) {
			case UPLOAD_FILE_DONE:
				try
				{
					// Expects a reply whose data object holds pictureId, and ids are joined as
					// "a,b,c". A reply that fails to parse only shows a toast, and the chain goes
					// on with the next file.
					JSONObject jObject = new JSONObject(msg.obj.toString());

					if (uploadedImages.length() > 0)
					{
						uploadedImages += "," + jObject.getJSONObject("data").getString("pictureId");
					}
					else
					{
						uploadedImages = jObject.getJSONObject("data").getString("pictureId");
					}
				}
				catch (Exception e)
				{
					CommonUtil.showToask(mContext, "图片上传失败");
				}

				if (uploadUrls.size() > 0)
				{
					// Each step takes one path off the front, so the list is empty once every
					// upload has been started.
					upLoad(uploadUrls.remove(0));
				}
				else
				{
					if (dialog != null)
					{
						dialog.dismiss();
					}
					// The text is read at the end of the chain, not when send was pressed.
					EditText input = (EditText) findViewById(R.id.yuzhenContentInput);
					String content = input.getText().toString();
					createYuzhen(content);
				}

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Progress callbacks do nothing; only onUploadDone drives the flow.
	 */
	@Override
	public void onUploadProcess(int uploadSize)
	{
	}

	@Override
	public void initUpload(int fileSize)
	{

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		initView(7, R.layout.activity_yuzhen, R.layout.titlebar_child_rightbtn, "我要预诊");

		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			oid = bundle.getString("oid");
		}

		titleBarOpBtn = (Button) mWindow.findViewById(R.id.titleBarOpBtn);
		titleBarOpBtn.setText("发送");

		titleBarOpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				EditText input = (EditText) findViewById(R.id.yuzhenContentInput);
				String content = input.getText().toString();

				// Empty text blocks sending even when photos are attached.
				if (content.length() == 0)
				{
					CommonUtil.showToask(mContext, "内容不能为空");
				}
				else if (uploadUrls.size() > 0)
				{
					// The non-cancelable dialog stays up across the whole upload chain and is
					// dismissed by the handler just before createYuzhen.
					dialog = ProgressDialog.show(mContext, "", "图片上传中...");
					dialog.setCancelable(false);
					upLoad(uploadUrls.remove(0));
				}
				else
				{
					createYuzhen(content);
				}
			}
		});
		metrics = CommonUtil.getDisplayMetricsByContext(mContext);

		addImg = (ImageView) findViewById(R.id.yuzhenAddImgBtn);
		imageContainer = (RelativeLayout) findViewById(R.id.yuzhenUploadImgContainer);
		// Taken before any thumbnail view is added, so it counts only the views from the layout.
		startIndex = imageContainer.getChildCount();

		addImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				EditText input = (EditText) findViewById(R.id.yuzhenContentInput);
				CommonUtil.hideInputMethod(mContext, input);

				// Eight matches the number of grid cells built in updateImageContainer.
				if (bitmaps.size() == 8)
				{
					CommonUtil.showToask(mContext, "您选择的图片已达到最大数量");
				}
				else
				{
					selectImgContainer.setVisibility(View.VISIBLE);
				}
			}
		});

		selectImgContainer = (RelativeLayout) findViewById(R.id.yuzhenSelectImgContainer);
		selectImgContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				selectImgContainer.setVisibility(View.GONE);
			}
		});

		fromCamera = (TextView) findViewById(R.id.yuzhenTakePhoto);
		fromCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				String status = Environment.getExternalStorageState();
				// A new key is taken on every tap, even when no storage is mounted and the camera
				// is not opened.
				lastImgKey = String.valueOf(System.currentTimeMillis());
				if (status.equals(Environment.MEDIA_MOUNTED))
				{ // 判断是否有SD卡
					try
					{
						// 定义文件 Sd卡目录
						File dir = new File(Environment.getExternalStorageDirectory() + "/" + uploadFileName);
						if (!dir.exists())
						{
							dir.mkdirs();
						}

						// The camera is told to write to the file named by EXTRA_OUTPUT, and
						// TAKE_PICTURE in onActivityResult reads the photo back from that same
						// path.
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						File f = new File(dir, "image" + lastImgKey + ".jpg");
						Uri u = Uri.fromFile(f);
						intent.putExtra("orientation", 0);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
						startActivityForResult(intent, TAKE_PICTURE); // 手机SD卡拍照
					}
					catch (ActivityNotFoundException ex)
					{

					}
				}
			}
		});

		fromPhone = (TextView) findViewById(R.id.yuzhenSelectFromPhone);
		fromPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openAlbumIntent.setType("image/*");
				startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-read and redrawn on every resume, so the grid matches what the shared lists hold when
		// the screen returns.
		bitmaps = DataCenter.getInstance().uploadBitmaps;
		uploadUrls = DataCenter.getInstance().uploadUrls;
		updateImageContainer();
	}

	@Override
	public void finish()
	{
		DataCenter.getInstance().resumeTag = 2;
		super.finish();
		// Both shared lists, bitmaps and uploadUrls, are emptied here.
		clear();
	}

	protected void clear()
	{
		// 清空临时表
		bitmaps.clear();
		uploadUrls.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks are ignored and leave both lists unchanged.
		if (resultCode == RESULT_OK)
		{
			ContentResolver resolver = getContentResolver();
			String path = "";
			switch (requestCode)
			{
			case TAKE_PICTURE: // 手机相机拍摄
				try
				{
					String imgName = "image" + lastImgKey + ".jpg";
					File f = new File(Environment.getExternalStorageDirectory() + "/" + uploadFileName + "/" + imgName);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// RGB_565 takes two bytes per pixel, half of ARGB_8888, for this full-size
					// decode.
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
					// Both sides are scaled by one factor so neither exceeds 600, so 1200x400 becomes 600x200.
					float scale = Math.min(1f, Math.min((float) uploadW / bitmap.getWidth(), (float) uploadH / bitmap.getHeight()));
					// Math.max keeps each side at least 1 px when a very thin image rounds to
					// zero.
					int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
					int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
					Bitmap newBitmap = ImageTools.zoomBitmap(bitmap, w, h);

					bitmaps.add(newBitmap);
					uploadUrls.add(f.getAbsolutePath());
					updateImageContainer();
				}
				catch (Exception e)
				{

				}
				break;
			case CHOOSE_PICTURE: // 选择手机相册图片
				try
				{
					Uri originalUri = data.getData();
					// getThumbnail returns null when the content is not a decodable image, and
					// nothing is added then.
					Bitmap photo = getThumbnail(originalUri, (int) uploadW);
					if (photo != null)
					{
						// Each side is clamped on its own, so an 800x300 decode is drawn at
						// 600x300.
						int w = ((photo.getWidth() > uploadW) ? uploadW : photo.getWidth());
						int h = ((photo.getHeight() > uploadH) ? uploadH : photo.getHeight());
						Bitmap newBitmap = ImageTools.zoomBitmap(photo, w, h);
						String[] projection = { MediaStore.Images.Media.DATA };
						// The upload path comes from the DATA column; if the query gives no
						// cursor, an empty path is stored next to the bitmap.
						Cursor cursor = resolver.query(originalUri, projection, null, null, null);
						if (cursor != null)
						{
							try
							{
								int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
								cursor.moveToFirst();
								path = cursor.getString(columnIndex); // 图片在的路径
							}
							finally
							{
								cursor.close();
							}
						}
						// Bitmap and path are appended together so the two lists stay
						// index-aligned.
						bitmaps.add(newBitmap);
						uploadUrls.add(path);
						updateImageContainer();
					}
					break;
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (Exception e)
				{

				}
			}
		}
	}

	protected void updateImageContainer()
	{
		int i = 0;

		if (!inited)
		{
			inited = true;

			// The cast applies after the multiply. At density 1.5 the cell is 1.5 * 70 =
			// 105 px.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (metrics.density * wid),
					(int) (metrics.density * wid));
			// Eight cells on a four-column grid: at density 1.5 each step is 1.5 * (70 + 10) = 120
			// px, so cell 5 sits at column 1, row 1, with both margins 120.
			for (i = startIndex; i < startIndex + 8; i++)
			{
				ImageView img = new ImageView(mContext);
				params = new RelativeLayout.LayoutParams((int) (metrics.density * wid), (int) (metrics.density * wid));
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The view id is the cell index, which the click listener passes to viewImage as
				// the pager position.
				img.setId(i - startIndex);
				img.setVisibility(View.GONE);
				params.leftMargin = (int) (metrics.density * (wid + gap) * ((i - startIndex) % 4));
				params.topMargin = (int) (metrics.density * (wid + gap) * ((i - startIndex) / 4));
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

				imageContainer.addView(img);
				img.setLayoutParams(params);

				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						viewImage(v.getId());
					}
				});
			}
		}

		urls = new ArrayList<String>();

		i = 0;

		int length = bitmaps.size();
		// Cell i shows bitmap i and its margins are recomputed, so the grid fills in list order.
		for (i = 0; i < length; i++)
		{
			ImageView img = (ImageView) imageContainer.getChildAt(startIndex + i);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
			params.leftMargin = (int) (metrics.density * (wid + gap) * (i % 4));
			params.topMargin = (int) (metrics.density * (wid + gap) * (i / 4));
			img.setImageBitmap(bitmaps.get(i));
			img.setVisibility(View.VISIBLE);
			img.setLayoutParams(params);

			urls.add(String.valueOf(i));
		}

		// After the loop i equals the photo count, so the add button takes the next free cell;
		// with eight photos that is column 0 of a third row.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) addImg.getLayoutParams();
		params.leftMargin = (int) (metrics.density * (wid + gap) * (i % 4));
		params.topMargin = (int) (metrics.density * (wid + gap) * (int) Math.floor(i / 4));
		addImg.setLayoutParams(params);

		// The remaining cells are hidden, so a shorter list clears thumbnails left from an earlier
		// draw.
		for (i = i; i < 8; i++)
		{
			ImageView img = (ImageView) imageContainer.getChildAt(startIndex + i);
			img.setVisibility(View.GONE);
		}

		addImg.setVisibility(View.VISIBLE);

		selectImgContainer.setVisibility(View.GONE);
	}

	@Override
	public void onUploadDone(int responseCode, String message)
	{
		// The result is passed to the handler so that the view and dialog work in handleMessage
		// runs on the thread that created the handler.
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	private void upLoad(String path)
	{
		String fileKey = "pic";
		UploadUtils uploadUtil = UploadUtils.getInstance();
		// UploadUtils is obtained through getInstance, and the listener is set again before each
		// upload so onUploadDone reaches this activity.
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

		Map<String, String> params = ServerProxy.getInstance().getUploadParams();
		uploadUtil.uploadFile(path, fileKey, ServerProxy.getInstance().getUploadUrl(), params);
	}

	@Override
	public void onClick(View arg0)
	{

	}

	/**
	 * 根据Uri获取图片并进行缩放
	 */
	public Bitmap getThumbnail(Uri uri, int size) throws FileNotFoundException, IOException
	{
		// The stream is opened twice: the first decode reads only the bounds, so no pixels are
		// allocated, and the second decodes with the sample size chosen from those bounds.
		InputStream input = this.getContentResolver().openInputStream(uri);

		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;// optional
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();

		// Bounds of -1 mean the content could not be decoded as an image.
		if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
			return null;

		int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
				: onlyBoundsOptions.outWidth;

		// Integer division on the longer side: 2000 / 600 gives 3, which
		// getPowerOfTwoForSampleRatio turns into a sample size of 2, decoding to about 1000 px.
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

	private static int getPowerOfTwoForSampleRatio(double ratio)
	{
		// Rounds the ratio down to a power of two: 3 gives 2 and 5 gives 4; a ratio below 1 floors
		// to 0 and falls back to 1.
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0)
			return 1;
		else
			return k;
	}

	private void viewImage(int pos)
	{
		// The flag is cleared before the pager opens, and urls carries cell positions, not
		// addresses.
		DataCenter.getInstance().ViewImageIsFromRemote = false;
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", pos);
		startActivity(intent);
	}

	private void createYuzhen(String content)
	{
		BaseAsyncResponseHandler onCreateYuzhen = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String result)
			{
				super.onSuccess(result);
				// The id list is reset only after a successful reply, so a retry after a failure
				// still sends the uploaded ids.
				if (isSuccess())
				{
					uploadedImages = "";
					try
					{
						CommonUtil.showToask(mContext, "发表成功!");
						YuZhenActivity.this.finish();
					}
					catch (Exception e)
					{

					}
				}
			}
		};
		onCreateYuzhen.defaultShowAlert = true;
		onCreateYuzhen.waitingCancelable = false;
		onCreateYuzhen.mContext = this;
		// The request carries oid, the text and the comma-separated id string, which is empty when
		// no photo was attached.
		ServerProxy.getInstance().prediagnosis(oid, content, uploadedImages, onCreateYuzhen);
	}
}
