/*
 * TextView that draws its own text one character at a time, wrapping to a new row when the next
 * character would pass the width between the paddings. After drawing, it resizes itself to the
 * rows it used. The first row can start further right by offset, which setOffset sets, and drawing
 * stops after 51 rows. Text size, color and paddings are read once in the constructor, so later
 * changes to them do not reach the drawing, while the text itself is reread on every draw.
 */
package com.melmenix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.calneno.huatuoyouyue.utils.CommonUtil;

public class NsTextView extends TextView{
	private Paint paint1;
	private float textShowWidth;
	public int offset;//因设计需要，让第一行缩进2个字的空间，为输出第一行所用，其它为0
	private String text ;
	private float textSize ;
	private int textColor ;
	private float paddingLeft ; //在这里只考虑左右边距一样的情况下:)
	private float paddingRight ;
	
	DisplayMetrics metrics;
	
	public NsTextView(Context context,AttributeSet attrs){
    	super(context,attrs);
    	offset=0;
    	text= this.getText().toString();
    	textSize=getTextSize();
    	textColor=getTextColors().getDefaultColor();
    	paddingLeft=getPaddingLeft();
    	paddingRight=getPaddingRight();
    	paint1=new Paint();
    	paint1.setTextSize(textSize);
    	paint1.setColor(textColor);
    	paint1.setAntiAlias(true);
    	metrics=CommonUtil.getDisplayMetricsByContext(context);
	}
	
	public void setOffset(int number) {
		offset=number;
		// On a 540 by 960 screen 54 pixels are added; for example, setOffset(40) gives a first-row
		// indent of 94.
		if(metrics.widthPixels==540 && metrics.heightPixels==960) {
			offset+=54;
		}
	}

	@Override
    protected void onDraw(Canvas canvas){
		textShowWidth=this.getMeasuredWidth()-paddingLeft-paddingRight;
        int lineCount=0;
        // Row pitch is the text size plus 2 density-scaled pixels, and each row's baseline sits at
        // (row + 1) * hp.
        float hp=textSize+metrics.density*2;
		text= this.getText().toString();
		
		if(text!=null){
    		float drawedWidth=0; 
    		char[] textCharArray=text.toCharArray();
    		float charWidth=0;
    		if(lineCount>1){
    			drawedWidth = 0.0f;
    		}else{
    			// lineCount is still 0 here, so the first row always starts at offset.
    			drawedWidth = offset;
    		}
    		for(int i=0;i<textCharArray.length;i++){
    			// Once past 50 wrapped rows, the view is sized for lineCount + 1 rows and the rest
    			// of the text is not drawn.
    			if(lineCount>50){
    				this.setHeight(((int)((lineCount+1))*(int)(metrics.density+hp)));
    				return;
    			}
    			charWidth=paint1.measureText(textCharArray, i , 1);
    			// A newline is never drawn; it only starts a new row.
    			if(textCharArray[i]=='\n'){
    				lineCount=lineCount+1;
    				// Row 0 starts at the offset; rows from 1 on start at 0.
    				if(lineCount>0){
    					drawedWidth = 0.0f;
    				}else{
    					drawedWidth = offset;
    				}
    			}else{
    				// The row wraps when the room left on it is narrower than the next character.
    				if((textShowWidth-drawedWidth) < charWidth){
    					lineCount=lineCount+1; //需要换行
    					if(lineCount>0){
        					drawedWidth = 0.0f;
        				}else{
        					drawedWidth = offset;
        				}
    					if(lineCount>50){
        					this.setHeight(((int)((lineCount+1))*(int)(metrics.density+hp)));
        					return;
        				}
    				}
    				canvas.drawText(textCharArray, i , 1,paddingLeft+drawedWidth,(lineCount+1)*hp, paint1);
    				drawedWidth=drawedWidth+charWidth;
    			}
    		}
    		// Height is the row count times the pitch plus one density unit, truncated to an int;
    		// e.g. textSize 30 and density 1.5 give hp 33, a row height of 34 and 102 pixels for 3
    		// rows.
    		this.setHeight((lineCount+1)*((int)(hp+metrics.density)));
    	}
      }
   
}
