/*
 * Lets the user write a reply to a topic, attach up to eight pictures from the camera or gallery,
 * and tag doctors picked in AddDoctorActivity, then posts it all through ServerProxy. Picked
 * bitmaps and their file paths live in two parallel lists owned by DataCenter, so they outlive
 * pauses of this screen and are emptied only in finish. Pressing send copies the paths into a
 * queue and uploads them one at a time. Each upload result goes through the handler, which appends
 * the returned picture id and starts the next upload; only when the queue is empty does it submit
 * the comment. Tagged doctors are kept in doctorEntities and shown by QuickAdapter, whose data is
 * sent along with the comment.
 */
package com.calneno.huatuoyouyue.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.model.DoctorEntity;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.utils.DividerLine;
import com.calneno.huatuoyouyue.utils.ImageTools;
import com.calneno.huatuoyouyue.utils.UploadUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CreateCommentActivity extends AppBaseActivity implements OnClickListener, UploadUtils.OnUploadProcessListener{

    /**
     * TAKE_PICTURE and CHOOSE_PICTURE are request codes that onActivityResult matches by their
     * literal values 0 and 1, so they must keep those values; UPLOAD_FILE_DONE is the handler's
     * message type.
     */
    private static final int TAKE_PICTURE = 0;
    private static final int CHOOSE_PICTURE = 1;
    private static final int UPLOAD_FILE_DONE = 2;  //  上传文件完成

    protected TextView fromCamera;  //拍照上传
    protected TextView fromPhone;  //从相册中选择
    private static final int SCALE = 5;//照片缩小比例
    /**
     * Timestamp that names the camera's output file. It is saved in the instance state because
     * onActivityResult rebuilds the same path from it, and the activity may be recreated while the
     * camera app is in front.
     */
    private String lastImgKey = "";
    private RelativeLayout imageContainer;
    protected RelativeLayout selectImgContainer;
    /**
     * bitmaps and uploadUrls are parallel lists: index i of each holds the preview and the file
     * path of the same picture. Both are the DataCenter lists themselves, so additions here are
     * seen through DataCenter until clear empties them.
     */
    private ArrayList<Bitmap> bitmaps;
    /**
     * Position strings "0" to "n-1", rebuilt by each updateImageContainer call and handed to
     * ImagePagerActivity as image_urls.
     */
    private ArrayList<String> urls;
    /**
     * Number of children the image container had in the layout before the eight preview slots were
     * appended; slot k is the child at startIndex + k.
     */
    private int startIndex=0;
    private ImageView addImg;
    /**
     * Bound in pixels for pictures: both camera and gallery images are scaled to fit 600x600.
     */
    private int uploadW=600,uploadH=600;
    private String uploadFileName = "htyyUpload";

    private DisplayMetrics metrics;

    private ArrayList<String> uploadUrls;

    private RecyclerView myRecycleview;

    private List<DoctorEntity> doctorEntities = new ArrayList<DoctorEntity>();

    /**
     * Set once the eight preview ImageViews exist, so later updateImageContainer calls only refill
     * them.
     */
    protected Boolean inited=false;
    /**
     * gap and wid are in dp and are multiplied by the display density when slots are placed.
     */
    protected int gap=10;  //间隔距离
    protected int wid=70;  //宽度 dp
    private String cityId;

    /**
     * 上传完成的文件
     */
    private String uploadedImages = "";
    // the paths still to upload in this send; uploadUrls keeps them while the pictures are shown
    private ArrayList<String> pendingUrls;
    ProgressDialog dialog;
    Button titleBarOpBtn;
    protected String topicid;
    private String content;

    /**
     * Created without a Looper argument, so it runs on the thread that builds the activity; upload
     * results posted by onUploadDone are processed there one at a time.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case UPLOAD_FILE_DONE:
                {
                    try {
                        // Expects a JSON response carrying data.pictureId; ids are joined with
                        // commas in upload order, e.g. "12" and then "12,15".
                        JSONObject resultObj = new JSONObject(msg.obj.toString());
                        if (uploadedImages.length() > 0) {
                            uploadedImages += "," + resultObj.getJSONObject("data").getString("pictureId");
                        } else {
                            uploadedImages = resultObj.getJSONObject("data").getString("pictureId");
                        }
                    }
                    catch(Exception e) {
                        // A failed or unreadable upload only shows a toast. Its id is left out and
                        // the queue still moves on, so the comment is posted with the remaining
                        // pictures.
                        CommonUtil.showToask(mContext, "图片上传失败");


                    }

                    //判断是否上传完毕
                    if(pendingUrls.size() > 0) {
                        // Uploads are chained: the next one starts only after the previous one
                        // reported done, so at most one is in flight.
                        upLoad(pendingUrls.remove(0));
                    }
                    else {

                        //取消读取对话框
                        if(dialog != null) {
                            dialog.dismiss();
                        }

                        // The text is read again here rather than captured when send was pressed,
                        // so edits made during the uploads are included.
                        EditText contentInput = (EditText) findViewById(R.id.createCommentContentInput);
                        String contentText = contentInput.getText().toString();
                        submitComment(contentText);

                    }
                }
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
            lastImgKey = savedInstanceState.getString("lastImgKey", "");
        }
        // Uses the DataCenter lists directly rather than copies.
        bitmaps = DataCenter.getInstance().uploadBitmaps;
        uploadUrls = DataCenter.getInstance().uploadUrls;

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            this.topicid = bundle.getString("topicid");
            this.content = bundle.getString("content");
            this.cityId = bundle.getString("cityId");
            Log.d("话题内容",content+"====="+cityId);
        }


        this.initView(7, R.layout.activity_createcomment, R.layout.titlebar_child_rightbtn, "");

        // The footer row of the doctor list opens AddDoctorActivity with request code 100; the
        // chosen doctor comes back in onActivityResult.
        View footerView = LayoutInflater.from(this).inflate(R.layout.footer_adddoctor, null);
        myRecycleview = (RecyclerView) findViewById(R.id.myRecycleview);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateCommentActivity.this,AddDoctorActivity .class);
                Bundle bundle = new Bundle();
                bundle.putString("content",content);
                bundle.putString("cityId",cityId);
                intent.putExtras(bundle);
                startActivityForResult(intent,100);
            }
        });
        LinearLayoutManager layoutmanager=new LinearLayoutManager(this);
        myRecycleview.setLayoutManager(layoutmanager);

        myRecycleview.addItemDecoration(new DividerLine(myRecycleview.getContext(), DividerLine.LineDrawMode.VERTICAL));

        mAdapter = new QuickAdapter();
        mAdapter.addFooterView(footerView);
        // Keeps the footer visible while no doctor is tagged, so the first one can be added.
        mAdapter.setHeaderFooterEmpty(true, true);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN); //ALPHAIN、SCALEIN、SLIDEIN_BOTTOM、SLIDEIN_LEFT、SLIDEIN_RIGHT
        myRecycleview.setAdapter(mAdapter);


        titleBarOpBtn = (Button) mWindow.findViewById(R.id.titleBarOpBtn);
        titleBarOpBtn.setText("发送");
        titleBarOpBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                EditText contentInput = (EditText) findViewById(R.id.createCommentContentInput);
                String contentText = contentInput.getText().toString();

                // Checks the raw length, so text made only of spaces still counts as content.
                if(contentInput.length() == 0) {
                    CommonUtil.showToask(mContext, "内容不能为空");
                    return;
                }

                // remove(0) consumes a copy of the shared path list, so the pictures stay listed
                // and a retry after a failed post uploads them again.
                uploadedImages = "";
                if(uploadUrls.size() > 0) {  //如果有图片
                    // The non-cancelable dialog blocks further sends until the last upload result
                    // dismisses it.
                    dialog = ProgressDialog.show(mContext, "", "图片上传中...");
                    dialog.setCancelable(false);  //设置为不可取消
                    //开始上传
                    pendingUrls = new ArrayList<String>(uploadUrls);
                    upLoad(pendingUrls.remove(0));
                }
                else {  //没有图片
                    // Without pictures the comment is posted at once with an empty picture id
                    // string.
                    submitComment(contentText);
                }

            }
        });

        metrics = CommonUtil.getDisplayMetricsByContext(mContext);

        imageContainer = (RelativeLayout)this.findViewById(R.id.createCommentUploadImgContainer);
        selectImgContainer = (RelativeLayout)this.findViewById(R.id.createCommentSelectImgContainer);

        // Must be read before updateImageContainer appends the slots, because slot positions are
        // offsets from it.
        startIndex=imageContainer.getChildCount();

        addImg = (ImageView)findViewById(R.id.createCommentAddImgBtn);

        addImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                EditText contentInput = (EditText) findViewById(R.id.createCommentContentInput);

                CommonUtil.hideInputMethod(mContext, contentInput);

                // Eight is the number of preview slots; the check runs before the picker opens,
                // which keeps the picture list within the slots.
                if(bitmaps.size() == 8) {
                    CommonUtil.showToask(mContext, "您选择的图片已达到最大数量");
                    return;
                }

                selectImgContainer.setVisibility(View.VISIBLE);
            }
        });

        //点击隐藏图片选择窗口
        selectImgContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectImgContainer.setVisibility(View.GONE);
            }
        });


        fromCamera = (TextView)findViewById(R.id.createCommentTakePhoto);

        fromCamera.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String status = Environment.getExternalStorageState();
                // A new key for each shot gives every photo its own file, "image<key>.jpg", in the
                // htyyUpload folder.
                lastImgKey = String.valueOf(System.currentTimeMillis());

                // If external storage is not mounted, nothing happens and no message is shown.
                if (status.equals(Environment.MEDIA_MOUNTED)) {
                    try {
                        File dir = new File(Environment.getExternalStorageDirectory() + "/" + uploadFileName);
                        if(!dir.exists())
                            dir.mkdirs();
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        // CommonUtil.cameraOutput turns the file into the Uri the camera writes
                        // to; the photo is read back from the same path in onActivityResult.
                        Uri uri = CommonUtil.cameraOutput(mContext, new File(dir,
                                "image"+lastImgKey+".jpg"));

                        intent.putExtra("orientation", 0);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, TAKE_PICTURE);
                    } catch (ActivityNotFoundException e) {
                        CommonUtil.showToask(mContext, "未找到相机应用");
                    }
                }
            }
        });

        fromPhone =(TextView)findViewById(R.id.createCommentSelectFromPhone);
        fromPhone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any app that returns image content can answer; the returned Uri is resolved in
                // onActivityResult case 1.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, CHOOSE_PICTURE);
            }
        });
    }

    /**
     * Empties the shared DataCenter lists so the next opening of this screen starts with no
     * pictures.
     */
    protected void clear() {
        this.bitmaps.clear();
        this.uploadUrls.clear();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("lastImgKey", lastImgKey);
    }

    //获取最新选择的图片
    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the shared lists and redraws the previews each time the screen returns, e.g.
        // after the camera or picker closes.
        bitmaps = DataCenter.getInstance().uploadBitmaps;
        uploadUrls = DataCenter.getInstance().uploadUrls;
        this.updateImageContainer();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so the picture lists are emptied whenever this screen closes,
        // including after a successful post.
        this.clear();
    }

    @Override
    public void onClick(View v) {

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        ContentResolver resolver = getContentResolver();

        //成功选取图片
        if(resultCode == Activity.RESULT_OK) {

            Bitmap bitmap;
            switch (requestCode) {

                case 0://相机

                    try {
                        // Rebuilds the path the camera was given, from the saved lastImgKey.
                        String imgFileName = "image"+lastImgKey+".jpg";
                        File file = new File(Environment.getExternalStorageDirectory() + "/" + uploadFileName + "/" + imgFileName);

                        BitmapFactory.Options opts=new BitmapFactory.Options();//解析图片
                        // RGB_565 uses 2 bytes per pixel instead of 4, halving the memory needed
                        // for the full-size photo before it is scaled down.
                        opts.inPreferredConfig = Bitmap.Config.RGB_565;

                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);

                        //缩放图片
                        bitmap = ImageTools.zoomBitmapToFit(bitmap, uploadW, uploadH);

                        //更新上传图片列表
                        this.bitmaps.add(bitmap);
                        // The stored path is the camera's full file; that file is what gets
                        // uploaded, while the scaled bitmap is only the preview.
                        this.uploadUrls.add(file.getAbsolutePath());

                        //更新图片容器
                        this.updateImageContainer();

                    } catch (Exception e) {
                        // Both lists are appended only after scaling, so any exception while
                        // decoding or scaling leaves them unchanged.
                        CommonUtil.showToask(mContext, "照片读取失败");
                    }

                    break;

                case 1://相册
                    try {

                        Uri originalUri = intent.getData();
                        // getThumbnail downsamples to roughly 600 px; the result is then scaled to
                        // fit 600x600, keeping its shape.
                        bitmap = this.getThumbnail(originalUri, uploadW);


                        if(bitmap != null) {
                            bitmap = ImageTools.zoomBitmapToFit(bitmap, uploadW, uploadH);

                            // Looks up the file path behind the content Uri, because uploads take
                            // a path. If the provider returns no cursor, the path stays "".
                            final String[] projection = { MediaStore.Images.Media.DATA };

                            String imgFile = "";

                            Cursor cursor = resolver.query(originalUri, projection, null, null,null);
				            if (cursor != null) {
				                try {
				                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				                    cursor.moveToFirst();
				                    imgFile = cursor.getString(column_index);
				                } finally {
				                    cursor.close();
				                }
				            }

                            // The bitmap and the path are appended together to keep the two lists
                            // aligned.
                            this.bitmaps.add(bitmap);
                            this.uploadUrls.add(imgFile);

                            this.updateImageContainer();
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                    }

                    break;
                // Result of AddDoctorActivity, carrying the chosen doctor as the Parcelable
                // "doctor".
                case 100:
                    Bundle bundle = intent.getExtras();
                    if (bundle == null) {
                        return;
                    }

                    DoctorEntity drentity = bundle.getParcelable("doctor");
                    Log.d("返回值",drentity.getDname());
                    // Doctors are compared by getDid, so picking the same doctor twice lists it
                    // once.
                    if (doctorEntities.size()==0){
                        doctorEntities.add(drentity);
                    }else {
                        boolean selected = false;
                        for (int k=0;k<doctorEntities.size();k++){
                            if (doctorEntities.get(k).getDid().equals(drentity.getDid())) {
                                selected = true;
                            }
                        }
                        if (!selected){
                            doctorEntities.add(drentity);
                        }

                    }
                    mAdapter.replaceData(doctorEntities);
                    break;
                default:
                    break;

            }
        }
    }

    //更新图片容器
    protected void updateImageContainer()  {

        // Slots are built on the first call only and stay hidden until a picture fills them.
        if(!this.inited) {
            this.inited = true;


            //资源在0-8之间，创建图片资源容器
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (this.metrics.density*wid), (int) (this.metrics.density*wid));

            //生成视图
            for(int i=this.startIndex;i<this.startIndex+8;i++) {
                ImageView imageView = new ImageView(mContext);
                layoutParams = new RelativeLayout.LayoutParams((int) (this.metrics.density*wid), (int) (this.metrics.density*wid));
                imageView.setScaleType(ScaleType.CENTER_CROP);
                // The view id is the slot index 0 to 7; the click handler passes v.getId() to
                // viewImage to open the pager at that picture.
                imageView.setId(i-this.startIndex);
                //设置默认值
                imageView.setVisibility(View.GONE);

                // Four columns, each step (wid + gap) dp. With density 2 the step is 160 px, so
                // slot 5 (column 1, row 1) gets left 160 and top 160.
                layoutParams.leftMargin = (int) (this.metrics.density * (wid +this.gap)) * ((i-this.startIndex) % 4);
                layoutParams.topMargin = (int) (this.metrics.density * (wid +this.gap)) * ((i-this.startIndex) / 4);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                this.imageContainer.addView(imageView);
                imageView.setLayoutParams(layoutParams);
                //初始化点击事件
                imageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        viewImage(v.getId());
                    }

                });
            }
        }

        this.urls = new ArrayList<String>();

        // i outlives the display loop: after showing n pictures it equals n, and it is reused to
        // place the add button and to hide slots n to 7.
        int i = 0;

        //显示图片
        for(int n=this.bitmaps.size();i<n;i++) {
            // Slot i shows bitmap i, so the bitmap list must not be longer than the eight slots.
            ImageView imageView = (ImageView)this.imageContainer.getChildAt(this.startIndex + i);

            RelativeLayout.LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();

            layoutParams.leftMargin = (int) (this.metrics.density * (wid +this.gap)) * (i % 4);
            layoutParams.topMargin = (int) (this.metrics.density * (wid +this.gap)) * (i / 4);

            imageView.setImageBitmap(this.bitmaps.get(i));
            imageView.setVisibility(View.VISIBLE);
            imageView.setLayoutParams(layoutParams);
            this.urls.add(String.valueOf(i));
        }

        //移动添加按钮并隐藏多余的图片视图
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) this.addImg.getLayoutParams();
        // The add button takes the slot after the last picture: with 3 pictures it sits at column
        // 3, row 0; with 4, at column 0, row 1.
        layoutParams.leftMargin = (int) (this.metrics.density * (wid +this.gap)) * (i % 4);
        layoutParams.topMargin = (int) (this.metrics.density * (wid +this.gap)) * ((int) Math.floor(i / 4));
        this.addImg.setLayoutParams(layoutParams);

        for(;i<8;i++) {
            ImageView imageView = (ImageView)this.imageContainer.getChildAt(this.startIndex + i);
            imageView.setVisibility(View.GONE);
        }

        // Shown even with eight pictures, when it moves to a third row; the limit is enforced in
        // its click handler instead.
        this.addImg.setVisibility(View.VISIBLE);

        //隐藏选择图片窗口
        this.selectImgContainer.setVisibility(View.GONE);
    }

    /**
     * Uploads the file at path as form field "pic" to the server's upload URL with the server's
     * parameters; completion arrives through onUploadDone. The listener is set again on each call
     * because UploadUtils is a shared instance.
     */
    private void upLoad(String path) {

        //传上传时候的监听参数，用户更新上传进度
        UploadUtils uploadUtils = UploadUtils.getInstance();
        uploadUtils.setOnUploadProcessListener(this);  //设置监听器监听上传状态

        /*--------------------上传参数从ServerProxy获取-----------------*/
        Map<String, String> uploadParams=ServerProxy.getInstance().getUploadParams();
        uploadUtils.uploadFile(path,"pic",
                ServerProxy.getInstance().getUploadUrl(),uploadParams);  //设置需要上传的文件
    }

    @Override
    public void onUploadProcess(int uploadSize) {

    }

    @Override
    public void initUpload(int fileSize) {  //上传初始化
    }

    @Override
    public void onUploadDone(int responseCode, String message) {
        // The response code is stored in arg1, but the handler reads only obj.
        Message msg = Message.obtain();
        msg.what = UPLOAD_FILE_DONE;
        msg.arg1 = responseCode;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    //提交评论
    private void submitComment(String contentText) {


        // On a reply the server reports as successful, it shows a toast and closes the screen;
        // finish then clears the pictures.
        BaseAsyncResponseHandler h = new BaseAsyncResponseHandler(){

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (super.isSuccess()) {
                    try {
                        CommonUtil.showToask(mContext, "发表成功");
                        CreateCommentActivity.this.finish();

                    } catch(Exception e) {
                    }
                }


            }

        };

        h.waitingCancelable = true;
        h.defaultShowAlert = true;
        h.mContext = this;
        // Sends the topic id, an empty string, the text, the comma-joined picture ids and the
        // doctors currently listed in the adapter.
        ServerProxy.getInstance().submitCommentCircle(this.topicid,"",contentText,uploadedImages, h,this.mAdapter.getData());

    }


    private void viewImage(int index) {
        // Marks the images as local for the pager, which receives position strings rather than
        // paths.
        DataCenter.getInstance().ViewImageIsFromRemote = false;
        Intent mIntent = new Intent(mContext, ImagePagerActivity.class);
        mIntent.putExtra("image_urls", urls);
        mIntent.putExtra("image_index",index);
        startActivity(mIntent);
    }

    /**
     * Decodes in two passes. The first reads only the dimensions; the second decodes with a
     * power-of-two sample size so the longer side ends near size. The stream is opened twice
     * because the first decode consumes it.
     */
    public Bitmap getThumbnail(Uri uri, int size) throws FileNotFoundException, IOException{
        InputStream input = this.getContentResolver().openInputStream(uri);

        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();

        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither=true;//optional
        onlyBoundsOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;//optional

        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);

        input.close();

        // outWidth and outHeight stay -1 when the data cannot be decoded as an image; returning
        // null makes onActivityResult add nothing.
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)) {
            return null;
        }

        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;

        // originalSize / size is integer division: 2400 px with size 600 gives 4 and 1000 px gives
        // 1, so sampling starts only at twice the size.
        double ratio = (originalSize > size) ? (originalSize / size) : 1.0;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither = true; //optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        input = this.getContentResolver().openInputStream(uri);

        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);

        input.close();

        return bitmap;
    }

    private static int getPowerOfTwoForSampleRatio(double ratio) {
        // Rounds the ratio down to a power of two: 3 gives 2 and 5 gives 4. A ratio below 1 gives
        // 0, which is turned into 1.
        int k = Integer.highestOneBit((int)Math.floor(ratio));
        if (k == 0)
            return 1;
        else
            return k;
    }

    public QuickAdapter mAdapter ;

    /**
     * Binds each tagged doctor to doctorlistitem4 with a round thumbnail, getDname and getJtitle.
     */
    public class QuickAdapter extends BaseQuickAdapter<DoctorEntity, BaseViewHolder> {

        public QuickAdapter() {
            super(R.layout.doctorlistitem4);

        }

        @Override
        protected void convert(final BaseViewHolder holder, DoctorEntity v) {
            RequestOptions options = new RequestOptions();
            options.circleCrop();

            // The thumbnail path is appended to ServerProxy's base Url.
            Glide.with((Context) mContext).load(ServerProxy.getInstance().Url + v.getThumb()).apply(options).into((ImageView) holder.getView(R.id.hospitalImage));
            holder.setText(R.id.hosName,v.getDname());
            holder.setText(R.id.address,v.getJtitle());
            holder.setOnClickListener(R.id.delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doctorEntities.remove(holder.getAdapterPosition());
                    mAdapter.remove(holder.getAdapterPosition());
                }
            });
        }
    }


}
