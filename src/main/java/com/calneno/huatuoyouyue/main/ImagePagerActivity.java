/*
 * Shows a swipeable, full-screen pager of the image URLs passed in the intent, opened at a given
 * index, with a "page of total" indicator. Each URL becomes one `ImageDetailFragment`, built by
 * `ImagePagerAdapter`. `selectedInt` follows the page on screen so that the delete button knows
 * which picture to drop. Deleting removes that picture from `DataCenter`'s upload lists, shortens
 * `urls` and rebuilds the pager. When no picture is left, the activity finishes.
 */
package com.calneno.huatuoyouyue.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.controls.HackyViewPager;
import com.calneno.huatuoyouyue.controls.ImageDetailFragment;
import com.calneno.huatuoyouyue.model.DataCenter;

import java.util.ArrayList;

public class ImagePagerActivity extends FragmentActivity {

   /**
    * This bundle key keeps the current page across recreation, for example on rotation.
    */
   private static final String STATE_POSITION = "STATE_POSITION";
   public static final String EXTRA_IMAGE_INDEX = "image_index";
   public static final String EXTRA_IMAGE_URLS = "image_urls";

   private HackyViewPager mPager;
   private int pagerPosition = 0;
   /**
    * This is -1 until `onCreate` sets it to the starting index. The delete click ignores negative
    * values.
    */
   private int selectedInt = -1;
   private TextView indicator;
   private ArrayList<String> urls = null;

   private ImageView imagePagerdeleteBtn;  // 图片查看页的垃圾桶删除按钮，查看远程图片时不显示

   Context mContext;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      //上传图片管理
       setContentView(R.layout.image_detail_pager);

       // Create global configuration and initialize ImageLoader with this configuration
       DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
               .cacheInMemory (true)
               .cacheOnDisk (true)
               .build();

       // The global `ImageLoader` is configured on every `onCreate`. The disk cache is capped at
       // 50*1024*1024 = 52,428,800 bytes and 100 files.
       ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
               .defaultDisplayImageOptions(defaultOptions)
               .discCacheSize (50*1024*1024)
               .discCacheFileCount (100)
               .writeDebugLogs ()
               .build();
       ImageLoader.getInstance().init(config);

       mContext =  ImagePagerActivity.this;
      Intent intent = getIntent();
      pagerPosition = intent.getIntExtra(EXTRA_IMAGE_INDEX, 0);
      // When the extra is missing, `urls` is null. The adapter then reports 0 pages, and the
      // delete click does nothing.
      urls = intent.getStringArrayListExtra(EXTRA_IMAGE_URLS);

       mPager = (HackyViewPager) findViewById(R.id.pager);
      ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
      mPager.setAdapter(adapter);

      indicator = (TextView) findViewById(R.id.indicator);

      // 垃圾桶删除按钮 的初始化， 查看远程图片时不显示.
      imagePagerdeleteBtn = (ImageView) findViewById(R.id.imagePagerdeleteBtn);
      imagePagerdeleteBtn.setVisibility( DataCenter.getInstance().ViewImageIsFromRemote == true ? View.GONE : View.VISIBLE);

      selectedInt = pagerPosition;
      imagePagerdeleteBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (selectedInt > -1 && urls != null) {
               deleteImg(selectedInt);
            }
         }
      });

      CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
      indicator.setText(text);

      mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         @Override
         public void onPageScrolled(int i, float v, int i2) {
         }

         @Override
         public void onPageSelected(int i) {

            selectedInt = i;

            // `i` is zero-based, so the indicator is given `i + 1`. For example, the third of five
            // pages passes 3 and 5 to the format string.
            CharSequence text = getString(R.string.viewpager_indicator, i + 1, mPager.getAdapter().getCount());
            indicator.setText(text);
         }

         @Override
         public void onPageScrollStateChanged(int arg0) {

         }

      });

      // After recreation, the saved page takes the place of the index from the intent.
      if (savedInstanceState != null) {
         pagerPosition = savedInstanceState.getInt(STATE_POSITION);
      }

      mPager.setCurrentItem(pagerPosition);

	}

    private void deleteImg(int selectedInt) {
        // The same index is removed from uploadBitmaps and uploadUrls, so the two lists must stay
        // in the same order. urls holds their indexes "0".."n-1": dropping its last entry keeps
        // each one pointing at a picture that is left. Only urls is bounds-checked.
        if (urls.size() > selectedInt) {
            urls.remove(urls.size() - 1);
            DataCenter.getInstance().uploadBitmaps.remove(selectedInt);
            DataCenter.getInstance().uploadUrls.remove(selectedInt);
        }
        if (urls.size() > 0)
        {
            // A fresh adapter makes the pager build its pages again from the shortened list. The
            // new adapter shares the same `urls` list object.
            ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
            mPager.setAdapter(pagerAdapter);

            CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
            indicator.setText(text);

            mPager.setCurrentItem(0);
            // the pager is already at 0, so onPageSelected does not report the page shown
            this.selectedInt = 0;
        }
        else{
            // 没有照片了 ,直接退出.
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The page on screen is stored so that `onCreate` can return to it through
        // `STATE_POSITION`.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    /**
     * `fileList` refers to the list it is given rather than a copy, so removals made through
     * `urls` show up in `getCount` and `getItem`.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

    public ArrayList<String> fileList;

    public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
    super(fm);
    this.fileList = fileList;
	}

    @Override
    public int getCount() {
    // A null list counts as zero pages, so the pager shows nothing.
    return fileList == null ? 0 : fileList.size();
	}

    @Override
    public Fragment getItem(int position) {
    String url = fileList.get(position);
    // Each position gets a new fragment for its URL. The state adapter may destroy fragments that
    // go off screen and rebuild them later through this method.
    return ImageDetailFragment.newInstance(url);
	}

  }
}
