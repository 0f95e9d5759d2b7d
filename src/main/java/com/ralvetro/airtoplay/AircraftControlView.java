/*
 * Draws a two-stick flight controller over the playing video and turns the stick positions into
 * channel values held in one SiJieCMD2 object. A repeating Timer task sends that object's cmd to
 * the hosting RTSPDemoActivity while control is enabled and video is playing. Touches go from
 * onTouchEvent to doPressButton, doMoveButton and doReleaseButton, which bind each pointer slot to
 * a stick and call doMoveControl to turn its position into channel values. Other buttons act on
 * release, and only when released on the same button that was pressed. doBeforeLoadImage must
 * register every button before doAfterLoadImage and the rest of the code look them up by cmd
 * string. Control stays locked until the throttle is pushed high and then brought low.
 */
package com.ralvetro.airtoplay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.melvevel.ihawk.Controler.common.ChildImageButton;
import com.melvevel.ihawk.Controler.common.ImageButton;
import com.melvevel.ihawk.Controler.common.ImageButton3d;
import com.melvevel.ihawk.Controler.common.RCBaseImageView;
import com.melvevel.ihawk.Controler.common.ScaleSizeF;
import com.melvevel.ihawk.Controler.jgremoter.CMDAction;
import com.melvevel.ihawk.Controler.jgremoter.R;
import com.melvevel.ihawk.referenceR.CarCMD;
import com.melvevel.ihawk.referenceR.SiJieCMD2;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import p2p.tran.network.CameraManager;

import tcp.tran.network.BufferOut;

@SuppressLint("NewApi")
public class AircraftControlView extends RCBaseImageView {

	/**
	 * Scale applied to rudder, elevator and aileron deflection. The dangwei button sets it to
	 * (curIndex + 1) * 0.3334, which gives 0.3334, 0.6668 or 1.0002; it stays 0.3 until the first
	 * press.
	 */
	float DANGWEI_ = 0.3f;

	/**
	 * Full-scale multiplier for a normalized deflection, which is then offset by 0x80 (128) as the
	 * neutral value. For example, a deflection of 0.5 gives (int)127.5 + 128 = 255, and 0 gives
	 * 128.
	 */
	static final int LEVEL_ = 255;
	static final float SPACE_ = 0.1f;

	private float fb_pos_deta_x = 0.0f;
	private float fb_pos_deta_y = 0.0f;
	private float devition_speed = 0.0f;
	private float lr_pos_deta_x = 0.0f;
	private float lr_pos_deta_y = 0.0f;
	/**
	 * These four hold the original centers of car_range_fb, car_fb, car_range_lr and car_lr, in
	 * that order, captured once in doAfterLoadImage. Releases and showControlPlan move the sticks
	 * back to them.
	 */
	private PointF center_lr;
	private PointF center_lc;
	private PointF center_rr;
	private PointF center_rc;
	private float rcPrePos1 = 0.0f;
	private float rcPrePos2 = 0.0f;
	private boolean isShowMenu = false;

	static List<CMDAction> path8 = new ArrayList<CMDAction>();
	static List<CMDAction> pauseCar;

	private boolean isZPath = false;
	private boolean isPauseCar = false;
	private String fbCmdTemp = "";
	private String lrCmdTemp = "";
	private boolean isForward;
	private boolean isBack;
	private boolean isRight;
	private boolean isLeft;
	private boolean isUp;
	private boolean isDown;

	/**
	 * Rotation in degrees that draw applies to any button whose cmd starts with "trimsign".
	 */
	private float angle = 0;

	/**
	 * Battery fraction from 0 to 0.999, set by setPower. draw uses it as the horizontal scale of
	 * any "value_pw" bar.
	 */
	private float pwV = 0;

	/**
	 * Shared command state. The touch handlers write it on the UI thread, one-shot Timers reset
	 * pulses on their own threads, and sendCMDTask reads it for every send.
	 */
	private SiJieCMD2 siJieCMD = new SiJieCMD2();
	/**
	 * Runs both repeating tasks started in doAfterLoadImage. The review button cancels it and sets
	 * it to null, and doAfterLoadImage creates a new Timer when it finds null.
	 */
	public Timer sendCMDTask = new Timer();
	private int preGear = 5;

	/**
	 * Read only in doAfterLoadImage, where it picks the stick layout and mode, so a change made by
	 * setProductID takes effect only on a later doAfterLoadImage call.
	 */
	int productid = 372;

	/**
	 * Scanner connection that disconnects itself from onScanCompleted once a scan finishes.
	 */
	final MediaScannerConnection msc = new MediaScannerConnection(getContext(),
			new MediaScannerConnection.MediaScannerConnectionClient() {
				@Override
				public void onMediaScannerConnected() {
				}

				@Override
				public void onScanCompleted(String p, Uri u) {
					msc.disconnect();
				}
			});

	static {
		// Each CMDAction pairs a command string with a number. Both lists are built once, when the
		// class loads.
		path8.add(new CMDAction("11211122", 1800));
		path8.add(new CMDAction("11211221", 1800));
		pauseCar = new ArrayList<CMDAction>();
		pauseCar.add(new CMDAction(CarCMD.CMD_FORWARD, 700));
		pauseCar.add(new CMDAction(CarCMD.CMD_BACK, 700));
	}

	public AircraftControlView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public AircraftControlView(Context context) {
		super(context);
	}

