/*
 * TextView that draws its text character by character, wrapping at the padded width like
 * NsTextView but with no first-row indent, and limited to two rows. Once a character would land
 * past the second row, drawing stops and the view is sized for the rows counted so far. Otherwise
 * the view is sized to the rows used.
 */
package com.melmenix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.calneno.huatuoyouyue.utils.CommonUtil;

//没有加offset的TextView
public class NsTextView2 extends TextView{
	private Paint paint1;
	private float textShowWidth;
	private String text ;
	private float textSize ;
	private int textColor ;
	private float paddingLeft ; //在这里只考虑左右边距一样的情况下:)
	private float paddingRight ;
	/**
	 * Highest row index that may be drawn; 1 allows rows 0 and 1.
	 */
	private int lines;
	DisplayMetrics metrics;
	
	public NsTextView2(Context context,AttributeSet attrs){
    	super(context,attrs);
    	text= this.getText().toString();
    	textSize=getTextSize();
    	textColor=getTextColors().getDefaultColor();
    	paddingLeft=getPaddingLeft();
    	paddingRight=getPaddingRight();
    	paint1=new Paint();
    	lines=1;
    	metrics=CommonUtil.getDisplayMetricsByContext(context);
    	paint1.setTextSize(textSize);
    	paint1.setColor(textColor);
    	paint1.setAntiAlias(true);
	}

	@Override
    protected void onDraw(Canvas canvas){
		textShowWidth=this.getMeasuredWidth()-paddingLeft-paddingRight;
        int lineCount=0;
		text= this.getText().toString();
		float hp=textSize+metrics.density*2;
		if(text!=null){
    		float drawedWidth=0.0f; 
    		char[] textCharArray=text.toCharArray();
    		float charWidth=0;
    		for(int i=0;i<textCharArray.length;i++){
    			charWidth=paint1.measureText(textCharArray, i, 1);
    			if(textCharArray[i]=='\n'){
    				lineCount=lineCount+1;
    				drawedWidth=0.0f;
    			}else{
    				// This check also runs before wrapping, because newlines raise lineCount
    				// without checking the limit themselves.
    				if(lineCount>lines){
        				this.setHeight(((int)((lineCount+1))*(int)(hp+10)));
        				return;
        			}
    				if((textShowWidth-drawedWidth)<charWidth){
    					lineCount=lineCount+1; //需要换行
    					drawedWidth=0.0f; 
    				}
    				if(lineCount>lines){
        				this.setHeight(((int)((lineCount+1))*(int)(hp+10)));
        				return;
        			}
    				// The baseline of row n is at (n + 1) * hp, where hp is the text size plus 2
    				// density-scaled pixels.
    				canvas.drawText(textCharArray, i , 1,paddingLeft+drawedWidth,(lineCount+1)*hp, paint1);
    				drawedWidth=drawedWidth+charWidth;
    			}
    		}
    		// Each row takes hp plus 10 pixels, truncated; e.g. hp 33 gives 43 pixels per row and
    		// 86 for two rows.
    		this.setHeight((lineCount+1)*((int)(hp+10)));
    	}
      }
}
