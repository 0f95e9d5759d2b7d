/*
 * Models one remote-panel button: its command strings, bitmaps, state flags, a position and size
 * given as fractions of the panel, and the pixel rectangle derived from them. setRect turns the
 * fractional leftTopPos and size into the absolute rect for a given screen size, and setOrgRect
 * records a home rectangle. The reset methods, resetCenter and isNotMotion all read orgRect, so
 * rect and orgRect must both be set before they are called or they hit null. Every constructor
 * chains down to the nine-argument one.
 */
package com.melvevel.ihawk.Controler.common;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

public class ImageButton{
	public ScaleSizeF size = null;
	public PointF leftTopPos = null;//记录的是按钮相对于remote主面板的位置比例
	public RectF rect = null;//实际的绝对位置
	public int downBmpId = -1;
	public int upBmpId = -1;
	public String cmd = null;
	public String cancelCmd = null;//当cancelCmd==null时，这个按钮为单击按钮，否则为开关按钮
	public boolean isNotNeedSend = false;	//是否不需要发送命令，比如有些按钮只是动作预设的按钮
	public boolean isOnlyShow = false;	//按钮是否只显示，按道理来说，只显示的按钮不可见
	public Bitmap downBmp = null;
	public Bitmap upBmp = null;
	public boolean isSlide = false;
	public boolean isShow = false;//是否显示
	public int style = 0;	//按钮风格，有些时候在弹出菜单内可见不可见，应该设置为可见不要消失
	public boolean isVisible = true;
	public boolean isLock = false;
	public boolean isPress = false;
	public RectF orgRect;
	static ScaleSizeF defualtSize = new ScaleSizeF(0.09530792f,0.16009852f);
	/**
	 * Restores only the horizontal edges from orgRect and keeps the current top and bottom, so a
	 * button dragged diagonally snaps back sideways only.
	 */
	public void resetRectH(){
		rect = new RectF(orgRect.left,rect.top,orgRect.right,rect.bottom);
	}
	public void resetRectV(){
		rect = new RectF(rect.left,orgRect.top,rect.right,orgRect.bottom);
	}
	public void resetRect(){
		rect = new RectF(orgRect);
	}
	/**
	 * Moves orgRect so its center is pt while keeping its width and height, then copies it into
	 * rect; e.g. a 100-wide orgRect with pt.x=300 gets left 250 and right 350.
	 */
	public void resetCenter(PointF pt){
		orgRect = new RectF(pt.x-orgRect.width()/2,pt.y-orgRect.height()/2,pt.x+orgRect.width()/2,pt.y+orgRect.height()/2);
		resetRect();
	}
	public PointF getOrgCenter(){
		return new PointF(orgRect.left+orgRect.width()/2,orgRect.top+orgRect.height()/2);
	}
	public PointF getCenter(){
		PointF center = new PointF(rect.left+rect.width()/2,rect.top+rect.height()/2);
		return center;
	}
	public void setCenter(PointF pt){
		rect = new RectF(pt.x-rect.width()/2,pt.y-rect.height()/2,pt.x+rect.width()/2,pt.y+rect.height()/2);
	}
	public void setOrgRect(RectF rect){
		orgRect = new RectF(rect);
	}
	/**
	 * Inclusive tolerance of 0.005; e.g. 10.004 and 10 count as equal, 10.006 and 10 do not.
	 */
	public static boolean floatEqual(float f1,float f2){
		return Math.abs(f1-f2)<=0.5e-2;
	}
	/**
	 * True only when all four edges of rect lie within tolerance of orgRect; the non-short-circuit
	 * & still evaluates every comparison.
	 */
	public boolean isNotMotion(){
		return floatEqual(rect.left,orgRect.left) & floatEqual(rect.top,orgRect.top) & floatEqual(rect.right,orgRect.right) & floatEqual(rect.bottom,orgRect.bottom);
	}
	/*
	 * downBmpId,按钮按下时bmp的id
	 * upBmpId,按钮放开时bmp的id，针对开关按钮，如果是单击按钮的话，放开和按下显示的是同一个bmp，设为-1
	 * anchorPos,按钮相对于按键面板（可能是主或者弹出）的位置比例
	 * scaleSize,需要显示的bmp缩放比例
	 * isNotNeedSend,为true时本按钮事件不发送命令
	 * isShow，是否默认显示
	 */
	public ImageButton(int downBmpId,int upBmpId,String cmd,String cancelCmd,PointF anchorPos,ScaleSizeF scaleSize,boolean isNotNeedSend,boolean isShow,int style){
		this.downBmpId = downBmpId;
		this.upBmpId = upBmpId;
		this.cmd = cmd;
		this.cancelCmd = cancelCmd;
		this.leftTopPos = anchorPos;
		this.size = scaleSize;
		this.isNotNeedSend = isNotNeedSend;
		this.isShow = isShow;
		this.style = style;
	}
	public ImageButton(int downBmpId,int upBmpId,String cmd,String cancelCmd,PointF anchorPos,boolean isNotNeedSend,int style){
		this(downBmpId,upBmpId,cmd,cancelCmd,anchorPos,null,isNotNeedSend,false,style);
	}
	public ImageButton(int downBmpId,int upBmpId,String cmd,String cancelCmd,PointF anchorPos,boolean isNotNeedSend){
		this(downBmpId,upBmpId,cmd,cancelCmd,anchorPos,null,isNotNeedSend,false,0);
	}
	public ImageButton(int bmpId,String cmd,String cancelCmd,PointF anchorPos){
		this(bmpId,-1,cmd,cancelCmd,anchorPos,false);
	}
	public ImageButton(int bmpId,String cmd,PointF anchorPos,boolean isNotNeedSend){
		this(bmpId,-1,cmd,null,anchorPos,isNotNeedSend);
	}
	/**
	 * The chained constructor always passes isShow false, so the flag is overwritten here
	 * afterwards.
	 */
	public ImageButton(int bmpId,String cmd,PointF anchorPos,boolean isNotNeedSend,boolean isShow){
		this(bmpId,-1,cmd,null,anchorPos,isNotNeedSend);
		this.isShow = isShow;
	}
	public ImageButton(int bmpId,String cmd,PointF anchorPos,boolean isNotNeedSend,boolean isShow,boolean isOnlyShow){
		this(bmpId,-1,cmd,null,anchorPos,isNotNeedSend);
		this.isShow = isShow;
		this.isOnlyShow = isOnlyShow;
	}
	/**
	 * The int overload is given style 0, so this variant cannot set a style.
	 */
	public ImageButton(int downBmpId,int upBmpId,String cmd,String cancelCmd,PointF anchorPos,ScaleSizeF scaleSize,boolean isNotNeedSend,boolean isShow,boolean isOnlyShow){
		this(downBmpId,upBmpId,cmd,cancelCmd,anchorPos,scaleSize,isNotNeedSend,isShow,0);
		this.isOnlyShow = isOnlyShow;
	}
	public ImageButton(int bmpId,String cmd,String cancelCmd,PointF anchorPos,boolean isShow){
		this(bmpId,cmd,cancelCmd,anchorPos);
		this.isShow = isShow;
	}

	public RectF getRect(){
		return rect;
	}
	/**
	 * Without a size, the size is taken from downBmp's pixel size as a fraction of the screen, and
	 * null is returned with rect unchanged if no bitmap is loaded. E.g. leftTopPos (0.1,0.2), size
	 * (0.09,0.16) on 1000x500 gives rect (100,100,190,180).
	 */
	public RectF setRect(int screenW,int screenH,ScaleSizeF defSize){
		if (size ==null){
			//没有缩放比例时按downBmp的尺寸计算，downBmp为空则无法计算
			if (downBmp==null)
				return null;
			size = new ScaleSizeF(((float)downBmp.getWidth())/screenW,((float)downBmp.getHeight())/screenH);
		}
		rect = new RectF(leftTopPos.x*screenW,leftTopPos.y*screenH,leftTopPos.x*screenW+size.sx*screenW,leftTopPos.y*screenH+size.sy*screenH);
		return rect;
	}
}
