/*
 * Button that draws a bitmap icon at its left edge, vertically centered, with the button's own
 * text drawn 5 pixels to the right of it. The icon comes from an icon attribute in the layout XML
 * at inflation. Either setIcon overload can replace it later and redraws the button.
 */
package com.melmenix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

public class BtnReturn extends Button {
	private final String namespace = "com.melmenix.*";
	private int resourceId = 0;
	private Bitmap bitmap;
	
	public BtnReturn(Context context, AttributeSet attrs) {
        super(context, attrs);  
        this.setClickable(true);
        // Without the attribute, the platform's default button drawable id is used; only the
        // XML-inflation constructor exists, so attrs is expected to be non-null.
        resourceId=attrs.getAttributeResourceValue(namespace, "icon", android.R.drawable.btn_default);
        bitmap=BitmapFactory.decodeResource(getResources(), resourceId);
	}
	
    @Override  
    protected void onDraw(Canvas canvas) {  
    	// A null bitmap, for example when decoding fails, falls back to the plain Button drawing
    	// with no icon.
    	if (bitmap==null) {
    		super.onDraw(canvas);
    		return;
    	}
    	int x=0;
    	// The top offset is half of the spare height; for example, a 60 px button and a 40 px icon
    	// give y = 20 >> 1 = 10.
    	int y=(this.getMeasuredHeight()-bitmap.getHeight())>>1;
    	canvas.drawBitmap(bitmap, x,y, null);
    	// Moves the canvas 5 px past the icon, so the superclass text
    	// lands beside the icon.
    	canvas.translate(bitmap.getWidth()+5, 0);
    	super.onDraw(canvas);
    }  
    
    public void setIcon(Bitmap bitmap) {
    	this.bitmap=bitmap;
    	this.invalidate();
    }
    
    public void setIcon(int resourceId) {
    	bitmap=BitmapFactory.decodeResource(getResources(), resourceId);
    	this.invalidate();
    }
}
