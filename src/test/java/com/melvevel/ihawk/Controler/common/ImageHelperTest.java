/*
 * GeneralScaleBmpByRID loads a drawable and scales it to the rect's width and height, whatever the
 * rect's position. A 300x200 rect at (10,20) gives a 300x200 bitmap, and a 7x5 rect shrinks it to
 * 7x5.
 */
package com.melvevel.ihawk.Controler.common;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.melvevel.ihawk.Controler.jgremoter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageHelperTest {

	@Test
	public void drawableIsScaledToTheRectSize() {
		Bitmap up = ImageHelper.GeneralScaleBmpByRID(RuntimeEnvironment.getApplication(), R.drawable.photo,
				new RectF(10, 20, 310, 220)).getBitmap();
		assertEquals(300, up.getWidth());
		assertEquals(200, up.getHeight());
		Bitmap down = ImageHelper.GeneralScaleBmpByRID(RuntimeEnvironment.getApplication(), R.drawable.photo,
				new RectF(0, 0, 7, 5)).getBitmap();
		assertEquals(7, down.getWidth());
		assertEquals(5, down.getHeight());
	}
}
