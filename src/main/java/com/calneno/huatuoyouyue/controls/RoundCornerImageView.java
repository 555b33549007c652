/*
 * Clips an ImageView's drawing to a rounded rectangle with a 10-pixel corner radius that spans the
 * view's current size. Every constructor calls init, which allocates the reusable path and rect
 * and switches the view to a software layer. onDraw then rebuilds the path each frame before the
 * normal image drawing.
 */
package com.calneno.huatuoyouyue.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundCornerImageView extends ImageView{
    private Path clipPath;
    private RectF rectf;
    public RoundCornerImageView(Context context){
        super(context);
        init();
    }
    
    public RoundCornerImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }
    
    private void init(){
        if ( clipPath == null ){
            clipPath = new Path();
        }
        if ( rectf == null ){
            rectf = new RectF(0, 0, 0, 0);
        }
        // Canvas.clipPath with a path is not supported on hardware-accelerated canvases in older
        // Android versions, so the software layer keeps the rounded clip in effect.
        this.setLayerType(LAYER_TYPE_SOFTWARE, null);
    }
    
    @Override
    protected void onDraw(Canvas canvas){
        int w = getWidth();
        int h = getHeight();
        // Left and top stay 0 and only right and bottom follow the size, so a resize between
        // frames is picked up.
        rectf.right = w;
        rectf.bottom = h;
        clipPath.reset();
        clipPath.addRoundRect(rectf, 10f, 10f, Path.Direction.CW);
        // The clip must be set before super.onDraw, or the image would draw with square corners.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

}
