package com.melvevel.ihawk.Controler.common;

import android.content.Context;
import android.graphics.PointF;

import com.melvevel.ihawk.Controler.jgremoter.R;
import com.melvevel.ihawk.Controler.jgremoter.SelectTonPage;

/**
 * Start menu: one button per item that SelectTonPage.openModule handles; releasing an item keeps
 * its cmd as the result code and asks the page to open it.
 */
public class SelectPageImageView extends BaseImageView {
	private String resultCode = "";

	public SelectPageImageView(Context context) {
		super(context);
	}

	public String getResultCode() {
		return resultCode;
	}

	@Override
	protected void doBeforeLoadImage(int w, int h) {
		super.doBeforeLoadImage(w, h);
		bmBtns.add(new ImageButton(R.drawable.menu_372, "372", new PointF(0.1f, 0.3f), true));
		bmBtns.add(new ImageButton(R.drawable.menu_379, "379", new PointF(0.42f, 0.3f), true));
		bmBtns.add(new ImageButton(R.drawable.menu_380, "380", new PointF(0.74f, 0.3f), true));
		bmBtns.add(new ImageButton(R.drawable.menu_info, "info", new PointF(0.1f, 0.6f), true));
		bmBtns.add(new ImageButton(R.drawable.menu_320x240, "320x240", new PointF(0.42f, 0.6f), true));
		bmBtns.add(new ImageButton(R.drawable.menu_640x480, "640x480", new PointF(0.74f, 0.6f), true));
		backImageID = R.drawable.fly_bg_main_p;
	}

	@Override
	protected void doReleaseButton(ImageButton ib, PointF pf) {
		super.doReleaseButton(ib, pf);
		resultCode = ib.cmd;
		((SelectTonPage) getContext()).openModule();
	}
}
