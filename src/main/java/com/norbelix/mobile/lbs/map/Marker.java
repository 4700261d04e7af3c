/*
 * Marker holds the client-side state of one point marker on the map: position, icon, anchor,
 * rotation, alpha, label text styling and a per-level scale table. Most setters only store values,
 * but the icon and text setters also raise iconDirty or textDirty, and zIndex changes raise the
 * inherited dirty flag. Animation calls go straight to MapJNI through the inherited mapCtrl handle
 * and overlayID, and do nothing while mapCtrl is null. When an animation ends,
 * onOverlayActionFinished forwards to the listener set with setOnActionListener, if there is one.
 */
package com.norbelix.mobile.lbs.map;

import android.annotation.SuppressLint;

import com.norbelix.mobile.lbs.model.LatLng;

@SuppressLint("UseSparseArrays")
public class Marker extends Overlay {
    private float alpha = 1.0f;
    private BitmapDescriptor icon;
    private double posLat;
    private double posLng;
    private String mTitle;
    /**
     * Starts true so a newly created marker counts as having an unsent icon, and setIcon raises it
     * again. It is package-private, so code elsewhere in this package can read and reset it.
     */
    boolean iconDirty = true;
    private float rotate = 0.0f;
    private float anchorX = 0.5f;
    private float anchorY = 1.0f;
    /**
     * Each marker starts with its own empty scale table; setLevelScale replaces the reference and
     * does not copy entries.
     */
    private MarkerLevelScale levelScale = new MarkerLevelScale();
    private int touchSize = 25;
    private double weight = 0;
    /**
     * The default 1 equals QACTION_MARKER_UP, and startMarkerAnimate sends this value to the
     * native side.
     */
    private int actionType = 1;
    /**
     * Holds color, size and outline for the title text; the text setters below write into this
     * instance and raise textDirty.
     */
    private Font font = new Font();

    public void setOnActionListener(OnActionListener actionListerner) {
        mActionListener = actionListerner;
    }

    /**
     * Called when a marker animation finishes; it does nothing if no listener was registered.
     */
    public void onOverlayActionFinished() {
        if (mActionListener != null) {
            mActionListener.onOverlayActionFinished();
        }
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    // Older variant: takes the longitude first, then the latitude.
    @Deprecated
    public void animatTo(double x, double y, long during, boolean isHorzionngal) {
        if (mapCtrl != null) {
            MapJNI.setMarkerAnimatTo(mapCtrl.nativeHandle, overlayID, x, y, during, isHorzionngal);
        }
    }

    /**
     * x goes to the native call's latitude slot and y to its longitude slot, since the LatLng
     * overload shows the native order is longitude then latitude. So animateTo(39.9, 116.4, ...)
     * sends 116.4 first, then 39.9.
     */
    public void animateTo(double x, double y, long during, boolean isHorzionngal) {
        if (mapCtrl != null) {
            MapJNI.setMarkerAnimatTo(mapCtrl.nativeHandle, overlayID, y, x, during, isHorzionngal);
        }
    }

    public void animateTo(LatLng pt, long during, boolean isHorzionngal) {
        if (mapCtrl != null) {
            MapJNI.setMarkerAnimatTo(mapCtrl.nativeHandle, overlayID, pt.longitude, pt.latitude, during, isHorzionngal);
        }
    }

    public void stopAnimate() {
        if (mapCtrl != null) {
            MapJNI.stopMarkerAnimate(mapCtrl.nativeHandle, overlayID, 0);
        }
    }

    /**
     * timeS is cast to int, which keeps only the low 32 bits of the long. The current actionType
     * is sent with it, for example QACTION_MARKER_BLINK = 4.
     */
    public void startMarkerAnimate(long timeS){
        if(mapCtrl != null){
            MapJNI.startMarkerAnimate(mapCtrl.nativeHandle, overlayID, true,
                    getActionType(), (int)timeS);
        }
    }

    public MarkerLevelScale getLevelScale() {
        return levelScale;
    }

    public void setLevelScale(MarkerLevelScale levelScale) {
        this.levelScale = levelScale;
    }

    /**
     * Out-of-range values fall back to fully opaque 1.0 and are not clamped to the nearest bound:
     * 1.5 and -0.2 both give 1.0, while 0.3 is kept.
     */
    public void setAlpha(float alpha) {
        if (alpha < 0 || alpha > 1.0f) {
            this.alpha = 1.0f;
        } else {
            this.alpha = alpha;
        }
    }

    public float getAlpha() {
        return this.alpha;
    }

    public float getAnchorX() {
        return this.anchorX;
    }

    public void setAnchorX(float anchorX) {
        this.anchorX = anchorX;
    }

    public float getAnchorY() {
        return this.anchorY;
    }

    public void setAnchorY(float anchorY) {
        this.anchorY = anchorY;
    }

    public void setAnchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    private boolean showImage = true;

    public boolean isShowImage() {
        return showImage;
    }

    public void showImage(boolean showImage) {
        this.showImage = showImage;
    }

    private boolean perspective = true;

    public boolean isPerspective() {
        return perspective;
    }

    public void setPerspective(boolean isPerspective) {
        this.perspective = isPerspective;
    }

    public BitmapDescriptor getIcon() {
        return this.icon;
    }

    /**
     * Also raises iconDirty so the new descriptor counts as changed; passing null stores null.
     */
    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        iconDirty = true;
    }