	@Override
	protected void doBeforeLoadImage(int w, int h) {
		// Registration order matters. getButton(x, y) searches from the end of bmBtns, so the
		// later of two overlapping buttons wins the hit test, and draw paints in list order, so
		// the later one is drawn on top. camup and fangun share a position, and so do camdown and
		// vr.
		super.doBeforeLoadImage(w, h);

		bmBtns.add(new ImageButton(R.drawable.btn_back, R.drawable.btn_back,
				"back", "back", new PointF(0.025f, 0.02f), true));

		bmBtns.add(new ImageButton(R.drawable.photo, R.drawable.photo, "photo",
				"photo", new PointF(0.11f, 0.02f), true));

		// Buttons given a trailing 1 are style 1, for which draw picks downBmp or upBmp from
		// isPress.
		bmBtns.add(new ImageButton(R.drawable.recording, R.drawable.record,
				"video", "video", new PointF(0.19500001f, 0.02f), true, 1));

		bmBtns.add(new ImageButton(R.drawable.review, R.drawable.review,
				"review", "review", new PointF(0.28f, 0.02f), true));

		bmBtns.add(new ImageButton(R.drawable.camup, R.drawable.camup, "camup",
				"camup", new PointF(0.365f, 0.02f), true));

		bmBtns.add(new ImageButton(R.drawable.camdown, R.drawable.camdown,
				"camdown", "camdown", new PointF(0.45000002f, 0.02f), true));

		bmBtns.add(new ImageButton(R.drawable.fangun, R.drawable.fangun,
				"fangun", "fangun", new PointF(0.365f, 0.02f), true));

		bmBtns.add(new ImageButton(R.drawable.btn_vr, R.drawable.btn_vr_close,
				"vr", "vr", new PointF(0.45000002f, 0.02f), true, 1));

		bmBtns.add(new ImageButton(R.drawable.gsensor2, R.drawable.gsensor,
				"gsensor", "gsensor", new PointF(0.53499997f, 0.02f), true, 1));

		bmBtns.add(new ImageButton(R.drawable.trimon, R.drawable.trim, "trim",
				"trim", new PointF(0.62f, 0.02f), true,1));

		// A three-state button. Its third bitmap is attached in doAfterLoadImage, and draw picks
		// one of the three from curIndex.
		bmBtns.add(new ImageButton3d(R.drawable.dangwei1, R.drawable.dangwei2,
				"dangwei", "dangwei", new PointF(0.705f, 0.02f), true));

		bmBtns.add(new ImageButton(R.drawable.wutouon, R.drawable.wutou,
				"wutou", "wutou", new PointF(0.78999996f, 0.02f), true,1));

		bmBtns.add(new ImageButton(R.drawable.unlock, R.drawable.lock, "lock",
				"lock", new PointF(0.875f, 0.02f), true,1));

		bmBtns.add(new ImageButton(R.drawable.jiting, R.drawable.jiting,
				"jiting", "jiting", new PointF(0.485f, 0.739f), true));

		bmBtns.add(new ImageButton(R.drawable.landing, R.drawable.qifei, "ctrl",
				"ctrl", new PointF(0.401f, 0.891f), true,1));

		bmBtns.add(new ImageButton(R.drawable.btn_trimu, R.drawable.btn_trimu,
				"youmen1", "youmen1", new PointF(0.338f, 0.269f), true));

		bmBtns.add(new ImageButton(R.drawable.btn_trimd, R.drawable.btn_trimd,
				"youmen2", "youmen2", new PointF(0.338f, 0.705f), true));

		bmBtns.add(new ImageButton(R.drawable.btn_triml, R.drawable.btn_triml,
				"xuanzhuan1", "xuanzhuan1", new PointF(0.028f, 0.841f), true));

		bmBtns.add(new ImageButton(R.drawable.btn_trimr, R.drawable.btn_trimr,
				"xuanzhuan2", "xuanzhuan2", new PointF(0.22f, 0.841f), true));

		bmBtns.add(new ImageButton(R.drawable.btn_trimu, R.drawable.btn_trimu,
				"qianjin1", "qianjin1", new PointF(0.526f, 0.27f), true));

		bmBtns.add(new ImageButton(R.drawable.btn_trimd, R.drawable.btn_trimd,
				"qianjin2", "qianjin2", new PointF(0.526f, 0.616f), true));

		bmBtns.add(new ImageButton(R.drawable.btn_triml, R.drawable.btn_triml,
				"cefei1", "cefei1", new PointF(0.704f, 0.841f), true));

		bmBtns.add(new ImageButton(R.drawable.btn_trimr, R.drawable.btn_trimr,
				"cefei2", "cefei2", new PointF(0.896f, 0.841f), true));

		bmBtns.add(new ImageButton(R.drawable.leftrange, -1, "car_range_fb",
				"car_range_fb", new PointF(0.033f, 0.228f), new ScaleSizeF(
						0.309f, 0.547f), true, true, true));

		bmBtns.add(new ImageButton(R.drawable.fly_roll, R.drawable.fly_roll,
				"car_fb", "car_fb", new PointF(0.153f, 0.652f), true));

		bmBtns.add(new ImageButton(R.drawable.rightrange, -1, "car_range_lr",
				"car_range_lr", new PointF(0.657f, 0.228f), new ScaleSizeF(
						0.309f, 0.547f), true, true, true));

		bmBtns.add(new ImageButton(R.drawable.fly_roll, R.drawable.fly_roll,
				"car_lr", "car_lr", new PointF(0.777f, 0.441f),true));
		backImageID = R.drawable.mainback;
	}

	@Override
	protected void doAfterLoadImage(int w, int h) {
		super.doAfterLoadImage(w, h);
		((ImageButton3d) getButton("dangwei")).bmpId3 = R.drawable.dangwei3;

		((ImageButton3d) getButton("dangwei")).bmp3 = getResizeBitmap(
				BitmapFactory.decodeResource(getContext().getResources(),
						((ImageButton3d) getButton("dangwei")).bmpId3),
				getButton("dangwei").rect);

		ImageButton buttonRange = getButton("car_range_fb");
		// For product 372, altitude hold is off and the fb stick rests at the bottom of its range.
		// Its center y is range bottom minus half the stick height, so the throttle starts near
		// its minimum instead of mid-scale.
		if (productid == 372) {
			isDingGao = false;
			this.getButton("car_fb").resetCenter(
					new PointF(buttonRange.getCenter().x, buttonRange.getRect().bottom
							- getButton("car_fb").getRect().height() / 2.0f));
		} else {
			// For every other product, altitude hold is on and the fb stick starts centered. The
			// camera tilt buttons stay visible only for 379.
			if (productid != 379) {
				getButton("camup").isVisible = false;
				getButton("camdown").isVisible = false;
			}
			isDingGao = true;
			this.getButton("car_fb").resetCenter(buttonRange.getCenter());
		}

		buttonRange = getButton("car_range_lr");
		this.getButton("car_lr").resetCenter(buttonRange.getCenter());

		// Captured after the layout above, so the centers that releases return to match the mode
		// just chosen.
		center_lr = getButton("car_range_fb").getOrgCenter();
		center_lc = getButton("car_fb").getOrgCenter();
		center_rr = getButton("car_range_lr").getOrgCenter();
		center_rc = getButton("car_lr").getOrgCenter();
		showControlPlan(true);
		isTrim = false;
		hideTrim();
		this.getButton("car_fb").isSlide = true;
		this.getButton("car_lr").isSlide = true;

		// The review button leaves this null, so a later call needs a fresh Timer.
		if (sendCMDTask == null) {
			sendCMDTask = new Timer();
		}
		// The host context must be an RTSPDemoActivity, or this cast throws.
		final RTSPDemoActivity mRTSPDemoActivity = (RTSPDemoActivity) getContext();

		// Starts at once and repeats every siJieCMD.sendTimes milliseconds. While locked, or while
		// nothing is playing, the task skips the send but keeps running.
		sendCMDTask.schedule(new TimerTask() {

			@Override
			public void run() {
				if (AircraftControlView.this.isEnableControl
						&& mRTSPDemoActivity.isPlaying()) {
					mRTSPDemoActivity.sendToFly(siJieCMD.cmd);
					Log.i("TAG", siJieCMD.toString());
				}
			}
		}, 0, siJieCMD.sendTimes);

		// Polls the serial buffer every 100 ms after a 100 ms delay, and only while playing. It runs
		// on sendCMDTask, so it stops when that timer is cancelled.
		sendCMDTask.schedule(new TimerTask() {
			@Override
			public void run() {
				RTSPDemoActivity play = (RTSPDemoActivity) getContext();
				if (play.isPlaying()) {
					requestSerialBuf();
				}
			}
		}, 100, 100);
	}

