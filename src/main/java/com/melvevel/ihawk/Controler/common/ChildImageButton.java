package com.melvevel.ihawk.Controler.common;

import android.graphics.PointF;

public class ChildImageButton extends ImageButton {

    public ImageButton parent;

    /**
     * Constructor
     *
     * @param resID
     * @param imgResID
     * @param title
     * @param desc
     * @param pos
     * @param enabled
     */
    public ChildImageButton(int resID, int imgResID, String title, String desc, PointF pos,
                            boolean enabled) {
        super(resID, imgResID, title, desc, pos, enabled);
    }

    /**
     * @param resID
     * @param imgResID
     * @param title
     * @param desc
     * @param pos
     * @param scaleSize
     * @param enabled
     * @param visible
     * @param selected
     */
    public ChildImageButton(int resID, int imgResID, String title, String desc, PointF pos,
                            ScaleSizeF scaleSize, boolean enabled, boolean visible,
                            boolean selected) {
        super(resID, imgResID, title, desc, pos, scaleSize, enabled, visible, selected);
    }

    /**
     * @param resID
     * @param imgResID
     * @param title
     * @param desc
     * @param pos
     * @param scaleSize
     * @param enabled
     * @param visible
     * @param type
     */
    public ChildImageButton(int resID, int imgResID, String title, String desc, PointF pos,
                            ScaleSizeF scaleSize, boolean enabled, boolean visible,
                            int type) {
        super(resID, imgResID, title, desc, pos, scaleSize, enabled, visible, type);
    }

    /**
     * @param resID
     * @param title
     * @param desc
     * @param pos
     * @param enabled
     */
    public ChildImageButton(int resID, String title, String desc, PointF pos, boolean enabled) {
        super(resID, title, desc, pos, enabled);
    }

    /**
     * @param resID
     * @param title
     * @param desc
     * @param pos
     */
    public ChildImageButton(int resID, String title, String desc, PointF pos) {
        super(resID, title, desc, pos);
    }

    /**
     * @param resID
     * @param title
     * @param pos
     * @param enabled
     * @param visible
     * @param selected
     */
    public ChildImageButton(int resID, String title, PointF pos, boolean enabled,
                            boolean visible, boolean selected) {
        super(resID, title, pos, enabled, visible, selected);
    }

    /**
     * @param resID
     * @param title
     * @param pos
     * @param enabled
     * @param visible
     */
    public ChildImageButton(int resID, String title, PointF pos, boolean enabled,
                            boolean visible) {
        super(resID, title, pos, enabled, visible);
    }

    /**
     * @param resID
     * @param title
     * @param pos
     * @param enabled
     */
    public ChildImageButton(int resID, String title, PointF pos, boolean enabled) {
        super(resID, title, pos, enabled);
    }

    /**
     * set ImageButton parent;
     *
     * @param parent
     */
    public void setParent(ImageButton parent) {
        this.parent = parent;
    }

}
