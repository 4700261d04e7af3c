/*
 * Carries the start settings for a map: the camera, gesture and control switches, logo and control
 * positions, scene and mode, and whether a GL host is used. Setters return this so calls can be
 * chained. The object is written to and rebuilt from a Parcel field by field in a fixed order.
 */
package com.norbelix.mobile.lbs.map;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * MapOptions类。<br>
 *
 */
public class MapOptions implements Parcelable {

    /**
     * Starts as the shared CameraPosition.instance, and camera(null) leaves it in place.
     */
    CameraPosition camera = CameraPosition.instance;
    boolean scrollGesturesEnabled = true;
    boolean overlookingGesturesEnabled = true;
    boolean rotateGesturesEnabled = true;
    boolean compassEnabled = true;
    boolean buildingsEnabled = true;
    boolean zoomControlsEnabled = true;
    boolean scaleControlEnabled = true;
    /**
     * 0 matches LOGO_POSITION_BOTTOM_LEFT.
     */
    int logoPosition = 0;
    /**
     * Both positions stay null until set. writeToParcel writes a null position as 0, 0, and the
     * parcel constructor always builds a Point, so a null position comes back as (0, 0).
     */
    private Point scaleControlPosition;
    private Point zoomControlsPosition;
    String scene = "normal";
    String mode = "day";
    /**
     * When false, MapView builds a MapSurfaceView host; when true, it builds a MapTextureView.
     */
    boolean useGl = false;

    public static final int LOGO_POSITION_BOTTOM_LEFT = 0;
    public static final int LOGO_POSITION_BOTTOM_CENTER = 1;
    public static final int LOGO_POSITION_BOTTOM_RIGHT = 2;
    public static final int LOGO_POSITION_TOP_LEFT = 3;
    public static final int LOGO_POSITION_TOP_CENTER = 4;
    public static final int LOGO_POSITION_TOP_RIGHT = 5;


    public static final int ZOOM_POSITION_RIGHT_CENTER = 1;
    public static final int ZOOM_POSITION_RIGHT_BUTTOM = 2;

    public MapOptions() {

    }

    /**
     * Reads in exactly the order writeToParcel writes: camera, the seven flags, logoPosition, the
     * four position ints, useGl, scene, mode. Changing either method without the other shifts
     * every later value.
     */
    protected MapOptions(Parcel in) {
        camera = in.readParcelable(CameraPosition.class.getClassLoader());
        // Any nonzero byte reads as true; writeToParcel only writes 1 or 0.
        scrollGesturesEnabled = in.readByte() != 0;
        overlookingGesturesEnabled = in.readByte() != 0;
        rotateGesturesEnabled = in.readByte() != 0;
        compassEnabled = in.readByte() != 0;
        buildingsEnabled = in.readByte() != 0;
        zoomControlsEnabled = in.readByte() != 0;
        scaleControlEnabled = in.readByte() != 0;
        logoPosition = in.readInt();
        scaleControlPosition = new Point();
        scaleControlPosition.x = in.readInt();
        scaleControlPosition.y = in.readInt();
        zoomControlsPosition = new Point();
        zoomControlsPosition.x = in.readInt();
        zoomControlsPosition.y = in.readInt();
        useGl = in.readByte() != 0;
        scene = in.readString();
        mode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(camera, 0);
        parcel.writeByte((byte) (scrollGesturesEnabled ? 1 : 0));
        parcel.writeByte((byte) (overlookingGesturesEnabled ? 1 : 0));
        parcel.writeByte((byte) (rotateGesturesEnabled ? 1 : 0));
        parcel.writeByte((byte) (compassEnabled ? 1 : 0));
        parcel.writeByte((byte) (buildingsEnabled ? 1 : 0));
        parcel.writeByte((byte) (zoomControlsEnabled ? 1 : 0));
        parcel.writeByte((byte) (scaleControlEnabled ? 1 : 0));
        parcel.writeInt(logoPosition);
        parcel.writeInt(scaleControlPosition != null ? scaleControlPosition.x : 0);
        parcel.writeInt(scaleControlPosition != null ? scaleControlPosition.y : 0);
        parcel.writeInt(zoomControlsPosition != null ? zoomControlsPosition.x : 0);
        parcel.writeInt(zoomControlsPosition != null ? zoomControlsPosition.y : 0);
        // useGl is written after the position ints, not with the other flags, and must stay there
        // to match the reader.
        parcel.writeByte((byte) (useGl ? 1 : 0));
        parcel.writeString(scene);
        parcel.writeString(mode);
    }