	/**
	 * Altitude-hold mode. It picks the throttle formula in doMoveControl and is passed to
	 * siJieCMD.reset.
	 */
	private boolean isDingGao = false;
	/**
	 * Whether the six trim buttons are shown. The trim button toggles it.
	 */
	private boolean isTrim = false;

	/**
	 * Puts both sticks and both ranges back at their stored original centers, then re-applies the
	 * fb stick center in altitude-hold mode. The argument is not read.
	 */
	private void showControlPlan(boolean isVisible) {
		this.getButton("car_fb").resetCenter(center_lc);
		this.getButton("car_lr").resetCenter(center_rc);
		this.getButton("car_range_fb").resetCenter(center_lr);
		this.getButton("car_range_lr").resetCenter(center_rr);
		switchDinggaoModel(isDingGao);
	}

	@Override
	public ImageButton getButton(float x, float y) {
		// Sticks are marked isSlide in doAfterLoadImage, so this search never returns them. A
		// touch on a stick arrives as null unless another button covers the point, and
		// doPressButton then binds a stick by screen half. The method returns null when nothing
		// matches.
		ImageButton button = null;
		for (int i = bmBtns.size() - 1; i >= 0; i--) {
			button = bmBtns.get(i);
			if (!button.isOnlyShow) {
				if (button instanceof ChildImageButton) {
					if (((ChildImageButton) button).parent.isShow) {
						if (!button.isSlide && button.getRect().contains(x, y)) {
							return button;
						}
					}
				} else {
					if (!button.isSlide && button.getRect().contains(x, y)) {
						return button;
					}
				}
			}
		}
		return null;
	}

