/*
 * Adds a third bitmap to ImageButton so a button can cycle through three images, with curIndex
 * choosing the one shown.
 */
package com.melvevel.ihawk.Controler.common;

import android.graphics.Bitmap;
import android.graphics.PointF;

public class ImageButton3d extends ImageButton{
	public int bmpId3;
	public Bitmap bmp3 = null;
	public int curIndex = 0;//  0---downBmp,1----upBmp,2----bmp3
	/**
	 * Size stays null, so setRect derives it from downBmp.
	 */
	public ImageButton3d(int downBmpId,int upBmpId,String cmd,String cancelCmd,PointF anchorPos,boolean isNotNeedSend){
		super(downBmpId,upBmpId,cmd,cancelCmd,anchorPos,null,isNotNeedSend,false,0);
	}
}
