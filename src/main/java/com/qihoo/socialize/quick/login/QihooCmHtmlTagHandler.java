/*
 * Html.TagHandler that turns each quc element in parsed HTML into coloured, clickable text. At an
 * opening tag, handleTag records the output length. At the closing tag, endQucTag covers the text
 * in between with a ProtocolSpan carrying a running index and with a ForegroundColorSpan. Clicks
 * go to the listener set through setSpanClickListener, and the index tells which tag was hit.
 */
package com.qihoo.socialize.quick.login;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import org.xml.sax.XMLReader;

/**
 * 自定义Tag标签解析
 */
public class QihooCmHtmlTagHandler implements Html.TagHandler {

	/**
	 * 自定义protocol标签
	 */
	private static final String TAG_QUA_PROTOCOL = "quc";
	
	/**
	 * Only one start index is kept, so each closing tag pairs with the most recent opening tag.
	 */
	private int mStartIndex , mEndIndex , mTagIndex = 0;
	private SpanClickListener mSpanClickListener;
	
	public interface SpanClickListener{
		public void onClick(View view , int tagIndex);
	}
	
	private int color = Color.BLUE;
	
	/**
	 * @param color 设置html tag颜色
	 */
	public void setColor(int color){
		this.color = color;
	}
	
	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if(tag.equalsIgnoreCase(TAG_QUA_PROTOCOL)){
			if(opening){
				mStartIndex = output.length();
			}else{
				endQucTag(tag , output , xmlReader);
			}
		}
	}
	
	/** 
	  *<b>function:</b> 自定义quc 标签处理方法 
	  *@param tag 
	  *@param output 
	  *@param xmlReader  
	  */
	private void endQucTag(String tag, Editable output, XMLReader xmlReader) {
		mEndIndex = output.length();
		
		//设置Span样式
		output.setSpan(new ProtocolSpan(mTagIndex ++), mStartIndex, mEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		output.setSpan(new ForegroundColorSpan(color), mStartIndex, mEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
	}
	
	/** 
	  *<b>function:</b> 设置Span标签点击监听事件 
	  *@param spanClickListener  
	  */
	public void setSpanClickListener(SpanClickListener spanClickListener) {
		mSpanClickListener = spanClickListener;
	}

	private class ProtocolSpan extends ClickableSpan{
		private int index ;
		public ProtocolSpan(int index){
			this.index = index;
		}
		
		@Override
		public void onClick(View view) {
			// With no listener set, the click is ignored.
			if(mSpanClickListener != null)
				mSpanClickListener.onClick(view , index);
		}
		
		@Override
	    public void updateDrawState(TextPaint ds) {
			// Draws in the paint's link colour with no underline; the separate ForegroundColorSpan
			// also sets the text colour.
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
	    }
	}
	
}
