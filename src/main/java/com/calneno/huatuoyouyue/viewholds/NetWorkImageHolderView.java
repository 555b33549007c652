/*
 * Shows an image from a URL string in a list or pager item. initView finds the item's ImageView,
 * and updateUI later loads the URL into it with Glide, so initView must have run before updateUI
 * is called.
 */
package com.calneno.huatuoyouyue.viewholds;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calneno.huatuoyouyue.R;

/**
 * 网络加载图片
 */
public class NetWorkImageHolderView extends Holder<String> {

    private ImageView ivPost;

    public NetWorkImageHolderView(View itemView) {
        super(itemView);

    }

    @Override
    protected void initView(View itemView) {
        ivPost = (ImageView) itemView.findViewById(R.id.ivPost);
    }

    @Override
    public void updateUI(String data) {
        // Glide is bound to the ImageView's own context and loads the data string as the image
        // source, replacing whatever the view showed before.
        Glide.with(ivPost.getContext()).load(data).into(ivPost);
    }
}