	@Override
	public void draw() {
		try {
			// The canvas is a field, so the finally block can unlock whatever this call locked.
			canvas = sfh.lockCanvas();
			if (isTurnRound) {
				canvas.rotate(180, canvas.getWidth() / 2, canvas.getHeight() / 2);
	        } 
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// 设置显示图片的模式
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawPaint(paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
			// Draw background color
			canvas.drawColor(Color.TRANSPARENT);

			// The background image is drawn only while no video plays, so the video shows through
			// the controls during playback.
			if (!((RTSPDemoActivity) this.getContext()).isPlaying()) {
				canvas.drawBitmap(backBmp, 0, 0, this.paint);
			}

			for (int i = 0; i < bmBtns.size(); i++) {
				if (bmBtns.get(i).isVisible) {
					if (bmBtns.get(i).cmd.startsWith("dangwei")) {//档位的切换图标显示
						ImageButton3d buttonTemp = ((ImageButton3d) bmBtns	.get(i));
						// Case 0 draws downBmp, case 1 draws upBmp and case 2 draws the bmp3 added
						// in doAfterLoadImage.
						switch (buttonTemp.curIndex) {
						case 0:
							canvas.drawBitmap(bmBtns.get(i).downBmp,
									bmBtns.get(i).rect.left, bmBtns.get(i).rect.top,
									this.paint);
							break;
						case 1:
							canvas.drawBitmap(bmBtns.get(i).upBmp,
									bmBtns.get(i).rect.left, bmBtns.get(i).rect.top,
									this.paint);
							break;
						case 2:
							canvas.drawBitmap(buttonTemp.bmp3,
									bmBtns.get(i).rect.left, bmBtns.get(i).rect.top,
									this.paint);
							break;
						}
					}else if (bmBtns.get(i).cmd.startsWith("trimsign")) {
						Matrix matrix = new Matrix();
						matrix.setTranslate(bmBtns.get(i).rect.left , bmBtns
								.get(i).rect.top );
						// preRotate turns the bitmap about its own middle before the translation
						// places it at the rect's top-left.
						matrix.preRotate(angle, bmBtns.get(i).downBmp.getWidth()/2.0f,
								bmBtns.get(i).downBmp.getHeight()/2.0f);
						this.paint.setColor(Color.BLACK);
						canvas.drawBitmap(bmBtns.get(i).downBmp,matrix, this.paint);

					}else if (bmBtns.get(i).cmd.startsWith("value_pw")) {

						Matrix matrix = new Matrix();
						matrix.setTranslate(bmBtns.get(i).rect.left , bmBtns
								.get(i).rect.top );
						// The scale is applied before the translation, so the bar shrinks toward
						// its left edge. With pwV 0.5 it is drawn at half width, starting at
						// rect.left.
						matrix.preScale(pwV,1);
						this.paint.setColor(Color.BLACK);
						canvas.drawBitmap(bmBtns.get(i).downBmp, matrix, this.paint);

					} else if (bmBtns.get(i).style == 1) {//图标按下的变换，没有则判断是否是弹出菜单
						if (bmBtns.get(i).isPress) {
							canvas.drawBitmap(bmBtns.get(i).downBmp,
									bmBtns.get(i).rect.left, bmBtns.get(i).rect.top,
									this.paint);
						} else {
							canvas.drawBitmap(bmBtns.get(i).upBmp,
									bmBtns.get(i).rect.left, bmBtns.get(i).rect.top,
									this.paint);
						}
					} else if (bmBtns.get(i).isShow) {
						if (bmBtns.get(i) instanceof ChildImageButton) {
							if (((ChildImageButton) bmBtns.get(i)).parent.isShow) {
								canvas.drawBitmap(bmBtns.get(i).downBmp,
										bmBtns.get(i).rect.left, bmBtns.get(i).rect.top,
										this.paint);
							}
						} else {
							canvas.drawBitmap(bmBtns.get(i).downBmp,
									bmBtns.get(i).rect.left, bmBtns.get(i).rect.top,
									this.paint);
						}
					} else {
						if (bmBtns.get(i).upBmp != null) {
							if (bmBtns.get(i) instanceof ChildImageButton) {
								if (((ChildImageButton) bmBtns.get(i)).parent.isShow) {
									canvas.drawBitmap(bmBtns.get(i).upBmp,
											bmBtns.get(i).rect.left,
											bmBtns.get(i).rect.top, this.paint);
								}
							} else {
								canvas.drawBitmap(bmBtns.get(i).upBmp,
										bmBtns.get(i).rect.left,
										bmBtns.get(i).rect.top, this.paint);
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// lockCanvas can return null, and unlocking is only valid after a successful lock.
				if (canvas != null) {
					sfh.unlockCanvasAndPost(canvas);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The youmen buttons are always hidden; the other six trim buttons follow isTrim.
	 */
	private void hideTrim() {
		this.getButton("youmen1").isVisible = false;
		this.getButton("youmen2").isVisible = false;
		this.getButton("xuanzhuan1").isVisible = isTrim;
		this.getButton("xuanzhuan2").isVisible = isTrim;
		this.getButton("qianjin1").isVisible = isTrim;
		this.getButton("qianjin2").isVisible = isTrim;
		this.getButton("cefei1").isVisible = isTrim;
		this.getButton("cefei2").isVisible = isTrim;
	}

	/**
	 * Has an effect only in altitude-hold mode, where it moves the fb stick back to its stored
	 * center and drags its range along.
	 */
	private void switchDinggaoModel(boolean isDingGao) {
		if (isDingGao) {
			setCenterFB3(center_lc);
		}
	}

	/**
	 * Moves the lr stick to center1 and moves its range with it. The offset between their original
	 * centers, measured before the move, is applied again afterwards, so the range keeps its place
	 * relative to the stick. The lr stick is laid out centered on its range, so that offset is
	 * zero and the range centers on the finger.
	 */
	private void setCenterLR(PointF center1) {
		ImageButton buttonRange = this.getButton("car_range_lr");
		ImageButton button = this.getButton("car_lr");
		float distanceX = button.getOrgCenter().x - buttonRange.getOrgCenter().x;
		float distanceY = button.getOrgCenter().y - buttonRange.getOrgCenter().y;

		button.resetCenter(center1);

		buttonRange.resetCenter(new PointF(button.getOrgCenter().x - distanceX,
				button.getOrgCenter().y - distanceY));
	}

	private void setCenterFB(PointF center1) {
		ImageButton buttonRange = this.getButton("car_range_fb");
		ImageButton button = this.getButton("car_fb");
		float distanceX = button.getOrgCenter().x - buttonRange.getOrgCenter().x;
		float distanceY = button.getCenter().y - buttonRange.getCenter().y;

		button.resetCenter(center1);

		buttonRange.resetCenter(new PointF(button.getOrgCenter().x - distanceX,
				button.getOrgCenter().y - distanceY));
	}

	private void setCenterFB2(PointF center1) {
		ImageButton buttonRange = this.getButton("car_range_fb");
		ImageButton button = this.getButton("car_fb");
		float distanceX = button.getOrgCenter().x - buttonRange.getOrgCenter().x;
		float distanceY = button.getCenter().y - buttonRange.getCenter().y;

		buttonRange.resetCenter(center1);

		button.resetCenter(new PointF(center1.x + distanceX, center1.y
				+ distanceY));
	}

	/**
	 * Same as setCenterLR, but for the fb pair. For product 372 the stick sits below the range
	 * center. With a range 300 tall and a stick 60 tall, the offset is 120, so the range lands 120
	 * above the finger and the throttle starts near its minimum where the finger touched.
	 */
	private void setCenterFB3(PointF center1) {
		ImageButton buttonRange = this.getButton("car_range_fb");
		ImageButton button = this.getButton("car_fb");
		float distanceX = button.getOrgCenter().x - buttonRange.getOrgCenter().x;
		float distanceY = button.getOrgCenter().y - buttonRange.getOrgCenter().y;

		button.resetCenter(center1);

		buttonRange.resetCenter(new PointF(button.getOrgCenter().x - distanceX,
				button.getOrgCenter().y - distanceY));
	}

	/**
	 * Returns the point at distance radius from centerInner, in the direction of centerOutter. For
	 * inner (0,0), outer (30,40) and radius 25, the angle has cos 0.6 and sin 0.8, so the result
	 * is (15,20).
	 */
	private PointF getRealCenter(PointF centerInner, PointF centerOutter,
			float radius) {
		double angle = Math.atan2(centerOutter.y - centerInner.y,
				centerOutter.x - centerInner.x);
		return new PointF(centerInner.x + (float) (radius * Math.cos(angle)),
				centerInner.y + (float) (radius * Math.sin(angle)));
	}

	/**
	 * Moves the given stick to the tilt-derived point and reuses the touch math, so tilt and touch
	 * give the same channel values.
	 */
	protected void doGsensorControl(ImageButton pressButton,
			PointF fingerCenter) {

		if (!isEnabelGsensor) {
			return;
		}

		pressButton.setCenter(fingerCenter);
		doMoveControl(pressButton);
	}

	/**
	 * Works out channel values for whichever stick moved and writes them to siJieCMD. Other cmd
	 * values are ignored.
	 */
	private void doMoveControl(ImageButton pressButton) {
		if (pressButton.cmd.equals("car_fb")) {
			float throttle = 0;
			float rudder = 0;

			float effectRate = 1.2f;
			float effectAjust = 0.1f;
			PointF realCenter;
			ImageButton buttonRange = this.getButton("car_range_fb");
			// A point outside the range rect is pulled onto a circle whose radius is half the
			// range width. The test is on the rect, so points in the rect's corners are not pulled
			// in.
			if (buttonRange.getRect().contains((pressButton.getCenter().x),
					pressButton.getCenter().y)) {
				realCenter = new PointF(pressButton.getCenter().x,
						pressButton.getCenter().y);
			} else {
				realCenter = getRealCenter(buttonRange.getCenter(),
						pressButton.getCenter(), buttonRange.getRect()
								.width() / 2.0f);
			}

			if (isDingGao) {
				// With a range 300 wide and the point 100 to the right, rudder is 1.2 * 100 / 300
				// = 0.4. The dead zone then takes it to 0.3, and with DANGWEI_ 0.3 RUDD becomes
				// (int)(255 * 0.3 * 0.3 + 128) = 150.
				rudder = (effectRate * (realCenter.x - buttonRange.getCenter().x))
						/ buttonRange.getRect().width();

				throttle = (effectRate * (buttonRange.getCenter().y - realCenter.y))
						/ buttonRange.getRect().height();

				// Deflections between -0.1 and 0.1 read as 0, and larger ones are moved 0.1 toward
				// zero. The 1.2 gain lets a full deflection of 0.6 still reach 0.5 after that.
				if (rudder < effectAjust && rudder > -effectAjust) {
					rudder = 0;
				} else {
					if (rudder >= effectAjust) {
						rudder -= effectAjust;
					}

					if (rudder <= -effectAjust) {
						rudder += effectAjust;
					}
				}

				if (throttle < effectAjust && throttle > -effectAjust) {
					throttle = 0;
				} else {
					if (throttle >= effectAjust) {
						throttle -= effectAjust;
					}
					if (throttle <= -effectAjust) {
						throttle += effectAjust;
					}
				}
				siJieCMD.setTHR((int) ((LEVEL_ * throttle) + 0x80));
				siJieCMD.setRUDD((int) ((LEVEL_ * rudder * DANGWEI_) + 0x80));
			} else {
				rudder = (effectRate * (realCenter.x - buttonRange.getCenter().x))
						/ buttonRange.getRect().width();
				// Without altitude hold, throttle has no gain and no dead zone. At the range edges
				// it is -0.5 or 0.5, so THR runs from (int)(-127.5) + 128 = 1 up to 255.
				throttle = (buttonRange.getCenter().y - realCenter.y)
						/ buttonRange.getRect().height();

				if (rudder < effectAjust && rudder > -effectAjust) {
					rudder = 0;
				} else {
					if (rudder >= effectAjust) {
						rudder -= effectAjust;
					}
					if (rudder <= -effectAjust) {
						rudder += effectAjust;
					}
				}
				siJieCMD.setTHR((int) (throttle * LEVEL_) + 0x80);

				siJieCMD.setRUDD((int) ((LEVEL_ * rudder * DANGWEI_) + 0x80));
			}


			// Unlock once the throttle has gone high and then back low
			if (!isEnableControl) {
				// Uses the same throttle that was just sent. The first pass above 200 arms the
				// unlock; a later pass below 20 completes it. The flags are then cleared so the
				// next lock needs both steps again.
				int curTHR = (int) (throttle * LEVEL_) + 0x80;
				if (curTHR > 200) {
					this.throttleHighSeen = true;
				}
				if (curTHR < 20 && this.throttleHighSeen) {
					this.throttleLowSeen = true;
				}
				if (this.throttleHighSeen && this.throttleLowSeen) {
					this.throttleLowSeen = false;
					this.throttleHighSeen = false;
					enableTransmit(true);
				}
			}

		}

		if (pressButton.cmd.equals("car_lr")) {
			float aileron = 0;
			float elevator = 0;
			float effectRate = 1.2f;
			float effectAjust = 0.1f;
			PointF realCenter;
			ImageButton buttonRange = this.getButton("car_range_lr");
			if (buttonRange.getRect().contains((pressButton.getCenter().x),
					pressButton.getCenter().y)) {
				realCenter = new PointF(pressButton.getCenter().x,
						pressButton.getCenter().y);
			} else {
				// The lr range is also clamped to half its width, and it is this, not its height,
				// that bounds the vertical axis.
				realCenter = getRealCenter(buttonRange.getCenter(),
						pressButton.getCenter(), buttonRange.getRect()
								.width() / 2.0f);
			}

			aileron = (effectRate * (realCenter.x - buttonRange.getCenter().x))
					/ buttonRange.getRect().width();
			elevator = (effectRate * (buttonRange.getCenter().y - realCenter.y))
					/ buttonRange.getRect().height();

			if (aileron < effectAjust && aileron > -effectAjust) {
				aileron = 0;
			} else {
				if (aileron >= effectAjust) {
					aileron -= effectAjust;
				}
				if (aileron <= -effectAjust) {
					aileron += effectAjust;
				}
			}

			if (elevator < effectAjust && elevator > -effectAjust) {
				elevator = 0;
			} else {
				if (elevator >= effectAjust) {
					elevator -= effectAjust;
				}

				if (elevator <= -effectAjust) {
					elevator += effectAjust;
				}
			}

			// Both lr axes are scaled by DANGWEI_, so the gear limits pitch and roll but not
			// throttle.
			siJieCMD.setELE((int) ((LEVEL_ * elevator * DANGWEI_) + 0x80));
			siJieCMD.setAIL((int) ( (LEVEL_ * aileron * DANGWEI_) + 0x80));

		}
	}

	/**
	 * Throttle has passed the high mark while control is locked
	 */
	private boolean throttleHighSeen;
	/**
	 * Throttle has come back to the low mark after the high mark
	 */
	private boolean throttleLowSeen;

	/**
	 * Enabling recenters the sticks, resets the command for the current mode, zeroes all four
	 * trims, sends enableCMD and marks lock as pressed. Disabling only clears the flag and the
	 * lock press. The jiting and ctrl releases call it from one-shot Timer threads.
	 */
	private void enableTransmit(boolean isEnable) {
		if (isEnable) {
			isEnableControl = true;
			showControlPlan(isEnableControl);
			siJieCMD.reset(isDingGao);
			siJieCMD.cefei = 0;
			siJieCMD.qianjin = 0;
			siJieCMD.xuanzhuan = 0;
			siJieCMD.youmen = 0;
			enableCMD();
			getButton("lock").isPress = true;
			((RTSPDemoActivity) this.getContext()).playTrimSound(0);
		} else {
			isEnableControl = false;
			getButton("lock").isPress = false;
		}
	}

	@Override
	public void connectLEDON() {
		super.connectLEDON();
	}

	@Override
	public void connectLEDOFF() {
		super.connectLEDOFF();
	}

	@Override
	public void controlByGSensor(float y, float x, float z) {

		// Tilt is ignored when the gsensor is off, when z is negative, or when x or y is outside
		// -8 to 8.
		super.controlByGSensor(y, x, z);

		if (!isEnabelGsensor) {
			return;
		}

		ImageButton pressButton = getButton("car_lr");
		ImageButton range = getButton("car_range_lr");
		if (pressButton == null || range == null) {
			return;
		}
		if (z < 0) {
			return;
		}

		if (x > -8 && x < 8) {
			if (y > -8 && y < 8) {

			} else {
				return;
			}
		} else {
			return;
		}
		// Maps a tilt of -8 to 8 onto half the range size in each direction from the stick's
		// original center. With a range 320 wide, x = 4 moves the stick 80 to the right.
		float rateX = range.rect.width() / 16.0f;
		float rateY = range.rect.height() / 16.0f;

		float moveX = rateX * x;
		float moveY = rateY * y;

		PointF fingerCenter = new PointF(pressButton.getOrgCenter().x + moveX,
				pressButton.getOrgCenter().y + moveY);
		doGsensorControl(pressButton, fingerCenter);

	}

	public void setPower(String power) {
		float powerValue = 0;
		try {
			// Empty input, null input, or text that contains "s" leaves pwV unchanged. A parse
			// failure is swallowed with the same result.
			if (null == power || power.length() <= 0 || power.contains("s")) {
				return;
			}
			// 电压值 = AD值/1024 * 4.6 * 2，电量值 = ((电压值 - 3.3) / 0.9) * 100%
			powerValue = (Integer.valueOf(power) * 4.6f / 1024.0f * 2.0f - 3.3f) * 100.0f / (4.2f - 3.3f);
			// Clamped to the range 0 to 99.9, so the bar never draws wider than its bitmap.
			if (powerValue >= 100) {
				powerValue = 99.9f;
			}
			if (powerValue <= 0) {
				powerValue = 0;
			}

			if (powerValue >= 0 && powerValue <= 100) {
				pwV =   powerValue / 100 ;
			}

		} catch (Exception ex) {

		}
	}

	public void enableCMD() {
		// Four-byte payload holding the int 1, sent through CameraManager to the camera identified
		// by RTSPDemoActivity.cameraID.
		BufferOut mBufferOut = new BufferOut(4);
		mBufferOut.SetIntToByteBuffer(1);
		CameraManager.SendCameraCMD(RTSPDemoActivity.cameraID,
				20022, 100, mBufferOut.m_pBuffer,
				mBufferOut.m_nPos);
	}
	public void enableRcv(){
		long now = System.currentTimeMillis();
		// The current time as whole minutes since the epoch, sent as decimal ASCII text in both
		// the time-zone and time requests.
		final long minutes = now / 1000 / 60;
		CameraManager.SendCameraCMD(RTSPDemoActivity.cameraID, CameraManager.P2PCMDREQ_SETTIMEZONE,
				100, String.valueOf(minutes).getBytes(),
				String.valueOf(minutes).getBytes().length);
		CameraManager.SendCameraCMD(RTSPDemoActivity.cameraID, CameraManager.P2PCMDREQ_SETTIME,
				100, String.valueOf(minutes).getBytes(),
				String.valueOf(minutes).getBytes().length);
	}

	/**
	 * Sends a request with no payload. The second task in doAfterLoadImage calls it every 100 ms
	 * while playing.
	 */
	public void requestSerialBuf() {
		CameraManager.SendCameraCMD(RTSPDemoActivity.cameraID,
				20028, 100, null,
				0);
	}



	/**
	 * Every trim button except the youmen pair moves its counter by one and clamps it to the range
	 * -15 to 15. From 15, qianjin1 gives 16, which is clamped back to 15, and the sound plays with
	 * 15. resetWeitiao runs on every call, whichever button was released.
	 */
	public void trim(ImageButton button) {
		if (button.cmd.equals("youmen1")) {
			((RTSPDemoActivity) this.getContext()).playTrimSound(siJieCMD.youmen);
		}
		if (button.cmd.equals("youmen2")) {
			((RTSPDemoActivity) this.getContext()).playTrimSound(siJieCMD.youmen);
		}
		if (button.cmd.equals("xuanzhuan1")) {
			siJieCMD.xuanzhuan--;
			if (siJieCMD.xuanzhuan > 15) {
				siJieCMD.xuanzhuan = 15;
			}
			if (siJieCMD.xuanzhuan < -15) {
				siJieCMD.xuanzhuan = -15;
			}
			((RTSPDemoActivity) this.getContext()).playTrimSound(siJieCMD.xuanzhuan);
		}
		if (button.cmd.equals("xuanzhuan2")) {
			siJieCMD.xuanzhuan++;
			if (siJieCMD.xuanzhuan > 15) {
				siJieCMD.xuanzhuan = 15;
			}
			if (siJieCMD.xuanzhuan < -15) {
				siJieCMD.xuanzhuan = -15;
			}
			((RTSPDemoActivity) this.getContext()).playTrimSound(siJieCMD.xuanzhuan);
		}
		if (button.cmd.equals("qianjin1")) {
			siJieCMD.qianjin++;
			if (siJieCMD.qianjin > 15) {
				siJieCMD.qianjin = 15;
			}
			if (siJieCMD.qianjin < -15) {
				siJieCMD.qianjin = -15;
			}
			((RTSPDemoActivity) this.getContext()).playTrimSound(siJieCMD.qianjin);
		}
		if (button.cmd.equals("qianjin2")) {
			siJieCMD.qianjin--;
			if (siJieCMD.qianjin > 15) {
				siJieCMD.qianjin = 15;
			}
			if (siJieCMD.qianjin < -15) {
				siJieCMD.qianjin = -15;
			}
			((RTSPDemoActivity) this.getContext()).playTrimSound(siJieCMD.qianjin);
		}
		if (button.cmd.equals("cefei1")) {
			siJieCMD.cefei--;
			if (siJieCMD.cefei > 15) {
				siJieCMD.cefei = 15;
			}
			if (siJieCMD.cefei < -15) {
				siJieCMD.cefei = -15;
			}
			((RTSPDemoActivity) this.getContext()).playTrimSound(siJieCMD.cefei);
		}
		if (button.cmd.equals("cefei2")) {
			siJieCMD.cefei++;
			if (siJieCMD.cefei > 15) {
				siJieCMD.cefei = 15;
			}
			if (siJieCMD.cefei < -15) {
				siJieCMD.cefei = -15;
			}
			((RTSPDemoActivity) this.getContext()).playTrimSound(siJieCMD.cefei);
		}
		siJieCMD.resetWeitiao();
	}

	void debuglogCMD() {
		Log.i("SIJI_CMD:", siJieCMD.toString());
	}

	/**
	 * Unparsable text falls back to 379.
	 */
	public void setProductID(String strproductID) {
		// Integer.parseInt also throws NumberFormatException for null, so null gives 379 as well.
		try {
			productid = Integer.parseInt(strproductID);
		} catch (NumberFormatException e) {
			productid = 379;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the first two pointers are handled. A third pointer's own down or up action matches
		// no case and is ignored.
		int pointerCount = event.getPointerCount();
		int action = event.getAction();
		if (pointerCount > 2) {
			pointerCount = 2;
		}
		PointF pos1, pos2;
		pos1 = new PointF();
		switch (pointerCount) {
		case 1:// 单点触碰
			action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				Log.i("Touch", "ACTION_DOWN 1");
				pos1.set(event.getX(), event.getY());
				// When the view is turned round, touch points go through rolate so they match the
				// 180-degree rotation that draw applies.
				if (isTurnRound) {
					pos1 = rolate(pos1);
				}
				doPressButton(1, getButton(pos1.x, pos1.y), pos1);
				break;
			case MotionEvent.ACTION_UP:
				Log.i("Touch", "ACTION_UP 1");
				pos1.set(event.getX(), event.getY());
				if (isTurnRound) {
					pos1 = rolate(pos1);
				}
				// After a two-finger gesture in which the first finger lifted, the remaining
				// finger holds slot 2. touch1 is then null, so slot 2 is released here. When both
				// slots are empty, both calls run.
				if (touch1 == null) {
					doReleaseButton(2, getButton(pos1.x, pos1.y), pos1);
				}
				if (touch2 == null) {
					doReleaseButton(1, getButton(pos1.x, pos1.y), pos1);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				pos1.set(event.getX(), event.getY());

				if (isTurnRound) {
					pos1 = rolate(pos1);
				}

				// The finger left may hold either slot: the first one lifts with POINTER_1_UP.
				doMoveButton(touch1 != null ? 1 : 2, null, pos1);

				break;
			}
			break;
		case 2:
			switch (action) {
			// These cases compare the raw getAction value, which carries the pointer index.
			// POINTER_1 matches pointer index 0 and POINTER_2 matches index 1.
			case MotionEvent.ACTION_POINTER_1_UP:
				Log.i("Touch", "ACTION_POINTER_1_UP 2");
				pos1.set(event.getX(0),
						event.getY(0));
				if (isTurnRound) {
					pos1 = rolate(pos1);
				}
				doReleaseButton(1, getButton(pos1.x, pos1.y), pos1);
				break;
			case MotionEvent.ACTION_POINTER_2_UP:
				Log.i("Touch", "ACTION_POINTER_2_UP 2");
				pos1.set(event.getX(0),
						event.getY(0));
				if (isTurnRound) {
					pos1 = rolate(pos1);
				}
				pos2 = new PointF(event.getX(1),
						event.getY(1));
				if (isTurnRound) {
					pos2 = rolate(pos2);
				}
				doReleaseButton(2, getButton(pos2.x, pos2.y), pos2);
				break;
			case MotionEvent.ACTION_POINTER_1_DOWN:
				Log.i("Touch", "ACTION_POINTER_1_DOWN 2");
				pos1.set(event.getX(0),
						event.getY(0));
				if (isTurnRound) {
					pos1 = rolate(pos1);
				}
				doPressButton(1, getButton(pos1.x, pos1.y), pos1);
				break;
			case MotionEvent.ACTION_POINTER_2_DOWN:
				Log.i("Touch", "ACTION_POINTER_2_DOWN 2");
				pos1.set(event.getX(0),
						event.getY(0));
				if (isTurnRound) {
					pos1 = rolate(pos1);
				}
				pos2 = new PointF(event.getX(1),
						event.getY(1));
				if (isTurnRound) {
					pos2 = rolate(pos2);
				}
				doPressButton(2, getButton(pos2.x, pos2.y), pos2);
				break;
			case MotionEvent.ACTION_MOVE:
				pos1.set(event.getX(0),
						event.getY(0));
				if (isTurnRound) {
					pos1 = rolate(pos1);
				}
				pos2 = new PointF(event.getX(1),
						event.getY(1));
				if (isTurnRound) {
					pos2 = rolate(pos2);
				}
				doMoveButton(1, null, pos1);
				doMoveButton(2, null, pos2);
				break;
			}
			break;
		}
		// Always returns true, so the view consumes every touch sequence.
		return true;
	}

	/**
	 * The non-stick button pressed last. Release actions fire only when the released button is
	 * this same object, and this is cleared after they run.
	 */
	ImageButton pressButtonTemp = null;

	/**
	 * A null button, such as a touch on empty space or on a stick, leads to stick binding. An
	 * invisible button is ignored. Any other button recenters the sticks, is remembered for its
	 * release, and for camup or camdown starts the tilt motor at once.
	 */
	protected void doPressButton(int touchID, ImageButton button, PointF fingerPos) {
		super.doPressButton(button, fingerPos);
		pressButtonTemp = null;
		if (button == null) {
		} else if (!button.isVisible) {
			return;
		} else if (button.cmd.equals("car_fb") || button.cmd.equals("car_lr")) {
		} else {
			showControlPlan(isEnableControl);
			pressButtonTemp = button;
			if (button.cmd.equals("camup")) {
				siJieCMD.setMoto(true);
			}
			if (button.cmd.equals("camdown")) {
				siJieCMD.setMoto(false);
			}
			return;
		}

		// Stick binding uses screen halves limited to the top four fifths, so touches in the
		// bottom band, where jiting and ctrl sit, never grab a stick. For a 1920x1080 view the
		// left area is (0,0)-(960,864).
		RectF leftRect = new RectF(0, 0, getWidth() / 2, getHeight() * 4 / 5);
		RectF rightRect = new RectF(getWidth() / 2, 0, getWidth(),
				getHeight() * 4 / 5);

		if (leftRect.contains(fingerPos.x, fingerPos.y)) {
			setCenterFB3(fingerPos);
			if (touchID == 1) {
				touch1 = getButton("car_fb");
			}
			if (touchID == 2) {
				touch2 = getButton("car_fb");
			}
		}
		if (rightRect.contains(fingerPos.x, fingerPos.y)) {
			setCenterLR(fingerPos);
			if (touchID == 1) {
				touch1 = getButton("car_lr");
			}
			if (touchID == 2) {
				touch2 = getButton("car_lr");
			}
		}
	}

	protected void doMoveButton(int touchID, ImageButton pressButton,
			PointF fingerCenter) {
		// Each slot moves only the stick bound to it, so two fingers can drive both sticks at
		// once. A slot with no stick ignores moves.
		if (touchID == 1 && touch1 != null) {
			touch1.setCenter(fingerCenter);
			doMoveControl(touch1);
		}
		if (touchID == 2 && touch2 != null) {
			touch2.setCenter(fingerCenter);
			doMoveControl(touch2);
		}
	}

	/**
	 * The stick held by pointer slot 1 or slot 2, or null when that slot holds none.
	 */
	ImageButton touch1;
	ImageButton touch2;

	protected void doReleaseButton(int touchID, ImageButton buttonRelease,
			PointF fingerPos) {
		super.doReleaseButton(buttonRelease, fingerPos);
		// A release with no button under the finger, or with no pending button press, is treated
		// as lifting a stick. The stick goes back to its stored center, and doMoveControl runs so
		// the neutral (or, for 372, lowest-throttle) value is written at once.
		if (buttonRelease == null || pressButtonTemp == null) {
			if (touchID == 1) {
				if (touch1 != null) {
					if (touch1.cmd.equals("car_fb")) {
						setCenterFB3(center_lc);
						doMoveControl(touch1);
						touch1 = null;
					}

					// Re-checked because the car_fb block above may have just set the slot to
					// null.
					if (touch1 != null && touch1.cmd.equals("car_lr")) {
						setCenterLR(center_rc);
						doMoveControl(touch1);
						touch1 = null;
					}
				}
			}
			if (touchID == 2) {
				if (touch2 != null) {
					if (touch2.cmd.equals("car_fb")) {
						setCenterFB3(center_lc);
						doMoveControl(touch2);
						touch2 = null;
					}

					if (touch2 != null && touch2.cmd.equals("car_lr")) {
						setCenterLR(center_rc);
						doMoveControl(touch2);
						touch2 = null;
					}
				}
			}
		} else {
			// 恢复摇杆中心
			showControlPlan(isEnableControl);
			if (!buttonRelease.isVisible) {
			} else if (buttonRelease.isNotNeedSend) {
				// Only a release on the button that was pressed acts.
				if (pressButtonTemp == buttonRelease) {
					trim(buttonRelease);
					if (buttonRelease.cmd.equals("jiting")) {
						// Emergency stop is held for one second. Then a Timer thread clears it and
						// locks control, so the user must unlock again.
						siJieCMD.setEmergencyStop();
						new Timer().schedule(new TimerTask() {
							@Override
							public void run() {
								siJieCMD.resetEmergencyStop();
								enableTransmit(false);
							}
						}, 1000);
						getButton("ctrl").isPress = false;
					}
					if (buttonRelease.cmd.equals("trim")) {
						isTrim = !isTrim;
						buttonRelease.isPress = !buttonRelease.isPress;
						hideTrim();
					}
					if (buttonRelease.cmd.equals("dangwei")) {
						((ImageButton3d) buttonRelease).curIndex++;
						// curIndex cycles through 0, 1 and 2. At curIndex 1, DANGWEI_ becomes 2 *
						// 0.3334 = 0.6668.
						if (((ImageButton3d) buttonRelease).curIndex >= 3) {
							((ImageButton3d) buttonRelease).curIndex = 0;
						}
						DANGWEI_ = (((ImageButton3d) buttonRelease).curIndex + 1) * 0.3334f;
					}
					if (buttonRelease.cmd.equals("back")) {
						((RTSPDemoActivity) this.getContext()).finish();
					}
					if (buttonRelease.cmd.equals("vr")) {
						buttonRelease.isPress = !buttonRelease.isPress;
						onVR(buttonRelease.isPress);
					}
					if (buttonRelease.cmd.equals("camup")) {
						siJieCMD.resetMoto();
					}
					if (buttonRelease.cmd.equals("camdown")) {
						siJieCMD.resetMoto();
					}
					if (buttonRelease.cmd.equals("photo")) {
						((RTSPDemoActivity) this.getContext()).photo();
					}
					if (buttonRelease.cmd.equals("video")) {
						buttonRelease.isPress = !buttonRelease.isPress;
						((RTSPDemoActivity) this.getContext()).record();
					}
					if (buttonRelease.cmd.equals("ctrl")) {
						// While locked, ctrl only clears its own press. In altitude-hold mode it
						// also sends a one-second altitude-hold-off pulse and then locks control
						// from the Timer thread.
						if (!isEnableControl) {
							buttonRelease.isPress = false;
							if (isDingGao) {
								siJieCMD.setDinggao(false);
								new Timer().schedule(
										new TimerTask() {
											@Override
											public void run() {
												siJieCMD.resetDinggao();
												enableTransmit(false);
											}
										}, 1000);
							}
						} else {
							buttonRelease.isPress = !buttonRelease.isPress;
							// While unlocked, each release toggles ctrl. In altitude-hold mode it
							// also sends a one-second pulse of the matching altitude-hold state.
							if (buttonRelease.isPress) {
								if (isDingGao) {
									siJieCMD.setDinggao(true);
									new Timer().schedule(new TimerTask() {
										@Override
										public void run() {
											siJieCMD.resetDinggao();
										}
									}, 1000);
								}
							} else {
								if (isDingGao) {
									siJieCMD.setDinggao(false);
									new Timer().schedule(new TimerTask() {
										@Override
										public void run() {
											siJieCMD.resetDinggao();
										}
									}, 1000);
								}
							}
						}
						// Runs right away, before any one-second pulse above ends.
						siJieCMD.reset(isDingGao);
					}

					if (buttonRelease.cmd.equals("gsensor")) {
						buttonRelease.isPress = !buttonRelease.isPress;

						// The toggle on the button is also the gsensor enable flag, so the two
						// cannot disagree.
						isEnabelGsensor = buttonRelease.isPress;

						showControlPlan(isEnableControl);

						siJieCMD.reset(isDingGao);
					}

					if (buttonRelease.cmd.equals("trun_round")) {
						isTurnRound = !isTurnRound;

					}
					if (buttonRelease.cmd.equals("review")) {
						// Stops sending and disposes of the send timer. doAfterLoadImage builds a
						// new one, because it finds the field null.
						this.isPlay = false;
						getButton("ctrl").isPress = false;
						getButton("lock").isPress = false;
						this.sendCMDTask.cancel();
						this.sendCMDTask.purge();
						this.sendCMDTask = null;
						((RTSPDemoActivity) this.getContext()).openReview();
					}
					if (buttonRelease.cmd.equals("fangun")) {
						// Each one-second pulse uses its own new Timer, so its reset runs on that
						// Timer's thread.
						siJieCMD.setFangun(true);
						new Timer().schedule(new TimerTask() {
							@Override
							public void run() {
								siJieCMD.setFangun(false);
							}
						}, 1000);
					}

					if (buttonRelease.cmd.equals("wutou")) {
						buttonRelease.isPress = !buttonRelease.isPress;
						siJieCMD.setWutou();
					}
					pressButtonTemp = null;
				}
			} else {
				// An empty cancelCmd means nothing is sent for this release.
				if ("".equals(buttonRelease.cancelCmd)) {
					return;
				}
				sendCMD(buttonRelease.cancelCmd);
			}
		}
	}

	/**
	 * VR on hides both sticks, their ranges, jiting and ctrl; VR off shows them again. The trim
	 * buttons follow through hideTrim(boolean), which leaves them alone while trims are off.
	 */
	public void onVR(boolean enale) {
		getButton("vr").isPress = enale;
		((RTSPDemoActivity) this.getContext()).setVR(enale);
		getButton("car_fb").isVisible = !enale;
		getButton("car_lr").isVisible = !enale;
		getButton("car_range_fb").isVisible = !enale;
		getButton("car_range_lr").isVisible = !enale;

		getButton("jiting").isVisible = !enale;
		getButton("ctrl").isVisible = !enale;
		hideTrim(!enale);

	}

	/**
	 * Does nothing when the trims are off (isTrim false), so leaving VR does not show trims that
	 * were off.
	 */
	private void hideTrim(boolean enale) {
		if (!isTrim) {
			return;
		}
		this.getButton("youmen1").isVisible = false;
		this.getButton("youmen2").isVisible = false;
		this.getButton("xuanzhuan1").isVisible = enale;
		this.getButton("xuanzhuan2").isVisible = enale;
		this.getButton("qianjin1").isVisible = enale;
		this.getButton("qianjin2").isVisible = enale;
		this.getButton("cefei1").isVisible = enale;
		this.getButton("cefei2").isVisible = enale;
	}

}
