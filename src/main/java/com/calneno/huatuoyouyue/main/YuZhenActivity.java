/*
 * Lets the user write a pre-diagnosis note for an order and attach up to eight pictures from the
 * camera or gallery before posting it. Each picked picture becomes a scaled bitmap plus a file
 * path, kept in two parallel lists owned by DataCenter so they outlast this screen and are
 * reloaded in onResume. updateImageContainer shows them in a four-column grid of reused
 * ImageViews. Sending uploads the paths one at a time through UploadUtils, whose done callback
 * reaches the handler that collects picture ids and starts the next upload. After the last one,
 * createYuzhen posts the text with the comma-joined ids. Finishing sets DataCenter.resumeTag to 2
 * and empties both shared lists.
 */
package com.calneno.huatuoyouyue.main;

import android.app.Activity;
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

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.utils.ImageTools;
import com.calneno.huatuoyouyue.utils.UploadUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class YuZhenActivity extends AppBaseActivity implements View.OnClickListener,UploadUtils.OnUploadProcessListener {
	
	/**
	 * TAKE_PICTURE and CHOOSE_PICTURE are request codes matched in onActivityResult;
	 * UPLOAD_FILE_DONE is the message code the upload callback posts to the handler.
	 */
	private static final int TAKE_PICTURE = 0;  
    private static final int CHOOSE_PICTURE = 1;
    
    private static final int UPLOAD_FILE_DONE =  2; 
    ProgressDialog dialog;
    
    Button titleBarOpBtn;
    
    private String oid;
    
    protected TextView fromCamera;
    protected TextView fromPhone;
    
    private ImageView addImg;
    private RelativeLayout imageContainer; 
    protected RelativeLayout selectImgContainer; 
    
    /**
     * Timestamp naming the camera output file image<key>.jpg. It is saved with the instance state
     * so onActivityResult can rebuild the same path even if the activity was recreated while the
     * camera was open.
     */
    private String lastImgKey = "";
    
    /**
     * Pixel cap for displayed bitmaps; uploadW is also the target long side for gallery
     * thumbnails.
     */
    private int uploadW = 600;
    private int uploadH = 600;
    
    private DisplayMetrics metrics;
    
    /**
     * Child count of the container before the eight slot views are appended, so slot n is child
     * startIndex + n.
     */
    private int startIndex = 0;
    
    /**
     * These are the same list objects as DataCenter's uploadBitmaps and uploadUrls, and entry n in
     * each describes the same picture.
     */
    private ArrayList<Bitmap> bitmaps;
    
    /**
     * urls is rebuilt on each layout as the index strings "0".."n-1" of the shown pictures and
     * handed to ImagePagerActivity.
     */
    private ArrayList<String> urls;
    private ArrayList<String> uploadUrls;
    // the paths still to upload in this send; uploadUrls keeps them while the pictures are shown
    private ArrayList<String> pendingUrls;
    
    private String uploadFileName = "htyyUpload";
    
    
    /**
     * Guards the one-time creation of the eight slot views in updateImageContainer.
     */
    protected Boolean inited = false;
    
    /**
     * gap and wid are in dp and are multiplied by display density when slots are placed.
     */
    protected int gap = 10;
    
    protected int wid = 70;
    
    /**
     * Comma-separated pictureIds returned by the current send's uploads; reset at every send and
     * after a successful post.
     */
    private String uploadedImages = "";
    

		@Override
		protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mContext= this;
            // Only lastImgKey is restored from saved state; the pictures come back from
            // DataCenter.
            if(savedInstanceState != null){
            	lastImgKey = savedInstanceState.getString("lastImgKey", "");
            }
            bitmaps = DataCenter.getInstance().uploadBitmaps;
            uploadUrls = DataCenter.getInstance().uploadUrls;
            
            this.initView(7, R.layout.activity_yuzhen, R.layout.titlebar_child_rightbtn, "我要预诊");
            Bundle extras = this.getIntent().getExtras();
        	if(extras != null){
        		oid = extras.getString("oid");
        	}
        	
        	titleBarOpBtn = (Button)this.mWindow.findViewById(R.id.titleBarOpBtn);
     		titleBarOpBtn.setText("发送");
     		titleBarOpBtn.setOnClickListener(new View.OnClickListener(){

     			@Override
     			public void onClick(View v) {
     				EditText et = (EditText) findViewById(R.id.yuzhenContentInput);
     				String content = et.getText().toString();
     				
     				if(content.length() == 0){
     					CommonUtil.showToask(mContext,"内容不能为空");
     					return ;
     				}
     				
     				// Uploads run one after another. The first path is taken here, and each
     				// finished upload pulls the next one in the handler. The dialog cannot be
     				// cancelled, so the chain runs through to the post. Each send uploads the
     				// pictures shown then, so a retry after a failed post sends them again.
     				uploadedImages = "";
     				if(uploadUrls.size() > 0){
     					dialog =  ProgressDialog.show(mContext, "", "图片上传中...");  
     	                dialog.setCancelable(false);  
     	                // Copying and then removing the head starts the first upload now and
     	                // leaves the rest queued; with three pictures, two stay in pendingUrls for
     	                // the handler.
     	                pendingUrls = new ArrayList<String>(uploadUrls);
     					upLoad(pendingUrls.remove(0));
     				}else{
     					createYuzhen(content);
     				}
     				
     				
     			}
     			
     		});
     		
     		metrics = CommonUtil.getDisplayMetricsByContext(mContext);
     		
     		addImg = (ImageView)findViewById(R.id.yuzhenAddImgBtn);
     		imageContainer = (RelativeLayout)findViewById(R.id.yuzhenUploadImgContainer);
     		startIndex = imageContainer.getChildCount();
     		addImg.setOnClickListener(new View.OnClickListener(){

     			@Override
     			public void onClick(View v) {
     				EditText et = (EditText) findViewById(R.id.yuzhenContentInput);
     				CommonUtil.hideInputMethod(mContext, et);
     				// Eight matches the number of slot views built in updateImageContainer, so the
     				// picker panel opens only while a slot is free.
     				if(bitmaps.size() == 8){
     					CommonUtil.showToask(mContext,"您选择的图片已达到最大数量");
						return ;
     				}
     				
     				// The panel hides again when its background is tapped or when
     				// updateImageContainer lays out a new picture.
     				selectImgContainer.setVisibility(View.VISIBLE);
     			}
     			
     		});
     		
     		selectImgContainer = (RelativeLayout)findViewById(R.id.yuzhenSelectImgContainer);
     		selectImgContainer.setOnClickListener(new View.OnClickListener(){

     			@Override
     			public void onClick(View v) {
     				selectImgContainer.setVisibility(View.GONE);
     				
     			}
     			
     		});
     		
     		fromCamera = (TextView)findViewById(R.id.yuzhenTakePhoto);
     		fromCamera.setOnClickListener(new View.OnClickListener(){
    			public void onClick(View view) {  
    				
                    String state = Environment.getExternalStorageState();  
                    
                    // The key is set before the storage check, so it changes even when storage is
                    // not mounted and no camera is started.
                    lastImgKey = String.valueOf(System.currentTimeMillis()) ;
                    if (state.equals(Environment.MEDIA_MOUNTED)) {  
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");  
                        File dir = new File(Environment.getExternalStorageDirectory() + "/"+uploadFileName);  
                        if(!dir.exists()){
                        	dir.mkdirs();
                        }
                        File file = new File(dir,"image"+lastImgKey+".jpg");  
                        // CommonUtil.cameraOutput turns the file into the Uri the camera app
                        // writes to. The returned intent is not read afterwards; the path is
                        // rebuilt from lastImgKey instead.
                        Uri uri = CommonUtil.cameraOutput(mContext, file);  
                        intent.putExtra("orientation", 0);  
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); 
                        try{
                        	// With no camera app to handle the intent, the tap only says so.
                        	startActivityForResult(intent, TAKE_PICTURE); 
                        }catch(ActivityNotFoundException ex){
                        	CommonUtil.showToask(mContext, "未找到相机应用");
                        }
                    }  
                } 
    	    });
     		
     		fromPhone = (TextView)findViewById(R.id.yuzhenSelectFromPhone);
     		fromPhone.setOnClickListener(new View.OnClickListener(){
    			public void onClick(View view) {  
                    // ACTION_GET_CONTENT returns a content Uri, which onActivityResult decodes and
                    // maps back to a file path.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
                    intent.setType("image/*"); 
                    startActivityForResult(intent,CHOOSE_PICTURE );  
                }  
    	    });
		}

	
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putString("lastImgKey", lastImgKey);
		}

		@Override
		protected void onResume() {
			super.onResume();
			
			bitmaps = DataCenter.getInstance().uploadBitmaps;
			uploadUrls = DataCenter.getInstance().uploadUrls;
			
			updateImageContainer();
		}
		
		@Override
	    public void finish(){
			DataCenter.getInstance().resumeTag = 2;
	        super.finish();
	        // clear runs after super.finish, so the shared picture lists are emptied whenever this
	        // screen finishes, including after a successful post.
	        clear();
	    }
		
		/**
		 * bitmaps and uploadUrls are DataCenter's own lists, so this also empties what DataCenter holds.
		 */
		protected void clear(){
			bitmaps.clear();
			uploadUrls.clear();
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
						
			super.onActivityResult(requestCode, resultCode, data);
			 // Cancelled or failed picks leave both lists untouched.
			 if (resultCode == Activity.RESULT_OK) {  
				 
				 ContentResolver resolver = getContentResolver(); 
				 
		            	if (requestCode == TAKE_PICTURE){
		            		try{
								String fileName = "image"+lastImgKey+".jpg";  
								
								File file = new File(Environment.getExternalStorageDirectory() + "/"+uploadFileName + "/"+fileName);
								BitmapFactory.Options opts = new BitmapFactory.Options();//获取缩略图显示到屏幕上
								// RGB_565 takes two bytes a pixel, half of ARGB_8888, which lowers
								// the cost of the full-size decode.
								opts.inPreferredConfig = Bitmap.Config.RGB_565;
								Bitmap tempBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);  
								// Scaled down to fit the cap, keeping the aspect ratio. A 1200x800 photo
								// is passed to zoomBitmap as 600x400, and a 400x300 one as 400x300.
								Bitmap bitmap = ImageTools.zoomBitmapToFit(tempBitmap, uploadW, uploadH);
								// Bitmap and path are appended together so the two lists stay in
								// step.
								bitmaps.add(bitmap);
								uploadUrls.add(file.getAbsolutePath());
								updateImageContainer();
								
							}catch(Exception ex){
								// An exception while decoding or scaling the photo ends in this
								// toast.
								CommonUtil.showToask(mContext, "照片读取失败");
							}
		            	}else if (requestCode == CHOOSE_PICTURE){
		            		try {  
		            			
		            			 Uri originalUri = data.getData();// 获得图片的uri
		            			 Bitmap tempBitmap = null;
		                         // getThumbnail returns null when the image bounds cannot be read,
		                         // and then nothing is added.
		                         tempBitmap = getThumbnail(originalUri,uploadW); 
		                         
		                         // 显得到bitmap图片这里开始的第二部分，获取图片的路径：
		                         if(tempBitmap != null){
		                        	 Bitmap bitmap = ImageTools.zoomBitmapToFit(tempBitmap, uploadW, uploadH);
		                        
			                         String[] proj = { MediaStore.Images.Media.DATA };  
			                         // 查询图片在媒体库中的路径  
			                         Cursor cursor = resolver.query(originalUri, proj, null, null, null);  
			                         String path  = "";
			                         if(cursor != null){
			                          try{
			                        	// 获取路径所在列的索引  
				                         int column_index = cursor.getColumnIndexOrThrow(proj[0]);  
				                         // 将光标移至开头 ，这个很重要，不小心很容易引起越界  
				                         cursor.moveToFirst();  
				                         // 最后根据索引值获取图片路径  
				                         path = cursor.getString(column_index);  
			                          }finally{
				                         cursor.close();
			                          }
			                         }
			                         
									bitmaps.add(bitmap);
									uploadUrls.add(path);
			                        updateImageContainer();
		                         }
		                        
		                         
							} catch (FileNotFoundException e) {
							
								e.printStackTrace();
							} catch (IOException e) {
								
								e.printStackTrace();
							} catch (Exception e) {
								
							}  
		            	}
		            	
		            	
		            
			 }
		}
		
		/**
		 * Builds the eight slot views once. On every call it shows bitmap n in slot n, moves the
		 * add button to the first free cell and hides the unused slots.
		 */
		protected void updateImageContainer(){
			if(!inited){
				inited = true;
				android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(((int)(metrics.density*wid)),((int)(metrics.density*wid)));
				
				for(int i=startIndex;i<(startIndex+8);i++){
					ImageView img = new ImageView(mContext);
					  
					android.widget.RelativeLayout.LayoutParams nLp = new android.widget.RelativeLayout.LayoutParams(((int)(metrics.density*wid)),((int)(metrics.density*wid)));
					img.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// Slot ids run from 0 to 7, so a tap passes its own index to viewImage through
					// getId.
					img.setId(i - startIndex);
					img.setVisibility(View.GONE);
					// Density is multiplied before the cast to int. With density 3, wid 70 and gap
					// 10, cells are 240 px apart, so slot 5 sits at left 240, top 240.
					nLp.leftMargin = ((int)(metrics.density*(wid + gap)))*((i-startIndex)%4);
					nLp.topMargin = ((int)(metrics.density*(wid + gap)))*((i-startIndex)/4);
					nLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					nLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					imageContainer.addView(img);
					img.setLayoutParams(nLp);
					
					img.setOnClickListener(new View.OnClickListener() {  
			            @Override  
			            public void onClick(View v) {  
			            	viewImage((int)v.getId());
			            }  
			        });
				}
			}
			
			urls = new ArrayList<String>();
			
			int i = 0;
			int len = bitmaps.size();
			
			for(i=0;i<len;i++){
				ImageView img = (ImageView)imageContainer.getChildAt((startIndex + i));
				
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
				
				// Placement follows the list index: n % 4 gives the column and n / 4 the row.
				params.leftMargin = ((int)(metrics.density*(wid + gap)))*(i%4);
				params.topMargin = ((int)(metrics.density*(wid + gap)))*(i/4);
				img.setImageBitmap(bitmaps.get(i));
				img.setVisibility(View.VISIBLE);
				img.setLayoutParams(params);
				urls.add(String.valueOf(i));
			}
			
			// The add button takes the cell after the last picture. With three pictures i is 3, so
			// it goes to column 3, row 0; with eight it goes to column 0, row 2.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) addImg.getLayoutParams();
			params.leftMargin = ((int)(metrics.density*(wid + gap)))*(i%4);
			params.topMargin = ((int)(metrics.density*(wid + gap)))*((int)(Math.floor(i/4)));
			addImg.setLayoutParams(params);
			
			// 隐藏未使用的图片位
			for(;i<8;i++){
				imageContainer.getChildAt((startIndex + i)).setVisibility(View.GONE);
			}
			addImg.setVisibility(View.VISIBLE);
			
			this.selectImgContainer.setVisibility(View.GONE);
		}
		
		@Override
		public void onUploadProcess(int uploadSize) {
			
		}
		
		 @Override
	     public void initUpload(int fileSize) {
			 
		 }

		/**
		 * The Handler was created with the activity, so posting a message makes handleMessage,
		 * which touches views and starts the next upload, run on that thread.
		 */
		@Override
		public void onUploadDone(int responseCode, String message) {
			Message msg = Message.obtain();
	        msg.what = UPLOAD_FILE_DONE;
	        msg.arg1 = responseCode;
	        msg.obj = message;
	        handler.sendMessage(msg); 
		}
	    
	    // 上传文件
	    private void upLoad(String path){
	    	
	    	// setOnUploadProcessListener routes the upload's done callback back to this activity.
	    	// The file is sent as form field "pic" with ServerProxy's upload parameters.
	    	UploadUtils uploadUtil = UploadUtils.getInstance();
	    	uploadUtil.setOnUploadProcessListener(this); 
	    	Map<String,String> params = ServerProxy.getInstance().getUploadParams();
	    	uploadUtil.uploadFile( path,"pic",ServerProxy.getInstance().getUploadUrl(),params);  
	    }
	    
	    private Handler handler = new Handler() {  
	        @Override  
	        public void handleMessage(Message msg) {
	        	
	            switch (msg.what) { 
	            	case UPLOAD_FILE_DONE:  //发送完成  
	            		
	            		 try{
	            			
	            			 JSONObject resultJson = new JSONObject(msg.obj.toString());
	            			 // A reply without data.pictureId only shows the toast below. The
	            			 // chain still continues, so the post goes out with the ids that did
	            			 // arrive.
	            			 if(uploadedImages.length() > 0){
	            				 uploadedImages += ","+resultJson.getJSONObject("data").getString("pictureId");
	            			 }else{
	            				 uploadedImages = resultJson.getJSONObject("data").getString("pictureId");
	            			 }
	            			
	            		 }catch(Exception ex){
	            			 CommonUtil.showToask(mContext, "图片上传失败");
	            		 }
	            		
	            		// An empty pendingUrls means the last upload has just ended: the dialog
	            		// closes and the text is read again from the input for the post.
	            		if(pendingUrls.size() > 0){
	            			
	            			upLoad(pendingUrls.remove(0));
	            		}else{
	            			if(dialog != null){
	            				dialog.dismiss(); 
	            			}
	            			
	            			EditText et = (EditText) findViewById(R.id.yuzhenContentInput);
		     				String content = et.getText().toString();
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
	     * Decodes the picture at reduced size in two passes over the Uri: the first reads only the
	     * bounds, and the second decodes with a power-of-two inSampleSize. The ratio uses integer
	     * division. A 1300 px long side with width 600 gives 1300/600 = 2, so inSampleSize is 2. A
	     * 2500 px side gives 4. Sides no larger than width keep a ratio of 1.0.
	     */
	    public Bitmap getThumbnail(Uri uri, int width) throws FileNotFoundException, IOException { 
	    	
	    	InputStream in = null;
	    	in = getContentResolver().openInputStream(uri);  
	    	//获取bitmap的相关宽高而已数据 
	    	BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options(); 
	    	onlyBoundsOptions.inJustDecodeBounds = true; 
	    	onlyBoundsOptions.inDither = true;//optional 
	    	onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional 
	    	BitmapFactory.decodeStream(in, null, onlyBoundsOptions); 
	    	in.close(); 
	    	
	    	// Bounds left at -1 mean the stream could not be decoded as an image.
	    	if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)) 
		    	return null; 	
	    	
	    	int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth; 
	    	
	    	double ratio = (originalSize > width) ? (originalSize / width) : 1.0; 
	    	BitmapFactory.Options bitmapOptions = new BitmapFactory.Options(); 
	    	bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
	    	bitmapOptions.inDither = true; //optional 
	    	bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional  
	    	in = getContentResolver().openInputStream(uri); 
	    	Bitmap bitmap = BitmapFactory.decodeStream(in, null, bitmapOptions); 
	    	in.close(); 
	    	return bitmap; 
	    } 
	    
	    /**
	     * Rounds the ratio down to a power of two: 3 gives 2, 5 gives 4, and anything below 1
	     * gives 1.
	     */
	    private static int getPowerOfTwoForSampleRatio(double ratio){
	    	    int k = Integer.highestOneBit((int)Math.floor(ratio));
	    	    if(k==0) return 1;
	    	    else return k;
	   }

		/**
		 * Required by View.OnClickListener; each view here has its own listener instead.
		 */
		@Override
			public void onClick(View v) {
				
			}
		
		/**
		 * Sends the index strings from urls rather than file paths, with ViewImageIsFromRemote set
		 * to false.
		 */
		private void viewImage(int position){
			DataCenter.getInstance().ViewImageIsFromRemote = false;
			Intent intent =new Intent(mContext,ImagePagerActivity.class);
		 	intent.putExtra("image_urls", urls);  
 	        intent.putExtra("image_index",position);
 	        startActivity(intent);
		}
		
		/**
		 * Posts oid, the text and the joined picture ids; with no pictures the ids string is
		 * empty. On success the ids are reset and the activity finishes, which also empties the
		 * shared lists.
		 */
		private void createYuzhen(String content){
			BaseAsyncResponseHandler responseHandler =  new BaseAsyncResponseHandler(){
				 @Override
			     public void onSuccess(String content) {
					 super.onSuccess(content);
					 if(super.isSuccess()){
						 uploadedImages = "";
						 try{
						
							 CommonUtil.showToask(mContext,"发表成功!");
							 YuZhenActivity.this.finish();
						 }catch(java.lang.Exception ex){}
					 }
				 }
			 
			};
			responseHandler.defaultShowAlert = true;
			responseHandler.waitingCancelable = false;
			responseHandler.mContext = this;
			ServerProxy.getInstance().prediagnosis(this.oid,content,uploadedImages, responseHandler);
		}

}
