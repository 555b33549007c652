/*
 * Screen for writing a topic with a title, body text and up to eight pictures taken with the
 * camera or picked from the gallery. Each picture is scaled, shown in a four-column grid, and kept
 * as a bitmap plus a file path in two lists shared through the DataCenter singleton, with equal
 * indexes in both. On send, the paths are uploaded one after another: onUploadDone passes each
 * result to the handler, which collects the returned picture ids and either starts the next upload
 * or posts the topic through ServerProxy. A successful post finishes the screen, and finish
 * empties the shared lists.
 */
package com.calneno.huatuoyouyue.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.utils.ImageTools;
import com.calneno.huatuoyouyue.utils.UploadUtils;
import com.calneno.huatuoyouyue.utils.UploadUtils.OnUploadProcessListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class CreateTopicActivity extends AppBaseActivity implements OnClickListener,
		OnUploadProcessListener {

	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	/**
	 * SCALE: no code in this class reads it.
	 */
	private static final int SCALE = 5;
	ProgressDialog dialog;
	/**
	 * The message code that onUploadDone sets and the handler switches on.
	 */
	private static final int UPLOAD_FILE_DONE = 2;
	Button titleBarOpBtn;
	protected String groupId;
	private DisplayMetrics metrics;
	private ImageView addImg;
	private ArrayList<Bitmap> bitmaps;
	private ArrayList<String> uploadUrls;
	// the paths still to upload in this send; uploadUrls keeps them while the pictures are shown
	private ArrayList<String> pendingUrls;
	private ArrayList<String> urls;
	/**
	 * How many children the image container has from the layout. The eight generated picture views
	 * start at this child index.
	 */
	private int startIndex = 0;
	private RelativeLayout imageContainer;
	protected RelativeLayout selectImgContainer;
	/**
	 * Timestamp that names the camera's output file. It is saved in the instance state so
	 * onActivityResult can rebuild the same file name if the activity was recreated while the
	 * camera app was open.
	 */
	private String lastImgKey ="";
	
	protected TextView fromCamera;
	protected TextView fromPhone;
	/**
	 * Bounds in pixels that both picture sources are scaled to fit.
	 */
	private int uploadW = 600;
	private int uploadH = 600;
	/**
	 * Folder under external storage where camera shots are written.
	 */
	private String uploadFileName = "htyyUpload";
	protected Boolean inited = false;
	/**
	 * Grid cell size (wid) and spacing (gap) in dp, multiplied by the display density when laid
	 * out.
	 */
	protected int gap = 10;
	protected int wid = 70;
	/**
	 * Comma-separated picture ids returned by the server, sent with the topic. It stays an empty
	 * string when there are no pictures.
	 */
	private String uploadedImages = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		if(savedInstanceState != null && savedInstanceState.getString("lastImgKey") != null){
			lastImgKey = savedInstanceState.getString("lastImgKey");
		}
		// The bitmaps and uploadUrls lists belong to DataCenter, so they outlive this activity.
		// onResume fetches them again before redrawing.
		bitmaps = DataCenter.getInstance().uploadBitmaps;
		uploadUrls = DataCenter.getInstance().uploadUrls;
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			groupId = bundle.getString("groupId");
		}
		
		// Sets the content and title-bar layouts. The title-bar button is looked up in mWindow
		// right after this call.
		initView(7, R.layout.activity_createtopic, R.layout.titlebar_child_rightbtn, "");
		titleBarOpBtn = (Button)mWindow.findViewById(R.id.titleBarOpBtn);
		titleBarOpBtn.setText("发送");
		titleBarOpBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String title = ((EditText)findViewById(R.id.createTopicTitleInput)).getText().toString();
				String contentString = ((EditText)findViewById(R.id.createTopicContentInput)).getText().toString();
				
				if(title.length() == 0){
					CommonUtil.showToask(mContext, "标题不能为空");
					return;
				}
				
				if(contentString.length() == 0){
					CommonUtil.showToask(mContext, "内容不能为空");
					return;
				}
				
				// Pictures are sent one at a time. remove(0) takes each path off a copy of the
				// shared list, and the handler starts the next one until the copy is empty, then
				// posts the topic. The dialog can't be cancelled, so the chain runs to the end.
				// A retry after a failed post uploads the pictures shown again.
				uploadedImages = "";
				if(uploadUrls.size() > 0){
					dialog = ProgressDialog.show(mContext, "", "图片上传中...");
					dialog.setCancelable(false);
					pendingUrls = new ArrayList<String>(uploadUrls);
					upLoad(pendingUrls.remove(0));
				}else {
					createTopic(title,contentString);
				}
			}
		});
		
		metrics = CommonUtil.getDisplayMetricsByContext(mContext);
		imageContainer = (RelativeLayout)findViewById(R.id.uploadImgContainer);
		selectImgContainer = (RelativeLayout)findViewById(R.id.selectImgContainer);
		// Read before updateImageContainer adds its views, so it counts only the children defined
		// in the layout.
		startIndex = imageContainer.getChildCount();
		addImg = (ImageView)findViewById(R.id.createTopicAddImgBtn);
		
		addImg.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				EditText titleText = (EditText)findViewById(R.id.createTopicTitleInput);
				CommonUtil.hideInputMethod(mContext, titleText);
				// Eight is the grid's capacity. updateImageContainer builds exactly eight picture
				// views, so the picker is not offered once eight are shown.
				if(bitmaps.size() == 8){
					CommonUtil.showToask(mContext, "您选择的图片已达到最大数量");
				}else {
					selectImgContainer.setVisibility(View.VISIBLE);
				}
			}
		});
		
		selectImgContainer.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				selectImgContainer.setVisibility(View.GONE);
			}
		});
		
		fromCamera = (TextView)findViewById(R.id.createTopicTakePhoto);
		fromCamera.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String status=Environment.getExternalStorageState();
		        // The key is renewed on every tap, even when storage is not mounted. In that case
		        // nothing else happens and no message is shown.
		        lastImgKey = String.valueOf(System.currentTimeMillis());
		        if(status.equals(Environment.MEDIA_MOUNTED)){
		              try{
		                  File dataPath=new File(Environment.getExternalStorageDirectory()+"/"+uploadFileName);  
		                  if(!dataPath.exists()){
		                	  dataPath.mkdirs();
		                  }
		                  Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		                  // The camera writes to the Uri that CommonUtil.cameraOutput returns for
		                  // this file. The photo is then read from the file, not from the result
		                  // intent.
		                  Uri uri=CommonUtil.cameraOutput(mContext, new File(dataPath, "image"+lastImgKey+".jpg"));
		                  intent.putExtra("orientation", 0);
		                  intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		                  startActivityForResult(intent, TAKE_PICTURE);
		              }catch(ActivityNotFoundException e){
		                  CommonUtil.showToask(mContext, "未找到相机应用");
		              }
		          } 
			}
		});
		
		fromPhone = (TextView)findViewById(R.id.createTopicSelectFromPhone);
		fromPhone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent choosedFromLocalIntent = new Intent(Intent.ACTION_GET_CONTENT);
				choosedFromLocalIntent.setType("image/*");
				startActivityForResult(choosedFromLocalIntent, CHOOSE_PICTURE); 
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("lastImgKey", lastImgKey);
	}

	/**
	 * Empties both shared lists together, which keeps their indexes aligned.
	 */
	protected void clear(){
		bitmaps.clear();
		uploadUrls.clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up pictures added while another screen was in front, then redraws the grid.
		bitmaps = DataCenter.getInstance().uploadBitmaps;
		uploadUrls = DataCenter.getInstance().uploadUrls;
		updateImageContainer();
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void finish() {
		super.finish();
		// Empties the shared picture lists so the next visit to this screen starts without this
		// topic's pictures.
		clear();
	}
	
	/**
	 * Only RESULT_OK is handled. A cancelled camera or picker changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			ContentResolver resolver = getContentResolver();
			switch (requestCode) {
			case TAKE_PICTURE:
                try{
            		// Rebuilds the path the camera was told to write to from the saved lastImgKey.
            		String filename = "image"+lastImgKey+".jpg";
    				File outputDirectory=new File(Environment.getExternalStorageDirectory()+"/"+uploadFileName+"/"+filename);
    				
    				Options options=new BitmapFactory.Options();
    	            // RGB_565 takes 2 bytes per pixel instead of 4, which halves the memory of a
    	            // full-size photo before it is scaled down.
    	            options.inPreferredConfig= Config.RGB_565;
	                Bitmap bm = BitmapFactory.decodeFile (outputDirectory.getAbsolutePath(), options);
	                
	                // The bitmap is scaled to fit within 600x600, keeping its shape. If the file can't be
	                // decoded, bm is null, and the resulting exception is swallowed below, so no
	                // picture is added.
	                Bitmap bitmap = ImageTools.zoomBitmapToFit(bm, uploadW, uploadH);
                    bitmaps.add(bitmap);
                    
                    // The bitmap and its path are added together, so index i in bitmaps matches
                    // index i in uploadUrls.
                    uploadUrls.add(outputDirectory.getAbsolutePath());
                    
                    
                    updateImageContainer();
	                
                }catch(Exception e){
                    CommonUtil.showToask(mContext, "照片读取失败");
                }
				
				
				break;
			case CHOOSE_PICTURE:
                try{
                    Uri uri = data.getData();
                    // Decodes a reduced copy whose longer side is roughly 600 pixels or more. It
                    // is then scaled exactly to fit.
                    Bitmap bm = getThumbnail(uri, uploadW);
                    
                    if(bm != null){
                    	Bitmap bitmap = ImageTools.zoomBitmapToFit(bm, uploadW, uploadH);
                        
                        // The DATA column gives the file path that is later handed to the
                        // uploader.
                        String[] proj = { MediaStore.Images.Media.DATA };

                        // 好像是android多媒体数据库的封装接口，具体的看Android文档  
                          Cursor cursor = resolver.query(uri, proj, null, null, null);  
                          String path;
                          if(cursor != null){
                            try{
                            // 按我个人理解 这个是获得用户选择的图片的索引值  
                            int column_index = cursor.getColumnIndexOrThrow(proj[0]);  
                            // 将光标移至开头 ，这个很重要，不小心很容易引起越界  
                            cursor.moveToFirst();  
                            // 最后根据索引值获取图片路径  
  							path = cursor.getString(column_index);
                            }finally{
  							 cursor.close();
                            }
  						}else {
  							// When the query returns no cursor, the path is recorded as an empty
  							// string, so both lists still gain one entry each.
  							path = "";
  						} 
                          
                          bitmaps.add(bitmap);
                          uploadUrls.add(path);
                        
                        updateImageContainer();
                    }
                }catch(FileNotFoundException e){
                    e.printStackTrace();
                }catch(IOException e){
                    e.printStackTrace();
                }catch(Exception e){
                    
                }
				break;
			}
		}
	}
	
	/**
	 * On the first call, creates eight hidden ImageViews with ids 0 to 7, placed in a four-column
	 * grid. Every call then shows one view per bitmap, moves the add button into the next free
	 * cell, and hides the remaining views. For example, with five pictures the add button goes to
	 * column 1, row 1, that is one cell (wid + gap) times density right and one cell down.
	 */
	protected void updateImageContainer(){
		if(!inited){
			inited = true;
			int i = startIndex;
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int)(metrics.density * wid),(int)(metrics.density * wid));
			for (; i < startIndex + 8; i++) {
				ImageView im = new ImageView(mContext);
				RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams((int)(metrics.density * wid),(int)(metrics.density * wid));
				im.setScaleType(ScaleType.CENTER_CROP);
				// The view id equals its grid position, and viewImage uses it as the starting page
				// index.
				im.setId(i - startIndex);
				im.setVisibility(View.GONE);
				pm.leftMargin = (int)(metrics.density * (wid + gap)) * ((i - startIndex) % 4);
				pm.topMargin = (int)(metrics.density * (wid + gap)) * ((i - startIndex) / 4);
				pm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				pm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				imageContainer.addView(im);
				im.setLayoutParams(pm);
				
				im.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						viewImage(v.getId());
					}
				});
			}
		}
		
		
		// Rebuilt on each redraw: index strings "0", "1", … that ImagePagerActivity receives, with
		// ViewImageIsFromRemote set to false.
		urls = new ArrayList<String>();
		
		int i = 0;
		int size = bitmaps.size();
		for (; i < size; i++) {
			ImageView im = (ImageView)imageContainer.getChildAt(startIndex + i);
			RelativeLayout.LayoutParams pm = (RelativeLayout.LayoutParams)im.getLayoutParams();
			pm.leftMargin = (int)(metrics.density * (wid + gap)) * (i % 4);
			pm.topMargin = (int)(metrics.density * (wid + gap)) * (i / 4);
			im.setImageBitmap((Bitmap)bitmaps.get(i));
			im.setVisibility(View.VISIBLE);
			im.setLayoutParams(pm);
			
			urls.add(String.valueOf(i));
		}
		
		RelativeLayout.LayoutParams pm = (RelativeLayout.LayoutParams)addImg.getLayoutParams();
		pm.leftMargin = (int)(metrics.density * (wid + gap)) * (i % 4);
		pm.topMargin = (int)(metrics.density * (wid + gap)) * (int)Math.floor(i / 4);
		addImg.setLayoutParams(pm);

		// Hides the slots past the last picture, which matters after clear() or when fewer
		// pictures remain.
		for (; i < 8; i++) {
			ImageView im = (ImageView)imageContainer.getChildAt(startIndex + i);
			im.setVisibility(View.GONE);
		}
		
		addImg.setVisibility(View.VISIBLE);
		selectImgContainer.setVisibility(View.GONE);
	}

	/**
	 * Uploads one file under the form field "pic" to the server's upload address with its
	 * parameters. The listener is set on the singleton uploader before each upload, so the result
	 * comes back to this activity.
	 */
	private void upLoad(String path) {
		UploadUtils uploadUtil = UploadUtils.getInstance();
		uploadUtil.setOnUploadProcessListener(this);
		
		Map<String, String> map = ServerProxy.getInstance().getUploadParams();
		
		uploadUtil.uploadFile(path, "pic", ServerProxy.getInstance().getUploadUrl(),
				map);
	}

	@Override
	public void initUpload(int fileSize) {
	}
	
	/**
	 * Created during construction with the no-argument Handler constructor, so it is bound to the
	 * main thread's looper. Upload results are therefore handled on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPLOAD_FILE_DONE:
				// 记录图片id，继续上传下一张，全部上传完后发表话题
				try{
					// Expects a JSON body with data.pictureId. For example, ids 11 and then 12
					// build "11,12". A body that doesn't parse shows a toast, and that picture's
					// id is left out.
					JSONObject obj = new JSONObject(msg.obj.toString());
					if(uploadedImages.length() > 0){
						uploadedImages += "," + obj.getJSONObject("data").getString("pictureId");
					}else {
						uploadedImages = obj.getJSONObject("data").getString("pictureId");
					}
					
				}catch(Exception e){
					CommonUtil.showToask(mContext, "图片上传失败");
				}
					
				// The chain continues whether or not the last upload succeeded. Once pendingUrls
				// is empty, the topic is posted with the current title and body text.
				if(pendingUrls.size() > 0){
					upLoad(pendingUrls.remove(0));
				}else {
					if(dialog != null)
					dialog.dismiss();
					String title = ((EditText)findViewById(R.id.createTopicTitleInput)).getText().toString();
					String contentString = ((EditText)findViewById(R.id.createTopicContentInput)).getText().toString();
					
					createTopic(title,contentString);
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onUploadProcess(int uploadSize) {
		
	}
	
	/**
	 * 上传完成回调，交给handler处理
	 */
	@Override
	public void onUploadDone(int responseCode, String message) {
		// Only what and obj are read by the handler. arg1 carries the response code along unused.
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}
	
	/**
	 * Posts the topic with the group id from the intent extras (null when none were passed), the
	 * collected picture ids, and the hospital selected in DataCenter. It finishes the screen only
	 * when the base handler's isSuccess() reports success.
	 */
	private void createTopic(String title,String content){
		BaseAsyncResponseHandler callback = new BaseAsyncResponseHandler() {
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (isSuccess()) {
					try {
						CommonUtil.showToask(mContext, "发表成功!");
						CreateTopicActivity.this.finish();
					} catch (Exception e) {
					}
				}
			}
		};
		callback.defaultShowAlert = true;  //默认显示错误对话框
		callback.waitingCancelable = false;  //等待对话框不可取消掉
		callback.mContext = this;
		
		ServerProxy.getInstance().createTopic(groupId, title, content, uploadedImages, callback,DataCenter.getInstance().selectedHospitalVO);
	}
	
	private void viewImage(int id){
		DataCenter.getInstance().ViewImageIsFromRemote = false;
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", id);
		startActivity(intent);
	}
	
	/**
	 * Two passes over the stream: the first reads only the image bounds, the second decodes with a
	 * power-of-two sample size. The stream is opened again for the second pass because the first
	 * one consumed it.
	 */
	public Bitmap getThumbnail(Uri uri,int size) throws FileNotFoundException, IOException{
        InputStream input = this.getContentResolver().openInputStream(uri);
        Options onlyBoundsOptions = new Options();
         onlyBoundsOptions.inJustDecodeBounds = true;
         onlyBoundsOptions.inDither = true;//optional
         onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
         BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
         input.close();
         // BitmapFactory reports -1 for a size it could not read, so non-images yield null, and
         // the caller then adds nothing.
         if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
            return null;
         int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;
         // originalSize / size is integer division, so the ratio is truncated. For example, a
         // longest side of 2000 with size 600 gives 3, and getPowerOfTwoForSampleRatio turns that
         // into 2, for a 1000-pixel decode.
         double ratio = (originalSize > size) ? (originalSize / size) : 1.0;
         BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
         bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
         bitmapOptions.inDither = true;//optional
         bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
         input = this.getContentResolver().openInputStream(uri);
         Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
         input.close();
         return bitmap;
    }
     
    private static int getPowerOfTwoForSampleRatio(double ratio){
         // Rounds the ratio down to a power of two, because the decoder works in powers of two. A
         // ratio below 1 gives 0, which falls back to 1, meaning no subsampling.
         int k = Integer.highestOneBit((int)Math.floor(ratio));
         if(k==0) return 1;
         else return k;
    }
}
