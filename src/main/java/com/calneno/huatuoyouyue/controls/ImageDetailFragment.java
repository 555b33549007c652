/*
 * Shows one picture in a fragment. newInstance stores a string in the arguments, onCreate reads it
 * back, and onCreateView turns it into an image according to the DataCenter flag at the moment the
 * view is built. In remote mode the string goes to the image loader; in local mode it is parsed as
 * an index into the uploaded bitmaps.
 */
package com.calneno.huatuoyouyue.controls;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One picture of ImagePagerActivity. When DataCenter.ViewImageIsFromRemote is set, url is a remote
 * address loaded with Universal-Image-Loader (initialised by ImagePagerActivity); otherwise it is
 * the index of a picture in DataCenter.uploadBitmaps.
 */
public class ImageDetailFragment extends Fragment {

    private String mImageUrl;

    public static ImageDetailFragment newInstance(String imageUrl) {
        ImageDetailFragment f = new ImageDetailFragment();
        Bundle args = new Bundle();
        // Kept in the arguments bundle rather than only a field, so the value is still there when
        // the system recreates the fragment and onCreate runs again.
        args.putString("url", imageUrl);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageUrl = getArguments().getString("url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        ImageView imageView = (ImageView) v.findViewById(R.id.image);
        if (DataCenter.getInstance().ViewImageIsFromRemote) {
            ImageLoader.getInstance().displayImage(mImageUrl, imageView);
        } else {
            // In local mode the string must be a decimal index inside uploadBitmaps; for example
            // "2" shows the third uploaded picture.
            imageView.setImageBitmap(DataCenter.getInstance().uploadBitmaps.get(Integer.parseInt(mImageUrl)));
        }
        return v;
    }
}