    /**
     * Lets Android rebuild options from a Parcel through the protected constructor.
     */
    public static final Creator<MapOptions> CREATOR = new Creator<MapOptions>() {
        @Override
        public MapOptions createFromParcel(Parcel in) {
            return new MapOptions(in);
        }

        @Override
        public MapOptions[] newArray(int size) {
            return new MapOptions[size];
        }
    };


    /**
     * 指定初始化center坐标点和中心点坐标范围及缩放级别
     *
     * @param camera 地图的中心地理位置范围  @see #CameraPosition
     * @return 指定了地图中心坐标点和中心点坐标范围及缩放级别
     */
    public MapOptions camera(CameraPosition camera) {
        // A null argument is ignored, so this method never sets the camera to null.
        if (camera != null) {
            this.camera = camera;
        }
        return this;
    }

    /**
     * 设置地图是否允许通过手势旋转
     * 默认开启
     *
     * @param rotateGesturesEnabled true/false
     */
    public MapOptions rotateGesturesEnabled(boolean rotateGesturesEnabled) {
        this.rotateGesturesEnabled = rotateGesturesEnabled;
        return this;
    }

    /**
     * 设置地图是否允许滑动手势
     * 默认可以滑动
     *
     * @param enabled true/false
     */
    public MapOptions scrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
        return this;
    }

    /**
     * 设置地图是否允许通过双指竖直手势改变地图俯视角度
     * 默认可以改变
     *
     * @param enabled true/false
     */
    public MapOptions overlookingGesturesEnabled(boolean enabled) {
        overlookingGesturesEnabled = enabled;
        return this;
    }

    /**
     * 设置是否显示缩放图标
     *
     * @param enabled true/false
     */
    public MapOptions zoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        return this;
    }

    /**
     * 设置地图是否允许通过手势进行缩放（与俯视手势共用同一开关）
     *
     * @param enabled true/false
     */
    public MapOptions zoomGesturesEnabled(boolean enabled) {
        // The last call wins: zoomGesturesEnabled(false) followed by
        // overlookingGesturesEnabled(true) leaves the shared flag true.
        overlookingGesturesEnabled = enabled;
        return this;
    }

    /**
     * 设置比例尺的显示与隐藏。true表示打开比例尺，false表示关闭比例尺
     * 默认打开
     *
     * @param enabled true/false
     */
    public MapOptions scaleControlEnabled(boolean enabled) {
        scaleControlEnabled = enabled;
        return this;
    }

    /**
     * 该属性用于修改logo初始位置
     * 默认左下角
     *
     * @param position logo所在位置 @see MapOptions#LOGO_POSITION_BOTTOM_LEFT
     *                                   #LOGO_POSITION_BOTTOM_CENTER
     *                                   #LOGO_POSITION_BOTTOM_RIGHT
     *                                   #LOGO_POSITION_TOP_LEFT
     *                                   #LOGO_POSITION_TOP_CENTER
     *                                   #LOGO_POSITION_TOP_RIGHT
     */
    public MapOptions logoPosition(int position) {
        // The value is stored as given, with no check against the six LOGO_POSITION constants.
        logoPosition = position;
        return this;
    }

    /**
     * 该属性用于修改比例尺初始位置
     *
     * @param scaleControlPos 比例尺所在位置
     */
    public MapOptions scaleControlPosition(Point scaleControlPos) {
        // Stores the reference; passing null makes the parcel output 0, 0.
        scaleControlPosition = scaleControlPos;
        return this;
    }

    /**
     * 该属性用于修改放大缩小按钮初始位置
     *
     * @param zoomControlsPos 放大缩小按钮所在位置
     */
    public MapOptions zoomControlsPosition(Point zoomControlsPos) {
        zoomControlsPosition = zoomControlsPos;
        return this;
    }

    /**
     * 该属性用于设置地图样式
     *
     * @param scene 地图样式，默认normal
     * @param mode 地图模式，默认day
     */
    public MapOptions mapType(String scene,String mode) {
        // Either string may be null; Parcel writes a null string and reads it back as null.
        this.scene = scene;
        this.mode = mode;
        return this;
    }
}
