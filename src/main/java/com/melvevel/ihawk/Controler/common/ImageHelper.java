/*
 * Decodes a drawable resource and stretches it to exactly the width and height of a target
 * rectangle, ignoring the image's aspect ratio, then wraps the result as a BitmapDrawable.
 */
package com.melvevel.ihawk.Controler.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

public class ImageHelper {

	/**
	 * 缩放图片
	 * @param rID 原始图片资源ID
	 * @param destRect 缩放后的图片区域
	 */
	public static BitmapDrawable GeneralScaleBmpByRID(Context context,int rID,RectF destRect) {
		Bitmap bmp= BitmapFactory.decodeResource(context.getResources(), rID);
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		 
		float sx = destRect.width();
		float sy = destRect.height();

		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();

		// Each axis is scaled on its own; e.g. a 200x100 bitmap into a 100x100 rect scales by 0.5
		// horizontally and 1.0 vertically.
		matrix.postScale(sx/bmpWidth, sy/bmpHeight);   // 长和宽放大缩小的比例
        
		bmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight,matrix, true);
		return new BitmapDrawable(bmp);
	}

}
