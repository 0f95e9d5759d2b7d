/*
 * Draws a two-stick flight control screen and turns stick, tilt and button input into channel
 * values held in a SiJieCMD, which a Timer thread sends to the camera link. onTouchEvent maps up
 * to two fingers to slots 1 and 2. doPressButton either records a tapped button or binds a stick
 * to the slot and moves that stick under the finger; doMoveButton drags the bound knob, and
 * doReleaseButton runs the tapped button's action or returns the stick. doMoveControl converts
 * knob positions into THR, RUDD, ELE and AIL values centred on 0x80, and nothing is transmitted
 * until the throttle is pushed high and then pulled low. The same timer requests the voltage,
 * which setPower turns into the level drawn by draw.
 */
package com.melvevel.ihawk.Controler.common;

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

import com.melvevel.ihawk.Controler.jgremoter.CMDAction;
import com.melvevel.ihawk.Controler.jgremoter.DemoActivity;
import com.melvevel.ihawk.Controler.jgremoter.R;
import com.melvevel.ihawk.referenceR.CarCMD;
import com.melvevel.ihawk.referenceR.SiJieCMD;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import p2p.tran.network.CameraManager;

import tcp.tran.network.BufferOut;

/**
 * Uses bmBtns, canvas, sfh, the touch hooks and flags such as isEnableControl, isTurnRound and
 * isEnabelGsensor from its superclass chain, since none are declared here.
 */
@SuppressLint("NewApi")
public class AircraftControlView extends RCBaseImageView {
    /**
     * Scale from a stick fraction to channel steps; results are added to 0x80 (128), so a fraction
     * of ±0.5 spans roughly 1 to 255.
     */
    static final int LEVEL_ = 255;



    /**
     * These four centers are captured in doAfterLoadImage after the product layout is applied;
     * showControlPlan and a stick release put the ranges and knobs back there.
     */
    private PointF center_lr;//左方向轮（方向）中心
    private PointF center_lc;//左摇杆(油门)中心

    private PointF center_rr;//右方向轮(副翼）中心
    private PointF center_rc;//右摇杆(方向）中心


    /**
     * 方向和油门摇杆
     */

    private boolean throttleHighReached;
    /**
     * Arming latches used by doMoveControl while transmission is off: throttleHighReached is set
     * once THR passes 200 and throttleLowReached once THR afterwards drops below 20. Both are
     * cleared when transmission is enabled.
     */
    private boolean throttleLowReached;


    /**
     * 方向键配置
     */


    private boolean isUp = false;
    private boolean isDown = false;
    private boolean isLeft = false;
    private boolean isRight = false;
    private boolean isForward = false;
    private boolean isBackward = false;


    /**
     * Dead zone: a stick fraction with magnitude under 0.1 becomes 0, and a larger one is pulled
     * 0.1 toward zero, so output rises from 0 right at the edge of the zone.
     */
    static final float SPACE_ = 0.1f;

    /**
     * Multiplier for RUDD, ELE and AIL but not THR. It starts at 0.3, and the dangwei button then
     * sets it to 0.3334, 0.6668 or 1.0002.
     */
    float DANGWEI_ = 0.3f;

    private float fb_pos_deta_x = 0.0f;
    private float fb_pos_deta_y = 0.0f;
    private float devition_speed = 0.0f;
    private float lr_pos_deta_x = 0.0f;
    private float lr_pos_deta_y = 0.0f;
    private float rcPrePos1 = 0.0f;
    private float rcPrePos2 = 0.0f;


    private boolean isShowMenu = false;//载入界面显示菜单按钮

    private boolean isZPath = false;//是否八字形飞行
    private boolean isPauseCar = false;//是否暂停小车

    private String fbCmdTemp = "";
    private String lrCmdTemp = "";

    private float angle = 0;

    /**
     * 电池电量
     */
    private float batteryLevel = 0.0f;
    /**
     * Holds the channel values, trims and flags. Touch, tilt and release handlers write it, and
     * sendToFly reads it on the Timer thread.
     */
    private SiJieCMD siJieCMD = new SiJieCMD();

    /**
     * Runs both repeating tasks from doAfterLoadImage on its own background thread. review cancels
     * it and sets it to null, so the next doAfterLoadImage builds a fresh one.
     */
    public Timer sendCMDTask = new Timer();//用于执行流控制的任务

    private int preGear = 5;

    /**
     * Read only in doAfterLoadImage. 372 selects the layout without dinggao; any other value turns
     * dinggao on and, unless it is 379, hides camup and camdown.
     */
    int productid = 372;

    /**
     * Disconnects itself from inside onScanCompleted once a scan finishes.
     */
    final MediaScannerConnection msc = new MediaScannerConnection(getContext(),
            new MediaScannerConnection.MediaScannerConnectionClient() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    AircraftControlView.this.msc.disconnect();
                }

