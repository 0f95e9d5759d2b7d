/*
 * Draws the car remote-control screen and turns touches and tilt into car commands.
 * doBeforeLoadImage fills the shared bmBtns list, doAfterLoadImage marks the two balls draggable,
 * and draw paints the list in order with optional 180-degree rotation, a rotated trim needle and a
 * scaled battery bar. Press and release callbacks send each button's own commands or handle local
 * buttons such as photo, video, trim and mode toggles. Dragging or tilting moves a ball through
 * doMoveButton, which clamps it to its range, then doMoveControl, which maps its position to
 * direction commands or "1020". fbCmdTemp and lrCmdTemp link the two axes so a stop on one
 * re-sends the other's command.
 */
package com.melvevel.ihawk.Controler.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import com.melvevel.ihawk.Controler.jgremoter.CMDAction;
import com.melvevel.ihawk.Controler.jgremoter.R;
import com.melvevel.ihawk.Controler.jgremoter.ReviewActivity;
import com.melvevel.ihawk.Singleton;
import com.melvevel.ihawk.referenceR.CarCMD;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class RCCarView extends RCBaseImageView {

	public RCCarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RCCarView(Context context) {
		super(context);
	}

	@Override
	protected void doBeforeLoadImage(int bWidth, int bHeigth) {
		super.doBeforeLoadImage(bWidth, bHeigth);

		// Order matters: draw paints bmBtns first to last and getButton(x, y) searches last to
		// first, so later entries, such as each ball added after its range, are drawn on top and
		// hit first. The cmd names are also the keys for getButton(String) lookups in this class,
		// so renaming one breaks those lookups.
		bmBtns.add(new ImageButton(R.drawable.cam_up2, R.drawable.cam_up1, "31", "30", new PointF(0.384f, 0.6f), false));
		bmBtns.add(new ImageButton(R.drawable.cam_down2, R.drawable.cam_down1, "32", "30", new PointF(0.521f, 0.6f), false));

		bmBtns.add(new ImageButton(R.drawable.photo_down, R.drawable.photo_up, "photo", "photo", new PointF(0.105f, 0.041f), true));
		bmBtns.add(new ImageButton(R.drawable.video_down, R.drawable.video_up, "video", "video", new PointF(0.205f, 0.041f), true, 1));
		bmBtns.add(new ImageButton(R.drawable.review_down, R.drawable.review_up, "review", "review", new PointF(0.305f, 0.041f), true));
		bmBtns.add(new ImageButton(R.drawable.gsensor_down, R.drawable.gsensor_up, "gsensor", "gsensor", new PointF(0.405f, 0.041f), true, 1));
		bmBtns.add(new ImageButton(R.drawable.turn_round_down, R.drawable.turn_round_up, "trun_round", "trun_round", new PointF(0.505f, 0.041f), true));
		bmBtns.add(new ImageButton(R.drawable.ctrl_on, R.drawable.ctrl_off, "ctrl", "ctrl", new PointF(0.605f, 0.041f), true, 1));
		bmBtns.add(new ImageButton(R.drawable.wifi_on, R.drawable.wifi_off, "wifi", "", new PointF(0.705f, 0.041f), true));
		bmBtns.add(new ImageButton(R.drawable.bg_pw, R.drawable.bg_pw, "power", "", new PointF(0.805f, 0.041f), true));
		bmBtns.add(new ImageButton(R.drawable.value_pw, R.drawable.value_pw, "value_pw", "", new PointF(0.821f, 0.098f), true));

		// The range images bound the ball travel: doMoveButton clamps the ball inside this rect
		// and doMoveControl measures the ball's position against it.
		bmBtns.add(new ImageButton(R.drawable.ctrlrange_l, -1, "car_range_fb", "car_range_fb", new PointF(0.048f, 0.529f), new ScaleSizeF(0.251f, 0.413f), true, true, true));
		bmBtns.add(new ImageButton(R.drawable.ctrlball_l, R.drawable.ctrlball_l, "car_fb", "car_fb", new PointF(0.123f, 0.605f), true));

		bmBtns.add(new ImageButton(R.drawable.ctrlrange_r, -1, "car_range_lr", "car_range_lr", new PointF(0.684f, 0.527f), new ScaleSizeF(0.251f, 0.413f), true, true,
				true));
		bmBtns.add(new ImageButton(R.drawable.ctrlball_r, R.drawable.ctrlball_r, "car_lr", "car_lr", new PointF(0.733f, 0.651f), true));

		bmBtns.add(new ImageButton(R.drawable.trimtable, R.drawable.trimtable, "trimtable", "trimtable", new PointF(0.399f, 0.788f), true));
		bmBtns.add(new ImageButton(R.drawable.trimsign, R.drawable.trimsign, "trimsign", "trimsign", new PointF(0.48999998f, 0.831f), true));
		bmBtns.add(new ImageButton(R.drawable.btntrimleft, R.drawable.btntrimleft, "btntrimleft", "btntrimleft", new PointF(0.345f, 0.888f), true));
		bmBtns.add(new ImageButton(R.drawable.btntrimright, R.drawable.btntrimright, "btntrimright", "btntrimright", new PointF(0.556f, 0.888f), true));

		backImageID = R.drawable.defaultctrlback;

	}

	@Override
	protected void doAfterLoadImage(int bWidth, int bHeigth) {
		super.doAfterLoadImage(bWidth, bHeigth);

		// doMoveButton ignores any button without isSlide, so only these two balls can be dragged
		// or moved by tilt.
		this.getButton("car_fb").isSlide = true;
		this.getButton("car_lr").isSlide = true;

		// isOnlyShow keeps the wifi indicator out of getButton(x, y) hit tests.
		this.getButton("wifi").isOnlyShow = true;
		// Lights the indicator if the link is already up when the images finish loading.
		if (rc.isConnect()) {
			this.connectLEDON();
		}
	}

	@Override
	public ImageButton getButton(float x, float y) {

		// Searches from the end so the topmost drawn button wins where rects overlap, such as a
		// ball over its range; display-only buttons and children of hidden parents never match,
		// and null means no rect contains the point.
		for (int i = bmBtns.size() - 1; i >= 0; i--) {
			ImageButton ib = bmBtns.get(i);
			if (ib.isOnlyShow) {
				continue;
			}
			if (ib instanceof ChildImageButton) {
				if (((ChildImageButton) ib).parent.isShow == false) {
					continue;
				}
			}
			RectF rect = ib.getRect();
			if (rect.contains(x, y)) {
				return ib;
			}
		}
		return null;
	}

	@Override
	public void draw() {
		try {
			// Each frame redraws the whole surface, clearing it and then painting every button in
			// list order; any exception drops the frame, and the finally block posts the canvas
			// only when one was locked.
			canvas = sfh.lockCanvas();

			if (isTurnRound) {
				// Rotates all later drawing 180 degrees about the canvas centre.
				canvas.rotate(180, canvas.getWidth() / 2, canvas.getHeight() / 2);
			}

			Paint paint = new Paint();
			paint.setAntiAlias(true); // 设置画笔的锯齿效果
			// CLEAR wipes the previous frame; this local paint is used only for the wipe, while
			// the buttons are drawn with the field paint.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawPaint(paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
			canvas.drawColor(Color.TRANSPARENT);
			for (int i = 0; i < bmBtns.size(); i++) {
				// Special cases come first and match cmd by prefix; the trim needle is placed at
				// its rect origin, then rotated by angle degrees about the bitmap centre, so at
				// angle 60 it leans 60 degrees clockwise.
				if (bmBtns.get(i).cmd.startsWith("trimsign")) {
					Matrix matrix = new Matrix();
					matrix.setTranslate(bmBtns.get(i).rect.left, bmBtns.get(i).rect.top);
					matrix.preRotate(angle, bmBtns.get(i).downBmp.getWidth() / 2f, bmBtns.get(i).downBmp.getHeight() / 2f);
					this.paint.setColor(Color.BLACK);
					canvas.drawBitmap(bmBtns.get(i).downBmp, matrix, this.paint);
				} else if (bmBtns.get(i).cmd.startsWith("value_pw")) {
					Matrix matrix = new Matrix();
					matrix.setTranslate(bmBtns.get(i).rect.left, bmBtns.get(i).rect.top);
					// The battery bar is scaled horizontally from its left edge by pwV, which
					// ranges from 0 to 0.999, so pwV 0.5 draws half its width.
					matrix.preScale(pwV, 1f);
					this.paint.setColor(Color.BLACK);
					canvas.drawBitmap(bmBtns.get(i).downBmp, matrix, this.paint);
				} else if (bmBtns.get(i).style == 1) {
					if (bmBtns.get(i).isPress) {
						canvas.drawBitmap(bmBtns.get(i).downBmp, bmBtns.get(i).rect.left, bmBtns.get(i).rect.top, this.paint);
					} else {
						canvas.drawBitmap(bmBtns.get(i).upBmp, bmBtns.get(i).rect.left, bmBtns.get(i).rect.top, this.paint);
					}
				} else if (bmBtns.get(i).isShow) {
					if (bmBtns.get(i) instanceof ChildImageButton) {
						if (((ChildImageButton) bmBtns.get(i)).parent.isShow) {
							canvas.drawBitmap(bmBtns.get(i).downBmp, bmBtns.get(i).rect.left, bmBtns.get(i).rect.top, this.paint);
						}
					} else {
						canvas.drawBitmap(bmBtns.get(i).downBmp, bmBtns.get(i).rect.left, bmBtns.get(i).rect.top, this.paint);
					}

				} else {
					if (bmBtns.get(i).upBmp != null) {
						if (bmBtns.get(i) instanceof ChildImageButton) {
							if (((ChildImageButton) bmBtns.get(i)).parent.isShow) {
								canvas.drawBitmap(bmBtns.get(i).upBmp, bmBtns.get(i).rect.left, bmBtns.get(i).rect.top, this.paint);
							}
						} else {
							canvas.drawBitmap(bmBtns.get(i).upBmp, bmBtns.get(i).rect.left, bmBtns.get(i).rect.top, this.paint);
						}
					}
				}
			}

		} catch (Exception e) {
		} finally {
			try {
				if (canvas != null) {
					sfh.unlockCanvasAndPost(canvas);
				}
			} catch (Exception e) {
			}
		}
	}

	private boolean isF, isB, isL, isR, isU, isD;
	private boolean isShowMenu = false;
	private boolean isZPath = false;
	private boolean isPauseCar = false;

	@Override
	protected void doReleaseButton(ImageButton ib, PointF pf) {
		// Buttons flagged isNotNeedSend are handled here by cmd; every other button sends its
		// cancelCmd on release unless it is empty, pairing with the cmd sent on press in
		// doPressButton.
		super.doReleaseButton(ib, pf);

		if (ib.isNotNeedSend) {

			if (ib.cmd.equals("btntrimleft")) {
				// Each tap moves the trim by 5 degrees, clamped to -60..60, and sends "t" plus the
				// character whose code is 25 + angle / 5: angle -5 gives code 24, and the limits
				// give 13 and 37.
				angle = angle - 5;
				if (angle <= -60) {
					angle = -60;
				}

				String cmd = String.format("t%c", (int) (25 + angle / 5));
				sendCMD(cmd);
				Log.i("Release", "Trim Command:" + cmd);
			}
			if (ib.cmd.equals("btntrimright")) {
				// Mirror of the left trim: angle 5 gives character code 26.
				angle = angle + 5;
				if (angle >= 60) {
					angle = 60;
				}
				String cmd = String.format("t%c", (int) (25 + angle / 5));
				sendCMD(cmd);
				Log.i("Release", "Trim Command:" + cmd);
			}
			if (ib.cmd.equals("car_fb")) {
				Log.i("Release", "Front Back");
				// Letting go recentres the ball and sends "1020"; a steering command still held on
				// the other axis is re-sent after it so that command stays in effect.
				ib.resetRect();
				sendCMD("1020");
				fbCmdTemp = "";
				if (!lrCmdTemp.equals("")) {
					sendCMD(lrCmdTemp);
				}
			}

			if (ib.cmd.equals("car_lr")) {
				Log.i("Release", "Left right");
				ib.resetRect();
				lrCmdTemp = "";
				sendCMD("1020");
				if (!fbCmdTemp.equals("")) {
					sendCMD(fbCmdTemp);
				}
			}

			if (ib.cmd.equals("photo")) {
				// With curBm2 null there is nothing to save and the handler returns.
				if (curBm2 == null) {
					return;
				}
				try {

					String path = Singleton.SAVE_ROOT_PATH;
					File file = new File(path);
					if (!file.exists()) {
						if (!file.mkdirs()) {
							throw new Exception("Create Failed\ufffd\ufffd");
						}
					}
					// The JPEG, at quality 90, goes under SAVE_ROOT_PATH with a name from
					// CommonHelper; the stream is closed even if compress or flush throws, and any
					// failure is only logged.
					FileOutputStream fileOutput = new FileOutputStream(path + CommonHelper.getPhotoName());
					try {
						curBm2.compress(Bitmap.CompressFormat.JPEG, 90, fileOutput);
						fileOutput.flush();
					} finally {
						fileOutput.close();
					}
					Toast.makeText(getContext(), "Saved the photo to [" + path + "]", Toast.LENGTH_SHORT).show();

					// The bitmap is saved a second time into the media store so it appears in the
					// gallery; the scan makes its own connection and asks once it is made.
					String fileS = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), curBm2, "HAPPY COW", "");
					MediaScannerConnection.scanFile(getContext(), new String[] { fileS }, new String[] { "image/jpeg" }, null);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (ib.cmd.equals("video")) {
				// The toggle happens before the mIn check, so the button state flips even when mIn
				// is null.
				ib.isPress = !ib.isPress;

				if (mIn == null) {
					return;
				}
				if (ib.isPress) {
					try {
						String path = Singleton.SAVE_ROOT_PATH;
						File file = new File(path);
						if (!file.exists()) {
							if (!file.mkdirs()) {
								throw new Exception("Create Failed\ufffd\ufffd");
							}
						}
						if (!mIn.startVideo(path + CommonHelper.getVideoName())) {
							throw new Exception("Start Failed");
						}
					} catch (Exception e) {
						e.printStackTrace();
						// not recording: the next press starts again instead of reporting a video
						ib.isPress = false;
					}
				} else {
					mIn.stopVideo();
					Toast.makeText(getContext(), "Saved the video to [" + Singleton.SAVE_ROOT_PATH + "]", Toast.LENGTH_SHORT).show();
				}
			}
			if (ib.cmd.equals("ctrl")) {
				// Toggling manual control or tilt control recentres both balls and sends "1020",
				// whichever way it toggles.
				ib.isPress = !ib.isPress;
				isEnableControl = ib.isPress;

				getButton("car_fb").resetRect();
				getButton("car_lr").resetRect();
				sendCMD("1020");
			}

			if (ib.cmd.equals("gsensor")) {
				ib.isPress = !ib.isPress;
				isEnabelGsensor = ib.isPress;
				getButton("car_fb").resetRect();
				getButton("car_lr").resetRect();
				sendCMD("1020");
			}

			if (ib.cmd.equals("trun_round")) {
				// Only flips the flag; draw applies the rotation on the next frame.
				isTurnRound = !isTurnRound;
			}
			if (ib.cmd.equals("review")) {
				isPlay = false;
				Intent intent = new Intent(this.getContext(), ReviewActivity.class);
				this.getContext().startActivity(intent);
			}

		} else {
			if ("".equals(ib.cancelCmd)) {
				return;
			}
			sendCMD(ib.cancelCmd);
		}

	}

	/**
	 * Offsets between the touch point and the ball's top (devition) or left edge (devition_lr) are
	 * recorded at press, so dragging moves the ball by the finger's motion instead of jumping its
	 * corner to the finger; devition_speed is set only for cmd car.speed.ball.
	 */
	private float devition = 0;
	private float devition_speed = 0;
	private float devition_lr = 0;
	/**
	 * Last positions that doMoveControl acted on, one per axis; moves of 2 pixels or less from
	 * them are ignored.
	 */
	private float rcPrePos1 = 0, rcPrePos2 = 0;

	@Override
	protected void doPressButton(ImageButton ib, PointF pf) {
		super.doPressButton(ib, pf);

		// Local buttons only record drag state: grabbing a ball clears that axis's direction flags
		// so its next move can send a command again. Other buttons send their cmd right away; an
		// empty cmd sends nothing and also skips the vibration.
		if (ib.isNotNeedSend) {
			if (ib.cmd.equals("car_fb")) {
				isF = false;
				isB = false;
				devition = pf.y - ib.rect.top;
			} else if (ib.cmd.equals("car.speed.ball")) {
				devition_speed = pf.x - ib.rect.left;
			} else if (ib.cmd.equals("car_lr")) {
				isR = false;
				isL = false;
				devition_lr = pf.x - ib.rect.left;
			} else if (ib.cmd.equals("video")) {

			}
		} else {
			if ("".equals(ib.cmd)) {
				return;
			}
			sendCMD(ib.cmd);
		}
		// 震动
		Vibrator vib = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
		if (vib != null) {
			// The pattern alternates off and on durations in milliseconds, starting with off: wait
			// 10, buzz 30, wait 10, buzz 30; -1 means no repeat.
			long[] pattern = { 10, 30, 10, 30 };
			vib.vibrate(pattern, -1);
		}

	}

	/**
	 * Last direction command on each axis, empty while that ball is centred or released; stopping
	 * one axis re-sends the other's value.
	 */
	private String fbCmdTemp = "";
	private String lrCmdTemp = "";

	@Override
	protected void doMoveButton(ImageButton ib, PointF pf) {
		// Both tilt and touch come through here, so neither moves a ball while manual control is
		// off.
		if (!this.isEnableControl) {
			return;
		}
		if (!ib.isSlide) {
			return;
		}

		if (ib.cmd.equals("car_fb")) {
			float y = pf.y;
			RectF rect = this.getButton("car_range_fb").getRect();
			float height = ib.rect.height();
			// Touches outside the range's vertical span leave the ball where it is; inside, the
			// top follows the finger less the grab offset and is clamped so the whole ball stays
			// in the range at its original height.
			if (y < rect.top || y > rect.bottom) {
			} else {
				ib.rect.top = y - devition;
				if (ib.rect.top < rect.top) {
					ib.rect.top = rect.top;
				}
				if (ib.rect.top > rect.bottom - height) {
					ib.rect.top = rect.bottom - height;
				}
				ib.rect.bottom = ib.rect.top + height;
			}
		}

		if (ib.cmd.equals("car_lr")) {
			float x = pf.x;
			RectF rect = this.getButton("car_range_lr").getRect();
			float width = ib.rect.width();
			// Same clamping on the horizontal axis, using the left grab offset.
			if (x < rect.left || x > rect.right) {
			} else {
				ib.rect.left = x - devition_lr;
				if (ib.rect.left < rect.left) {
					ib.rect.left = rect.left;
				}
				if (ib.rect.left > rect.right - width) {
					ib.rect.left = rect.right - width;
				}
				ib.rect.right = ib.rect.left + width;
			}
		}

		doMoveControl(ib);
	}

	/**
	 * Converts ball position to commands. For car_fb, rH is the free travel and pP the gap between
	 * the ball's bottom and the range bottom: with a range 200 high and a ball 60 high, rH is 140,
	 * so a gap above 84 sends forward, a gap below 56 sends back, and 56 to 84 is the centre band.
	 */
	private void doMoveControl(ImageButton ib) {
		if (ib.cmd.equals("car_fb")) {
			RectF rect = this.getButton("car_range_fb").getRect();
			float rH = rect.height() - ib.getRect().height();
			float pP = Math.abs(ib.getRect().bottom - rect.bottom);
			// Changes of 2 pixels or less are ignored, so small jitter sends no commands.
			if (Math.abs(pP - rcPrePos1) > 2) {
				rcPrePos1 = pP;
				// isF, isB, isL and isR make each direction command go out once until the ball
				// returns to the centre band or goes the other way.
				if (pP > rH * 6 / 10 && !isF) {
					fbCmdTemp = CarCMD.CMD_FORWARD;
					sendCMD(CarCMD.CMD_FORWARD);// 前进
					isF = true;
					isB = false;
				} else if (pP < rH * 4 / 10 && !isB) {
					fbCmdTemp = CarCMD.CMD_BACK;
					sendCMD(CarCMD.CMD_BACK);// 后退
					isB = true;
					isF = false;
				}
				// The centre band sends "1020" on every qualifying update, not only on entering
				// it, then re-sends any held steering command.
				if (pP <= rH * 6 / 10 && pP >= rH * 4 / 10) {
					isF = false;
					isB = false;
					sendCMD("1020");// 停车
					fbCmdTemp = "";
					if (!lrCmdTemp.equals("")) {
						sendCMD(lrCmdTemp);
					}
				}
			}
		}
		if (ib.cmd.equals("car_lr")) {
			RectF rect = this.getButton("car_range_lr").getRect();
			float rH = rect.width() - ib.getRect().width();
			// Horizontal gap from the ball's right edge to the range's right edge, so a large gap
			// means the ball is toward the left and sends left.
			float pP = Math.abs(ib.getRect().right - rect.right);
			if (Math.abs(pP - rcPrePos2) > 2) {
				rcPrePos2 = pP;
				if (pP > rH * 6 / 10 && !isL) {
					isL = true;
					isR = false;
					lrCmdTemp = CarCMD.CMD_LEFT;
					sendCMD(CarCMD.CMD_LEFT);// left
				} else if (pP < rH * 4 / 10 && !isR) {
					isR = true;
					isL = false;
					lrCmdTemp = CarCMD.CMD_RIGHT;
					sendCMD(CarCMD.CMD_RIGHT);// right
				}
				if (pP <= rH * 6 / 10 && pP >= rH * 4 / 10) {
					isR = false;
					isL = false;
					lrCmdTemp = "";
					sendCMD("1020");// 停车
					if (!fbCmdTemp.equals("")) {
						sendCMD(fbCmdTemp);
					}
				}
			}
		}
	}

	@Override
	public void connectLEDON() {
		super.connectLEDON();
		// isShow picks the wifi button's on or off bitmap in draw when it is not a style 1 button;
		// the null check covers a lookup that finds no wifi button.
		ImageButton ib = getButton("wifi");
		if (ib != null) {
			ib.isShow = true;
		}
	}

	@Override
	public void connectLEDOFF() {
		super.connectLEDOFF();
		ImageButton ib = getButton("wifi");
		if (ib != null) {
			ib.isShow = false;
		}
	}

	@Override
	public void controlByGSensor(float x, float y, float z) {
		super.controlByGSensor(x, y, z);
		if (!isEnabelGsensor) {
			return;
		}
		// The rest point is x 3 and y 0; a difference of at least 2 either way on an axis pushes
		// that ball 25 pixels off its original rect, and otherwise the ball goes back to it.
		ix = 3;
		iy = 0;

		// Zero grab offsets make the synthetic point land exactly on the ball's new top or left.
		devition = 0;
		devition_lr = 0;

		if (x - ix >= 2) {
			ImageButton ib = getButton("car_fb");
			// x of at least 5 moves the ball down, which shrinks its bottom gap toward back; x of
			// at most 1 moves it up toward forward.
			this.doMoveButton(ib, new PointF(ib.orgRect.left, ib.orgRect.top + 25f));
		} else if (x - ix <= -2) {
			ImageButton ib = getButton("car_fb");
			this.doMoveButton(ib, new PointF(ib.orgRect.left, ib.orgRect.top - 25f));
		} else {
			ImageButton ib = getButton("car_fb");
			this.doMoveButton(ib, new PointF(ib.orgRect.left, ib.orgRect.top));
		}

		if (y - iy >= 2) {
			ImageButton ib = getButton("car_lr");
			// y of at least 2 moves the steering ball right toward the right command, and y of at
			// most -2 moves it left.
			this.doMoveButton(ib, new PointF(ib.orgRect.left + 25f, ib.orgRect.top));
		} else if (y - iy <= -2) {
			ImageButton ib = getButton("car_lr");
			this.doMoveButton(ib, new PointF(ib.orgRect.left - 25f, ib.orgRect.top));
		} else {
			ImageButton ib = getButton("car_lr");
			this.doMoveButton(ib, new PointF(ib.orgRect.left, ib.orgRect.top));
		}

	}

	/**
	 * Trim angle in degrees, kept within -60..60 in steps of 5; it sets the needle rotation in
	 * draw and the trim command character.
	 */
	private float angle = 0;

	private float pwV = 0;

	/**
	 * Parses a raw integer reading and maps it to the bar scale pwV. Null, empty, non-numeric
	 * input or a value containing "s" leaves pwV unchanged; non-numeric input does so through the
	 * swallowed NumberFormatException. Example: "420" gives 420 * 4.6 / 1024 * 2 = 3.773, then
	 * (3.773 - 3.3) * 100 / 0.9 = 52.6, so pwV becomes 0.526; results are clamped to 0..99.9
	 * before dividing by 100.
	 */
	public void setPower(String power) {

		try {
			if (power == null) {
				return;
			}
			if (power.length() <= 0) {
				return;
			}

			if (!power.contains("s")) {
				float pwI = Integer.valueOf(power) * 4.6f / 1024f * 2.0f;
				float pwVn = (pwI - 3.3f) * 100 / (4.2f - 3.3f);
				if (pwVn >= 100) {
					pwVn = 99.9f;
				}
				if (pwVn <= 0) {
					pwVn = 0f;
				}

				if (pwVn >= 0 && pwVn <= 100) {
					pwVn = (pwVn) / 100;
					pwV = pwVn;

				}
			}

		} catch (Exception ex) {

		}
	}

	private int preGear = 5;

	/**
	 * Static command sequences built at class load: path8 holds two entries, each with 1800, and
	 * pauseCar holds the forward and back commands, each with 700.
	 */
	static List<CMDAction> path8 = new ArrayList<CMDAction>();
	static List<CMDAction> pauseCar = new ArrayList<CMDAction>();
	static {
		path8.add(new CMDAction("11211122", 1800));
		path8.add(new CMDAction("11211221", 1800));

		pauseCar.add(new CMDAction(CarCMD.CMD_FORWARD, 700));
		pauseCar.add(new CMDAction(CarCMD.CMD_BACK, 700));
	}
}