    public float getRotate() {
        return this.rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public double getPosLat() {
        return this.posLat;
    }

    public double getPosLng() {
        return this.posLng;
    }

    @Deprecated
    public LatLng getPosition() {
        return LatLng.make(posLat, posLng);
    }

    @Deprecated
    public void setPosition(LatLng pos) {
        // Copies the two coordinates out of pos, so later changes to pos do not move the marker; a
        // null pos throws NullPointerException.
        posLat = pos.latitude;
        posLng = pos.longitude;
    }

    public void setPosition(double dLat, double dLng) {
        posLat = dLat;
        posLng = dLng;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTouchSize(int size) {
        touchSize = size;
    }

    public int getTouchSize() {
        return touchSize;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getTextColor() {
        return font.textColor;
    }

    /**
     * Every text styling setter (color, size, outline, text anchors, label mode and label weight)
     * raises textDirty along with its change.
     */
    public void setTextColor(int fontColor) {
        textDirty = true;
        font.textColor = fontColor;
    }

    public int getFontSize() {
        return font.fontSize;
    }

    public void setFontSize(int fontSize) {
        textDirty = true;
        font.fontSize = fontSize;
    }

    public int getTextOutlineColor() {
        return font.outlineColor;
    }

    public void setTextOutlineColor(int outlineColor) {
        textDirty = true;
        font.outlineColor = outlineColor;
    }

    private float textAnchorX = 0.5f;
    private float textAnchorY = 0;

    public float getTextAnchorX() {
        return this.textAnchorX;
    }


    public void setTextAnchorX(float fAnchorX) {
        textDirty = true;
        this.textAnchorX = fAnchorX;
    }

    public float getTextAnchorY() {
        return this.textAnchorY;
    }

    public void setTextAnchorY(float fAnchorY) {
        this.textAnchorY = fAnchorY;
        textDirty = true;
    }

    /**
     * Starts true like iconDirty and is package-private for the same reason.
     */
    boolean textDirty = true;
    private int labelMode = 0;
    private int labelWeight = 0;

    /**
     * Switch to detect if LabelMode was set to Free
     * @return bool If set to Free returns true.
     */
    public boolean isFreeLabel(){
        return labelMode == LABLE_MODE_FREE;
    }

    /**
     * false maps to LABLE_MODE_BASE, never to LABLE_MODE_NONE; only setLabelMode can select
     * LABLE_MODE_NONE.
     */
    @Deprecated
    public void setFreeLabel(boolean freeLabel) {
        textDirty = true;
        if(freeLabel){
            labelMode = LABLE_MODE_FREE;
        } else {
            labelMode = LABLE_MODE_BASE;
        }
    }
    /**
     * @param showMode
     *            The new showMode value should be LABLE_MODE_NONE /
     *            LABLE_MODE_FREE / LABLE_MODE_BASE
     */
    public void setLabelMode(int showMode) {
        // Any int is stored; there is no check that it is one of the three LABLE_MODE_* values.
        textDirty = true;
        this.labelMode = showMode;
    }

    /**
     * @return the labelMode
     *            LABLE_MODE_NONE / LABLE_MODE_FREE / LABLE_MODE_BASE
     */
    public int getLabelMode(){
        return labelMode;
    }

    /**
     * @return The label weight value.
     */
    public int getLabelWeight() {
        return labelWeight;
    }

    /**
     * @param weight The new label weight value.
     *               The default value is 0.
     */
    public void setLabelWeight(int weight) {
        textDirty = true;
        labelWeight = weight;
    }


    /**
     * Values for setActionType, which startMarkerAnimate passes on.
     */
    public static final int QACTION_MARKER_NONE = 0;
    public static final int QACTION_MARKER_UP = 1;
    public static final int QACTION_MARKER_DOWN = 2;
    public static final int QACTION_MARKER_FLICK = 3;
    public static final int QACTION_MARKER_BLINK = 4;

    /**
     * Values for setLabelMode; isFreeLabel compares against LABLE_MODE_FREE.
     */
    public static final int LABLE_MODE_NONE = 0;
    public static final int LABLE_MODE_FREE = 1;
    public static final int LABLE_MODE_BASE = 2;


    private OnActionListener mActionListener = null;

    public Marker() {
        super();
        // 0x40 is 64, the same as PointZIndex, which puts markers above lines (32) and areas (0)
        // in Overlay's ordering.
        zIndex = 0x40;
    }

    public interface OnActionListener {
        void onOverlayActionFinished();
    }

    /**
     * Defaults are opaque black text, an opaque white outline and size 12. The fields are
     * package-private, so code outside this package reaches them only through Marker's getters and
     * setters.
     */
    public static class Font {
        int textColor = 0xFF000000;
        int outlineColor = 0xFFFFFFFF;
        int fontSize = 12;
    }
}