                @Override
                public void onMediaScannerConnected() {
                }
            });

    boolean isTouch1Press = false;
    boolean isTouch2Press = false;
    /**
     * The non-stick button under the latest press. It is cleared on every press and after a tapped
     * button's action, and it must be non-null for doReleaseButton to treat a release as a tap.
     */
    ImageButton pressButtonTemp = null;

    /**
     * Static lists built once when the class loads and shared by all instances; each CMDAction
     * pairs a command with a number (1800 or 700).
     */
    static List<CMDAction> path8 = new ArrayList<CMDAction>();//八字形动作
    static List<CMDAction> pauseCar;//暂停小车

    static {
        path8.add(new CMDAction("11211122", 1800));
        path8.add(new CMDAction("11211221", 1800));

        pauseCar = new ArrayList<CMDAction>();
        pauseCar.add(new CMDAction(CarCMD.CMD_FORWARD, 700));
        pauseCar.add(new CMDAction(CarCMD.CMD_BACK, 700));
    }

    public AircraftControlView(Context context) {
        super(context);
    }

    public AircraftControlView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Registers every button before the bitmaps load, so list order matters. draw paints from
     * first to last and getButton(x, y) searches from last to first, so the knobs car_fb and
     * car_lr, added after their range images, are drawn over them. backImageID names the bitmap
     * that draw paints only while no video plays.
     */
    @Override
    protected void doBeforeLoadImage(int w, int h) {
        super.doBeforeLoadImage(w, h);

        bmBtns.add(new ImageButton(R.drawable.photo, R.drawable.photo, "photo", "photo", new PointF(0.025f, 0.02f), true));
        bmBtns.add(new ImageButton(R.drawable.recording, R.drawable.record, "video", "video", new PointF(0.11f, 0.02f), true, 1));
        bmBtns.add(new ImageButton(R.drawable.review, R.drawable.review, "review", "review", new PointF(0.19500001f, 0.02f), true));
        bmBtns.add(new ImageButton(R.drawable.fangun, R.drawable.fangun, "fangun", "fangun", new PointF(0.28f, 0.02f), true));
        bmBtns.add(new ImageButton(R.drawable.camup, R.drawable.camup, "camup", "camup", new PointF(0.365f, 0.02f), true));
        bmBtns.add(new ImageButton(R.drawable.camdown, R.drawable.camdown, "camdown", "camdown", new PointF(0.45000002f, 0.02f), true));
        bmBtns.add(new ImageButton(R.drawable.gsensor2, R.drawable.gsensor, "gsensor", "gsensor", new PointF(0.53499997f, 0.02f), true, 1));
        bmBtns.add(new ImageButton(R.drawable.trimon, R.drawable.trim, "trim", "trim", new PointF(0.62f, 0.02f), true, 1));
        bmBtns.add(new ImageButton3d(R.drawable.dangwei1, R.drawable.dangwei2, "dangwei", "dangwei", new PointF(0.705f, 0.02f), true));
        bmBtns.add(new ImageButton(R.drawable.wutouon, R.drawable.wutou, "wutou", "wutou", new PointF(0.78999996f, 0.02f), true, 1));
        bmBtns.add(new ImageButton(R.drawable.unlock, R.drawable.lock, "lock", "lock", new PointF(0.875f, 0.02f), true, 1));
        bmBtns.add(new ImageButton(R.drawable.jiting, R.drawable.jiting, "jiting", "jiting", new PointF(0.485f, 0.739f), true));
        bmBtns.add(new ImageButton(R.drawable.landing, R.drawable.qifei, "ctrl", "ctrl", new PointF(0.401f, 0.891f), true, 1));//增加起飞降高


        bmBtns.add(new ImageButton(R.drawable.btn_trimu, R.drawable.btn_trimu, "youmen1", "youmen1", new PointF(0.338f, 0.269f), true));
        bmBtns.add(new ImageButton(R.drawable.btn_trimd, R.drawable.btn_trimd, "youmen2", "youmen2", new PointF(0.338f, 0.705f), true));
        bmBtns.add(new ImageButton(R.drawable.btn_triml, R.drawable.btn_triml, "xuanzhuan1", "xuanzhuan1", new PointF(0.028f, 0.841f), true));
        bmBtns.add(new ImageButton(R.drawable.btn_trimr, R.drawable.btn_trimr, "xuanzhuan2", "xuanzhuan2", new PointF(0.22f, 0.841f), true));
        bmBtns.add(new ImageButton(R.drawable.btn_trimu, R.drawable.btn_trimu, "qianjin1", "qianjin1", new PointF(0.526f, 0.270f), true));
        bmBtns.add(new ImageButton(R.drawable.btn_trimd, R.drawable.btn_trimd, "qianjin2", "qianjin2", new PointF(0.526f, 0.616f), true));
        bmBtns.add(new ImageButton(R.drawable.btn_triml, R.drawable.btn_triml, "cefei1", "cefei1", new PointF(0.704f, 0.841f), true));
        bmBtns.add(new ImageButton(R.drawable.btn_trimr, R.drawable.btn_trimr, "cefei2", "cefei2", new PointF(0.896f, 0.841f), true));

        bmBtns.add(new ImageButton(R.drawable.leftrange, -1, "car_range_fb", "car_range_fb", new PointF(0.033f, 0.228f), new ScaleSizeF(0.309f, 0.547f), true, true, true));

        bmBtns.add(new ImageButton(R.drawable.fly_roll, R.drawable.fly_roll, "car_fb", "car_fb", new PointF(0.153f, 0.652f), true));
        bmBtns.add(new ImageButton(R.drawable.rightrange, -1, "car_range_lr", "car_range_lr", new PointF(0.657f, 0.228f), new ScaleSizeF(0.309f, 0.547f), true, true, true));
        bmBtns.add(new ImageButton(R.drawable.fly_roll, R.drawable.fly_roll, "car_lr", "car_lr", new PointF(0.777f, 0.441f),
                true));

        backImageID = R.drawable.mainback;
    }

    /**
     * Finishes setup once the bitmaps exist. It gives dangwei its third bitmap, places the left
     * knob by productid, records the four centers, hides the trim keys, marks both knobs as
     * sliding and starts the two repeating tasks.
     */
    @Override
    protected void doAfterLoadImage(int w, int h) {
        super.doAfterLoadImage(w, h);

        // The third dangwei bitmap is decoded here and sized to the button's rect, because the
        // ImageButton3d constructor above only receives two drawable IDs.
        ImageButton3d curButton = (ImageButton3d) getButton("dangwei");
        curButton.bmpId3 = R.drawable.dangwei3;
        curButton.bmp3 = getResizeBitmap(
                BitmapFactory.decodeResource(getContext().getResources(),
                        curButton.bmpId3), getButton("dangwei").rect);

        ImageButton car_range_fb = getButton("car_range_fb");
        // With 372 the knob rests at the bottom of its range, horizontally centred, so its saved
        // center, and the spot a release returns it to, is the low-throttle position. Otherwise it
        // sits in the middle of the range.
        if (productid == 372) {
            isDingGao = false;

            getButton("car_fb").resetCenter(new PointF(car_range_fb.getCenter().x, car_range_fb.getRect().bottom - getButton("car_fb").getRect().height() / 2f));
        } else {
            if (productid != 379) {
                getButton("camup").isVisible = false;
                getButton("camdown").isVisible = false;
            }

            isDingGao = true;
            getButton("car_fb").resetCenter(car_range_fb.getCenter());
        }
        ImageButton car_range_lr = getButton("car_range_lr");
        getButton("car_lr").resetCenter(car_range_lr.getCenter());

        // Read after the repositioning above, so these are the rest positions for the current
        // product.
        center_lr = getButton("car_range_fb").getOrgCenter();
        center_lc = getButton("car_fb").getOrgCenter();

        center_rr = getButton("car_range_lr").getOrgCenter();
        center_rc = getButton("car_lr").getOrgCenter();

        showControlPlan(true);

        isTrim = false;
        hideTrim();


        // isSlide keeps both knobs out of the hit test in getButton(x, y).
        getButton("car_fb").isSlide = true;//允许摇杆滑动
        getButton("car_lr").isSlide = true;

        // The field is null after review cancelled the timer. A cancelled Timer rejects new tasks,
        // so it is replaced rather than reused.
        if (sendCMDTask == null) {
            sendCMDTask = new Timer();
        }
        // Sends the command bytes every siJieCMD.sendTimes ms from now on, but only while armed
        // and while the activity reports video playing.
        sendCMDTask.schedule(new TimerTask() {
            public void run() {
                // getContext() must be a DemoActivity; the cast is repeated on every tick.
                if (isEnableControl && ((DemoActivity) getContext()).isPlayVideo) {
                    sendToFly();
                }
            }
        }, 0, siJieCMD.sendTimes);//启动控制线程

        //启动查询电压 (on the command timer, so it stops when that timer is cancelled)
        sendCMDTask.schedule(new TimerTask() {
            public void run() {
                if (((DemoActivity) getContext()).isPlayVideo) {
                    requestSerialBuf();
                }
            }
        }, 100, 100);
    }


    /**
     * Puts both knobs and ranges back at the centers saved in doAfterLoadImage, then lets
     * switchDinggaoModel act in dinggao mode. It is called on arming, on button presses and
     * releases, and when gsensor is toggled.
     */
    private void showControlPlan(boolean isDingGao) {
        getButton("car_fb").resetCenter(center_lc);
        getButton("car_lr").resetCenter(center_rc);

        getButton("car_range_fb").resetCenter(center_lr);
        getButton("car_range_lr").resetCenter(center_rr);

        switchDinggaoModel(this.isDingGao);
    }

    /**
     * Searches bmBtns from the end backward, so the button drawn last, on top, wins. It skips
     * isOnlyShow buttons, child buttons whose parent is not showing, and sliding knobs. Visibility
     * is not checked here; doPressButton does that. Returns null when nothing matches.
     */
    @Override
    public ImageButton getButton(float x, float y) {
        for (int i = bmBtns.size() - 1; i >= 0; i--) {
            ImageButton ib = bmBtns.get(i);
            if (!ib.isOnlyShow && (!(ib instanceof ChildImageButton) || ((ChildImageButton) ib).parent.isShow) && !ib.isSlide) {
                if (ib.getRect().contains(x, y)) {
                    return ib;
                }
            }
        }
        return null;
    }

    /**
     * Redraws the whole surface on one locked canvas. Any exception is swallowed, and the canvas
     * is posted in finally only when lockCanvas returned one.
     */
    @Override
    public void draw() {
        try {
            canvas = sfh.lockCanvas();
            // Rotates the drawing 180° about the canvas center; onTouchEvent passes touch points
            // through rolate under the same flag.
            if (isTurnRound) {
                canvas.rotate(180.0f, canvas.getWidth() / 2, canvas.getHeight() / 2);
            }
            //清空画布
            Paint clearPaint = new Paint();
            clearPaint.setAntiAlias(true);
            // CLEAR wipes the previous frame to transparent, so nothing from it remains before the
            // buttons are painted.
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(clearPaint);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            canvas.drawColor(Color.TRANSPARENT);
            if (!((DemoActivity) getContext()).isPlayVideo) {
                canvas.drawBitmap(backBmp, 0.0f, 0.0f, paint);
            }
            // Buttons are painted in list order, and invisible buttons are skipped.
            for (int i = 0; i < bmBtns.size(); i++) {
                ImageButton ib = bmBtns.get(i);
                if (!ib.isVisible) {
                    continue;
                }
                if (ib.cmd.startsWith("dangwei")) {
                    //档位按钮按当前档位显示三张图之一
                    ImageButton3d button3d = (ImageButton3d) ib;
                    // curIndex 0 shows downBmp, 1 shows upBmp and 2 shows the bmp3 set in
                    // doAfterLoadImage.
                    if (button3d.curIndex == 0) {
                        canvas.drawBitmap(ib.downBmp, ib.rect.left, ib.rect.top, paint);
                    } else if (button3d.curIndex == 1) {
                        canvas.drawBitmap(ib.upBmp, ib.rect.left, ib.rect.top, paint);
                    } else if (button3d.curIndex == 2) {
                        canvas.drawBitmap(button3d.bmp3, ib.rect.left, ib.rect.top, paint);
                    }
                } else if (ib.cmd.startsWith("trimsign")) {
                    Matrix matrix = new Matrix();
                    matrix.setTranslate(ib.rect.left, ib.rect.top);
                    // Translate first, then pre-rotate by angle about the bitmap's own center, so
                    // the image turns in place at the rect's top-left.
                    matrix.preRotate(angle, ib.downBmp.getWidth() / 2.0f, ib.downBmp.getHeight() / 2.0f);
                    paint.setColor(Color.BLACK);
                    canvas.drawBitmap(ib.downBmp, matrix, paint);
                } else if (ib.cmd.startsWith("value_pw")) {
                    //按电量横向缩放
                    Matrix matrix = new Matrix();
                    matrix.setTranslate(ib.rect.left, ib.rect.top);
                    // Scaling after the translate anchors it at rect.left. With batteryLevel 0.5,
                    // a 200 px bitmap draws 100 px wide starting from the left edge.
                    matrix.preScale(batteryLevel, 1.0f);
                    paint.setColor(Color.BLACK);
                    canvas.drawBitmap(ib.downBmp, matrix, paint);
                } else if (ib.style == 1) {
                    if (ib.isPress) {
                        canvas.drawBitmap(ib.downBmp, ib.rect.left, ib.rect.top, paint);
                    } else {
                        canvas.drawBitmap(ib.upBmp, ib.rect.left, ib.rect.top, paint);
                    }
                } else if (ib.isShow) {
                    if (!(ib instanceof ChildImageButton) || ((ChildImageButton) ib).parent.isShow) {
                        canvas.drawBitmap(ib.downBmp, ib.rect.left, ib.rect.top, paint);
                    }
                } else if (ib.upBmp != null && (!(ib instanceof ChildImageButton) || ((ChildImageButton) ib).parent.isShow)) {
                    canvas.drawBitmap(ib.upBmp, ib.rect.left, ib.rect.top, paint);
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


    @Override
    public void connectLEDON() {

        super.connectLEDON();
    }

    @Override
    public void connectLEDOFF() {

        super.connectLEDOFF();
    }

    /**
     * Moves the knob straight to the point without using a touch slot and recomputes the channels,
     * but only while gsensor control is on.
     */
    protected void doGsensorControl(ImageButton button, PointF touchPoint) {
        if (isEnabelGsensor) {
            button.setCenter(touchPoint);
            doMoveControl(button);
        }
    }

    /**
     * Tilt drives the right stick. Readings are ignored when z is negative or when x or y is at or
     * beyond ±8.
     */
    @Override
    public void controlByGSensor(float x, float y, float z) {
        super.controlByGSensor(x, y, z);
        if (!isEnabelGsensor) {
            return;
        }
        ImageButton car_lr = getButton("car_lr");
        ImageButton car_range_lr = getButton("car_range_lr");
        if (car_lr != null && car_range_lr != null) {
            if (z < 0) {
                return;
            }

            if (!(x > -8 && x < 8 && y > -8 && y < 8)) {
                return;
            }
            // Each unit of y moves the knob a sixteenth of the range width sideways, and each unit
            // of x a sixteenth of its height, measured from the knob's original center. For a 160
            // px wide range, y = 4 moves it 40 px right.
            float deltaX = (car_range_lr.rect.width() / 16) * y;
            float deltaY = (car_range_lr.rect.height() / 16) * x;
            PointF newCenter = new PointF(car_lr.getOrgCenter().x + deltaX, car_lr.getOrgCenter().y + deltaY);
            doGsensorControl(car_lr, newCenter);
        }
    }

    /**
     * Set in doAfterLoadImage from productid. It chooses the throttle mapping in doMoveControl and
     * whether ctrl sends dinggao pulses.
     */
    private boolean isDingGao = false;//启用定高模式

    /**
     * Ignores null, empty or any text containing s. A non-number throws, and the exception is
     * swallowed, leaving batteryLevel unchanged.
     */
    public void setPower(String result) {
        try {
            if (result != null && result.length() > 0 && !result.contains("s")) {
                int V = Integer.valueOf(result);
                // The count is scaled by 4.6 / 1024 and doubled, then mapped from 3.3–4.2 onto
                // 0–100 and clamped to 0–99.9. For 417: 417 × 4.6 / 1024 ≈ 1.873, doubled ≈ 3.746,
                // (3.746 − 3.3) × 100 / 0.9 ≈ 49.6, so batteryLevel ≈ 0.496. For 300 the doubled
                // value is below 3.3, so it reads 0.
                float voltage = V * 4.6f / 1024;
                voltage = 2.0f * voltage;
                float power = 0;
                power = voltage - 3.3f;
                power = power * 100 / (4.2f - 3.3f);
                if (power >= 100) {
                    power = 99.9f;
                }
                if (power <= 0) {
                    power = 0.0f;
                }

                if (power >= 0 && power <= 100) {
                    batteryLevel = power / 100;
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Only acts in dinggao mode, moving the left knob together with its range to center_lc.
     */
    private void switchDinggaoModel(boolean dinggao) {
        if (dinggao) {
            setCenterFB3(center_lc);
        }
    }

    /**
     * 设置摇杆的中心位置
     *
     * @param newCenter
     */
    private void setCenterLR(PointF newCenter) {
        // Keeps the knob's offset from its range. The offset between their original centers is
        // read first; then the knob is reset to newCenter and the range to the knob's new original
        // center minus that offset.
        ImageButton rangeLR = getButton("car_range_lr");
        ImageButton LR = getButton("car_lr");
        float deltaX = LR.getOrgCenter().x - rangeLR.getOrgCenter().x;
        float deltaY = LR.getOrgCenter().y - rangeLR.getOrgCenter().y;
        LR.resetCenter(newCenter);
        rangeLR.resetCenter(new PointF(LR.getOrgCenter().x - deltaX, LR.getOrgCenter().y - deltaY));
    }

    /**
     * Like setCenterFB3, except that the vertical offset comes from the current centers, so a knob
     * dragged away from rest carries that drag into the range's new place.
     */
    private void setCenterFB(PointF newCenter) {
        ImageButton rangeFB = getButton("car_range_fb");
        ImageButton FB = getButton("car_fb");
        float deltaX = FB.getOrgCenter().x - rangeFB.getOrgCenter().x;
        float deltaY = FB.getCenter().y - rangeFB.getCenter().y;
        FB.resetCenter(newCenter);
        rangeFB.resetCenter(new PointF(FB.getOrgCenter().x - deltaX, FB.getOrgCenter().y - deltaY));
    }

    /**
     * Moves the range to newCenter and places the knob at the same offset from it. The horizontal
     * offset comes from the original centers and the vertical one from the current centers.
     */
    private void setCenterFB2(PointF newCenter) {
        ImageButton rangeFB = getButton("car_range_fb");
        ImageButton fb = getButton("car_fb");
        float deltaX = fb.getOrgCenter().x - rangeFB.getOrgCenter().x;
        float deltaY = fb.getCenter().y - rangeFB.getCenter().y;
        rangeFB.resetCenter(newCenter);
        fb.resetCenter(new PointF(newCenter.x + deltaX, newCenter.y + deltaY));
    }

    /**
     * Used for a left-half press and for the left stick's return. With the knob 80 px below its
     * range center, a press at (300, 400) puts the knob at (300, 400) and the range at (300, 320),
     * so doMoveControl reads the same throttle offset at the new spot.
     */
    private void setCenterFB3(PointF newCenter) {
        ImageButton rangeFB = getButton("car_range_fb");
        ImageButton fb = getButton("car_fb");
        float deltaX = fb.getOrgCenter().x - rangeFB.getOrgCenter().x;
        float deltaY = fb.getOrgCenter().y - rangeFB.getOrgCenter().y;

        fb.resetCenter(newCenter);
        rangeFB.resetCenter(new PointF(fb.getOrgCenter().x - deltaX, fb.getOrgCenter().y - deltaY));
    }


    /**
     * 获取摇杆位置的真实中心位置
     *
     * @param bigCenter   大圈中心点位置
     * @param targetPoint 目标点位置
     * @param r           大圈的半径
     */
    private PointF getRealCenter(PointF bigCenter, PointF targetPoint, float r) {
        // Projects the target onto the circle of radius r around bigCenter, along the same angle.
        // Center (100, 100), target (200, 100) and r 50 give angle 0 and the point (150, 100). A
        // target equal to the center gives atan2(0, 0) = 0, which is the point r to the right.
        double a = Math.atan2(targetPoint.y - bigCenter.y, targetPoint.x - bigCenter.x);
        float x = bigCenter.x + (float) (r * Math.cos(a));
        float y = bigCenter.y + (float) (r * Math.sin(a));
        return new PointF(x, y);
    }

    /**
     * Turns a knob position into channel values. Inside the range rectangle the knob center is
     * used as is; outside it, the center is pulled onto the circle of half the range width, so
     * points in the rectangle's corners pass unchanged. Offsets from the range center become
     * fractions of the range size, pass through the SPACE_ dead zone and map to fraction × LEVEL_
     * + 0x80.
     */
    private void doMoveControl(ImageButton button) {
        //摇杆方向遥控（左边摇杆）
        if (button.cmd.equals("car_fb")) {

            ImageButton car_range_fb = getButton("car_range_fb");
            PointF realFbCenter = null;
            if (car_range_fb.getRect().contains(button.getCenter().x, button.getCenter().y)) {
                realFbCenter = new PointF(button.getCenter().x, button.getCenter().y);
            } else {
                realFbCenter = getRealCenter(car_range_fb.getCenter(), button.getCenter(), car_range_fb.getRect().width() / 2);
            }

            float percentX = 0;
            //油门
            float percentY = 0;
            // In dinggao mode both axes get the 1.2 gain and the dead zone, so a centred throttle
            // rests at 0x80. Example: range width 200 and knob 50 px right gives 60 / 200 = 0.3,
            // minus 0.1 is 0.2, and RUDD = (int)(0.2 × 255 × 0.3 + 128) = 143. A 10 px offset
            // gives 0.06, which is inside the dead zone, so RUDD is 128.
            if (isDingGao) {
                float pos_x = realFbCenter.x - car_range_fb.getCenter().x;
                pos_x = 1.2f * pos_x;
                percentX = pos_x / car_range_fb.getRect().width();

                // Screen y grows downward, so pushing up gives a positive throttle fraction.
                float pos_y = car_range_fb.getCenter().y - realFbCenter.y;
                pos_y = 1.2f * pos_y;
                percentY = pos_y / car_range_fb.getRect().height();

                if (percentX < SPACE_ && percentX > -SPACE_) {
                    percentX = 0 * LEVEL_;
                } else {
                    if (percentX >= SPACE_) {
                        percentX -= SPACE_;
                    }
                    if (percentX <= -SPACE_) {
                        percentX += SPACE_;
                    }
                }

                if (percentY < SPACE_ && percentY > -SPACE_) {
                    percentY = 0 * LEVEL_;
                } else {
                    if (percentY >= SPACE_) {
                        percentY -= SPACE_;
                    }
                    if (percentY <= -SPACE_) {
                        percentY += SPACE_;
                    }
                }

                siJieCMD.setTHR((int) (percentY * LEVEL_ + 0x80));
                siJieCMD.setRUDD((int) (percentX * LEVEL_ * DANGWEI_ + 0x80));

            } else {

                float pos_x = realFbCenter.x - car_range_fb.getCenter().x;
                pos_x = 1.2f * pos_x;
                percentX = pos_x / car_range_fb.getRect().width();

                // Without dinggao the throttle has neither gain nor dead zone, and the cast
                // happens before 0x80 is added. A knob half the range height below center gives
                // (int)(−127.5) + 128 = 1, and half above gives 255.
                float pos_y = car_range_fb.getCenter().y - realFbCenter.y;
                percentY = pos_y / car_range_fb.getRect().height();

                if (percentX < SPACE_ && percentX > -SPACE_) {
                    percentX = 0 * LEVEL_;
                } else {
                    if (percentX >= SPACE_) {
                        percentX -= SPACE_;
                    }
                    if (percentX <= -SPACE_) {
                        percentX += SPACE_;
                    }
                }

                siJieCMD.setTHR((int) (percentY * LEVEL_) + 0x80);
                siJieCMD.setRUDD((int) (percentX * LEVEL_ * DANGWEI_ + 0x80));
            }
            //油门推到高位再拉到低位后启用控制
            if (!isEnableControl) {
                // Uses percentY as left by the branch above, so in dinggao mode the gain and dead
                // zone already apply. THR above 200 needs a fraction of about 0.29 or more, and
                // below 20 needs about −0.43 or less. The high mark must come before the low one.
                int curTHR = (int) (percentY * LEVEL_) + 0x80;
                if (curTHR > 200) {
                    throttleHighReached = true;
                }
                if (curTHR < 20 && throttleHighReached) {
                    throttleLowReached = true;
                }
                if (throttleHighReached && throttleLowReached) {
                    // Both latches are cleared before enabling, so a later disarm needs a fresh
                    // high-then-low sequence.
                    throttleLowReached = false;
                    throttleHighReached = false;
                    enableTransmit(true);
                }
            }
        }


        //转动遥感（右边摇杆）
        if (button.cmd.equals("car_lr")) {
            // The right stick always applies the 1.2 gain and the dead zone on both axes and
            // scales both by DANGWEI_; centred, it gives ELE and AIL of 128.
            float percentX = 0;
            float percentY = 0;

            ImageButton car_range_lr = getButton("car_range_lr");
            PointF realLrCenter = null;
            if (car_range_lr.getRect().contains(button.getCenter().x, button.getCenter().y)) {
                realLrCenter = new PointF(button.getCenter().x, button.getCenter().y);
            } else {
                realLrCenter = getRealCenter(car_range_lr.getCenter(), button.getCenter(), car_range_lr.getRect().width() / 2);
            }
            float pos_x = realLrCenter.x - car_range_lr.getCenter().x;
            pos_x = 1.2f * pos_x;
            percentX = pos_x / car_range_lr.getRect().width();

            float pos_y = car_range_lr.getCenter().y - realLrCenter.y;
            pos_y = 1.2f * pos_y;
            percentY = pos_y / car_range_lr.getRect().height();

            if (percentX < SPACE_ && percentX > -SPACE_) {
                percentX = 0 * LEVEL_;
            } else {
                if (percentX >= SPACE_) {
                    percentX -= SPACE_;
                }
                if (percentX <= -SPACE_) {
                    percentX += SPACE_;
                }
            }

            if (percentY < SPACE_ && percentY > -SPACE_) {
                percentY = 0 * LEVEL_;
            } else {
                if (percentY >= SPACE_) {
                    percentY -= SPACE_;
                }
                if (percentY <= -SPACE_) {
                    percentY += SPACE_;
                }
            }

            siJieCMD.setELE((int) (percentY * LEVEL_ * DANGWEI_ + 0x80));
            siJieCMD.setAIL((int) (percentX * LEVEL_ * DANGWEI_ + 0x80));
        }
    }

    /**
     * Arming re-centers the sticks, resets siJieCMD for the current mode, zeroes all four trims,
     * sends the enable command, lights lock and plays trim sound 0. Disarming only clears
     * isEnableControl and the lock state, which stops the send task from transmitting.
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

            ((DemoActivity) getContext()).playTrimSound(0);
        } else {

            isEnableControl = false;
            getButton("lock").isPress = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Pointer counts above two are clamped, so only the first two pointers are tracked. When
        // isTurnRound is set, points pass through rolate, and the event is always consumed.
        int c = event.getPointerCount();
        if (event.getAction() != MotionEvent.ACTION_MOVE) {
            Log.i(Tag, "???????:" + c);
            Log.i(Tag, "?????¼?:" + event.getAction());
        }

        if (c > 2) {
            c = 2;
        }

        PointF originPoint = new PointF();
        PointF tempPoint = originPoint;

        if (c == 1) {
            int actionMode = event.getAction();
            switch (actionMode) {
                case MotionEvent.ACTION_DOWN:
                    Log.i("Touch", "ACTION_DOWN 1");
                    originPoint = new PointF(event.getX(), event.getY());
                    tempPoint = originPoint;
                    if (isTurnRound) {
                        tempPoint = rolate(originPoint);
                    }
                    doPressButton(1, getButton(tempPoint.x, tempPoint.y), tempPoint);
                    break;
                case MotionEvent.ACTION_UP:
                    Log.i("Touch", "ACTION_UP 1");
                    originPoint = new PointF(event.getX(), event.getY());
                    tempPoint = originPoint;
                    if (isTurnRound) {
                        tempPoint = rolate(originPoint);
                    }
                    // On the last finger up, slot 2 is released when slot 1 holds nothing, and
                    // slot 1 when slot 2 holds nothing, so the slot still bound to a stick gets
                    // its return. When both are empty, both calls run.
                    if (touch1 == null) {
                        doReleaseButton(2, getButton(tempPoint.x, tempPoint.y), tempPoint);
                    }
                    if (touch2 == null) {
                        doReleaseButton(1, getButton(tempPoint.x, tempPoint.y), tempPoint);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    originPoint = new PointF(event.getX(), event.getY());
                    tempPoint = originPoint;
                    if (isTurnRound) {
                        tempPoint = rolate(originPoint);
                    }
                    // The finger left may hold either slot: the first one lifts with POINTER_1_UP.
                    doMoveButton(touch1 != null ? 1 : 2, null, tempPoint);
                    break;
                default:
                    break;
            }
        }
        if (c == 2) {
            int actionMode = event.getAction();
            PointF tempPoint1 = new PointF();
            PointF tempPoint2 = new PointF();
            // getAction is compared whole, so the pointer index bits pick the case: the POINTER_1
            // constants match pointer index 0 and the POINTER_2 constants match index 1.
            switch (actionMode) {
                case MotionEvent.ACTION_POINTER_1_UP:
                    Log.i("Touch", "ACTION_POINTER_1_UP 2");
                    originPoint = new PointF(event.getX(0), event.getY(0));
                    tempPoint = originPoint;
                    if (isTurnRound) {
                        tempPoint = rolate(originPoint);
                    }
                    doReleaseButton(1, getButton(tempPoint.x, tempPoint.y), tempPoint);
                    break;
                case MotionEvent.ACTION_POINTER_1_DOWN:
                    Log.i("Touch", "ACTION_POINTER_1_DOWN 2");
                    originPoint = new PointF(event.getX(0), event.getY(0));
                    tempPoint = originPoint;
                    if (isTurnRound) {
                        tempPoint = rolate(originPoint);
                    }
                    doPressButton(1, getButton(tempPoint.x, tempPoint.y), tempPoint);
                    break;
                case MotionEvent.ACTION_POINTER_2_UP:
                    Log.i("Touch", "ACTION_POINTER_2_UP 2");
                    originPoint = new PointF(event.getX(0), event.getY(0));
                    tempPoint = originPoint;
                    if (isTurnRound) {
                        tempPoint = rolate(originPoint);
                    }

                    originPoint = new PointF(event.getX(1), event.getY(1));
                    tempPoint = originPoint;
                    if (isTurnRound) {
                        tempPoint = rolate(originPoint);
                    }
                    // The slot 2 release uses the position of pointer index 1.
                    doReleaseButton(2, getButton(tempPoint.x, tempPoint.y), tempPoint);
                    break;
                case MotionEvent.ACTION_POINTER_2_DOWN:
                    Log.i("Touch", "ACTION_POINTER_2_DOWN 2");
                    originPoint = new PointF(event.getX(0), event.getY(0));
                    tempPoint = originPoint;
                    if (isTurnRound) {
                        tempPoint = rolate(originPoint);
                    }

                    originPoint = new PointF(event.getX(1), event.getY(1));
                    tempPoint = originPoint;
                    if (isTurnRound) {
                        tempPoint = rolate(originPoint);
                    }
                    doPressButton(2, getButton(tempPoint.x, tempPoint.y), tempPoint);
                    break;
                case MotionEvent.ACTION_MOVE:
                    originPoint = new PointF(event.getX(0), event.getY(0));
                    tempPoint1 = originPoint;
                    if (isTurnRound) {
                        tempPoint1 = rolate(originPoint);
                    }

                    originPoint = new PointF(event.getX(1), event.getY(1));
                    tempPoint2 = originPoint;
                    if (isTurnRound) {
                        tempPoint2 = rolate(originPoint);
                    }

                    // Slots 1 and 2 follow pointers 0 and 1 in that order; a slot with no bound
                    // stick ignores its point.
                    doMoveButton(1, null, tempPoint1);
                    doMoveButton(2, null, tempPoint2);

                    break;
                default:
                    break;
            }
        }

        return true;
    }

    /**
     * A visible button other than the knobs becomes pressButtonTemp and the method returns; camup
     * calls setMoto(true) and camdown setMoto(false) until release calls resetMoto. An invisible
     * button returns without binding anything. A null hit or a knob binds a stick instead.
     */
    protected void doPressButton(int key,ImageButton button, PointF point) {
        super.doPressButton(button, point);
        pressButtonTemp = null;
        if (button != null) {
            if (!button.isVisible) {
                return;
            }
            if (button.cmd.equals("car_fb") || button.cmd.equals("car_lr")) {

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
        }

            //按下移动左右摇杆
            RectF r1 = new RectF(0, 0, getWidth() / 2, getHeight() * 4 / 5);
            RectF r2 = new RectF(getWidth() / 2, 0, getWidth(), getHeight() * 4 / 5);
            if (r1.contains(point.x, point.y)) {
                setCenterFB3(point);
                //向滑动完成器传不需要过滤掉的button,以便在松开的时候产生滑动归位的动作
                if (key == 1) {
                    touch1 = getButton("car_fb");
                }
                if (key == 2) {
                    touch2 = getButton("car_fb");
                }
            }
            if (r2.contains(point.x, point.y)) {
                setCenterLR(point);
                //向滑动完成器传不需要过滤掉的button,以便在松开的时候产生滑动归位的动作
                if (key == 1) {
                    touch1 = getButton("car_lr");
                }
                if (key == 2) {
                    touch2 = getButton("car_lr");
                }
            }
    }
    /**
     * Stick bound to finger slot 1 and to slot 2. doPressButton sets them, doMoveButton moves
     * them, and a release clears one once it has returned its stick.
     */
    ImageButton touch1 = null;
    ImageButton touch2 = null;
    /**
     * Moves only the bound knob while its range stays put, so doMoveControl measures the drag from
     * the range center.
     */
    protected void doMoveButton(int key, ImageButton button, PointF point) {
        if (key == 1) {
            if (touch1 != null) {
                touch1.setCenter(point);
                doMoveControl(touch1);
            }
        }
        if (key == 2) {
            if (touch2 != null) {
                touch2.setCenter(point);
                doMoveControl(touch2);
            }
        }
    }

    /**
     * A release counts as a tap when a button is under the finger and a press was recorded;
     * otherwise it returns the stick bound to that slot.
     */
    protected void doReleaseButton(int key, ImageButton button, PointF point) {
        super.doReleaseButton(button, point);

        if (button != null && pressButtonTemp != null) {
            showControlPlan(isEnableControl);
            if (!button.isVisible) {
                return;
            }
            if (button.isNotNeedSend) {
                // Only a release on the button that was pressed acts.
                if (pressButtonTemp == button) {
                    // trim runs for every tapped button, so siJieCMD.resetWeitiao is called on
                    // each tap, not only on the trim keys.
                    trim(button);
                    //中断
                    if (button.cmd.equals("jiting")) {
                        siJieCMD.setEmergencyStop();
                        //中断后，信号重置
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                siJieCMD.resetEmergencyStop();
                                enableTransmit(false);
                            }
                        }, 1000);

                        getButton("ctrl").isPress = false;
                    }
                    if (button.cmd.equals("trim")) {

                        isTrim = !isTrim;
                        button.isPress = !button.isPress;
                        // hideTrim shows or hides the six trim keys according to the new isTrim.
                        hideTrim();
                    }

                    if (button.cmd.equals("dangwei")) {
                        ImageButton3d ib = (ImageButton3d) button;
                        // Cycles 0, 1, 2, 0. DANGWEI_ becomes 0.3334, 0.6668 or 1.0002 and scales
                        // RUDD, ELE and AIL from the next doMoveControl call on.
                        ib.curIndex++;
                        if (ib.curIndex >= 3) {
                            ib.curIndex = 0;
                        }

                        DANGWEI_ = 0.3334f * (ib.curIndex + 1);
                    }

                    if (button.cmd.equals("camup")) {
                        siJieCMD.resetMoto();
                    }
                    if (button.cmd.equals("camdown")) {
                        siJieCMD.resetMoto();
                    }

                    if (button.cmd.equals("photo")) {
                        ((DemoActivity) getContext()).photo();
                    }
                    if (button.cmd.equals("video")) {
                        button.isPress = !button.isPress;
                        // The record flag follows the new press state: 1 when pressed, 0
                        // otherwise.
                        CameraManager.setRecordFlag(DemoActivity.cameraID, button.isPress ? 1 : 0);
                    }

                    if (button.cmd.equals("ctrl")) {
                        // When not armed, ctrl only unpresses; in dinggao mode it also sends
                        // setDinggao(false), then one second later calls resetDinggao and disarms.
                        // When armed it toggles, and in dinggao mode sends setDinggao with the new
                        // state and calls resetDinggao one second later. In every case siJieCMD is
                        // reset for the current mode at once, before any delayed reset runs.
                        if (!isEnableControl){
                            button.isPress = false;
                            if (isDingGao){
                                siJieCMD.setDinggao(false);
                                //一秒后信号重置
                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        siJieCMD.resetDinggao();
                                        enableTransmit(false);
                                    }
                                }, 1000);
                            }
                        }else {
                            button.isPress = !button.isPress;
                            if (button.isPress){
                                if (isDingGao) {
                                    siJieCMD.setDinggao(true);
                                    //一秒后信号重置
                                    new Timer().schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            siJieCMD.resetDinggao();
                                        }
                                    }, 1000);
                                }
                            }else {
                                if (isDingGao) {
                                    siJieCMD.setDinggao(false);
                                    //一秒后信号重置
                                    new Timer().schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            siJieCMD.resetDinggao();
                                        }
                                    }, 1000);
                                }
                            }
                        }
                        siJieCMD.reset(isDingGao);
                    }

                    if (button.cmd.equals("gsensor")) {
                        button.isPress = !button.isPress;
                        // Tilt control follows the button's new state; controlByGSensor then moves
                        // car_lr.
                        isEnabelGsensor = button.isPress;
                        showControlPlan(isEnableControl);
                        siJieCMD.reset(isDingGao);
                    }

                    if (button.cmd.equals("trun_round")) {
                        isTurnRound = !isTurnRound;
                    }
                    if (button.cmd.equals("review")) {
                        isPlay = false;
                        getButton("ctrl").isPress = false;
                        getButton("lock").isPress = false;
                        //关掉启动的线程
                        sendCMDTask.cancel();
                        sendCMDTask.purge();
                        sendCMDTask = null;
                        ((DemoActivity) getContext()).openReview();
                    }

                    if (button.cmd.equals("fangun")) {
                        // One-second pulse: setFangun(true) now, and false from a separate Timer.
                        siJieCMD.setFangun(true);
                        //一秒后信号重置
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                siJieCMD.setFangun(false);
                            }
                        }, 1000);
                    }

                    if (button.cmd.equals("wutou")) {
                        button.isPress = !button.isPress;
                        siJieCMD.setWutou();
                    }

                    pressButtonTemp = null;
                }
            } else {
                // Buttons that are not isNotNeedSend send their cancelCmd on release; an empty
                // cancelCmd sends nothing.
                if ("".equals(button.cancelCmd)) {
                    return;
                }
                sendCMD(button.cancelCmd);
            }
        } else {//摇杆复位
            // The bound stick goes back to its saved center, and doMoveControl runs once more so
            // the channels fall to the rest values: 128 for the right stick and the resting
            // throttle for the left. The second check tests for null again, since the first may
            // have cleared the slot.
            if (key == 1) {
                if (touch1 != null) {
                    if (touch1.cmd.equals("car_fb")) {
                        setCenterFB3(center_lc);
                        doMoveControl(touch1);
                        touch1 = null;
                    }
                    if (touch1 != null && touch1.cmd.equals("car_lr")) {
                        setCenterLR(center_rc);
                        doMoveControl(touch1);
                        touch1 = null;
                    }
                }
            }
            if (key == 2) {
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
        }
    }

    /**
     * 发送控制指令
     */
    public void sendToFly() {
        // Sends the whole siJieCMD.cmd array with codes 20080 and 20081; the Timer thread calls
        // this while armed and playing.
        CameraManager.SendCameraCMD(DemoActivity.cameraID, 20080, 20081, siJieCMD.cmd, siJieCMD.cmd.length);
    }

    /**
     * 启用小飞机的发送命令
     */
    public void enableCMD() {
        // Packs the int 1 into a 4-byte BufferOut and sends the bytes written so far (m_nPos) with
        // code 20022.
        BufferOut buf = new BufferOut(4);
        buf.SetIntToByteBuffer(0x01);
        CameraManager.SendCameraCMD(DemoActivity.cameraID, 20022, 100,
                buf.m_pBuffer, buf.m_nPos);
    }

    /**
     * 向2018和2020发送当前时间（分钟）
     */
    public void enableRcv() {
        // Whole minutes since the epoch, sent as decimal text; for example, 125000 ms gives "2".
        // The same bytes are sent twice, once for each request code.
        long date = System.currentTimeMillis() / 60000;//以分钟为单位的当前时间

        CameraManager.SendCameraCMD(DemoActivity.cameraID, CameraManager.P2PCMDREQ_SETTIMEZONE, 100,
                String.valueOf(date).getBytes(), String.valueOf(date).getBytes().length);
        CameraManager.SendCameraCMD(DemoActivity.cameraID, CameraManager.P2PCMDREQ_SETTIME, 100,
                String.valueOf(date).getBytes(), String.valueOf(date).getBytes().length);
    }

    /**
     * 请求电池电压值
     */
    public void requestSerialBuf() {

        {//20028请求电压值
            // Sent with no payload; the Timer calls this every 100 ms while video plays.
            CameraManager.SendCameraCMD(DemoActivity.cameraID, 20028, 100,
                    null, 0);
        }
    }



    private boolean isTrim = false;

    /**
     * youmen1 and youmen2 stay hidden either way; the other six trim keys show only while isTrim
     * is set.
     */
    private void hideTrim() {
        getButton("youmen1").isVisible = false;
        getButton("youmen2").isVisible = false;
        getButton("xuanzhuan1").isVisible = isTrim;
        getButton("xuanzhuan2").isVisible = isTrim;
        getButton("qianjin1").isVisible = isTrim;
        getButton("qianjin2").isVisible = isTrim;
        getButton("cefei1").isVisible = isTrim;
        getButton("cefei2").isVisible = isTrim;
    }

    /**
     * Steps one trim in siJieCMD by one, clamps it to −15..15 and plays a sound for the new value.
     * xuanzhuan1, qianjin2 and cefei1 step down, while xuanzhuan2, qianjin1 and cefei2 step up; at
     * 15, another step up stays 15. youmen1 and youmen2 only play the current youmen value, and
     * resetWeitiao runs for any button passed in.
     */
    public void trim(ImageButton button) {
        if (button.cmd.equals("youmen1")) {
            ((DemoActivity) getContext()).playTrimSound(siJieCMD.youmen);
        }
        if (button.cmd.equals("youmen2")) {
            ((DemoActivity) getContext()).playTrimSound(siJieCMD.youmen);
        }
        if (button.cmd.equals("xuanzhuan1")) {
            siJieCMD.xuanzhuan--;
            if (siJieCMD.xuanzhuan > 15) {
                siJieCMD.xuanzhuan = 15;
            }
            if (siJieCMD.xuanzhuan < -15) {
                siJieCMD.xuanzhuan = -15;
            }
            ((DemoActivity) getContext()).playTrimSound(siJieCMD.xuanzhuan);
        }
        if (button.cmd.equals("xuanzhuan2")) {
            siJieCMD.xuanzhuan++;
            if (siJieCMD.xuanzhuan > 15) {
                siJieCMD.xuanzhuan = 15;
            }
            if (siJieCMD.xuanzhuan < -15) {
                siJieCMD.xuanzhuan = -15;
            }
            ((DemoActivity) getContext()).playTrimSound(siJieCMD.xuanzhuan);
        }
        if (button.cmd.equals("qianjin1")) {
            siJieCMD.qianjin++;
            if (siJieCMD.qianjin > 15) {
                siJieCMD.qianjin = 15;
            }
            if (siJieCMD.qianjin < -15) {
                siJieCMD.qianjin = -15;
            }
            ((DemoActivity) getContext()).playTrimSound(siJieCMD.qianjin);
        }
        if (button.cmd.equals("qianjin2")) {
            siJieCMD.qianjin--;
            if (siJieCMD.qianjin > 15) {
                siJieCMD.qianjin = 15;
            }
            if (siJieCMD.qianjin < -15) {
                siJieCMD.qianjin = -15;
            }
            ((DemoActivity) getContext()).playTrimSound(siJieCMD.qianjin);
        }
        if (button.cmd.equals("cefei1")) {
            siJieCMD.cefei--;
            if (siJieCMD.cefei > 15) {
                siJieCMD.cefei = 15;
            }
            if (siJieCMD.cefei < -15) {
                siJieCMD.cefei = -15;
            }
            ((DemoActivity) getContext()).playTrimSound(siJieCMD.cefei);
        }
        if (button.cmd.equals("cefei2")) {

            siJieCMD.cefei++;
            if (siJieCMD.cefei > 15) {
                siJieCMD.cefei = 15;
            }
            if (siJieCMD.cefei < -15) {
                siJieCMD.cefei = -15;
            }
            ((DemoActivity) getContext()).playTrimSound(siJieCMD.cefei);
        }
        siJieCMD.resetWeitiao();
    }

    void debuglogCMD() {
        Log.i("SIJI_CMD:", siJieCMD.toString());
    }


    //机型改变，set产品ID
    public void setProductID(String strproductID) {
        // Anything that does not parse, null included, falls back to 379. The value only takes
        // effect if this is called before doAfterLoadImage.
        try {
            productid = Integer.parseInt(strproductID);
        } catch (NumberFormatException e) {
            productid = 379;
        }
    }
}
