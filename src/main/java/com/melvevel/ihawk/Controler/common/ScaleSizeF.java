/*
 * Pair of x and y scale factors, used to size range images.
 */
package com.melvevel.ihawk.Controler.common;

public class ScaleSizeF {
	public float sx = 1;
	public float sy = 1;

	public ScaleSizeF(float sx, float sy) {
		this.sx = sx;
		this.sy = sy;
	}

}
