/*
 * Saves a screenshot that combines the map's GL snapshot with the rest of the window. When the map
 * control delivers its bitmap, the listener picks a timestamped PNG name in the cache directory.
 * It then posts work to mainView so that the window's decor view is captured on the UI thread. The
 * map image is drawn at mainView's position and the window's drawing cache is composed over it;
 * the result is written out and a toast reports success or failure. mainView's context must be an
 * Activity.
 */
package com.qihoo.msearch.base.listener;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

import com.qihoo.msearch.base.utils.ToastUtils;
import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.map.MapCtrl;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 地图快照监听器
 */
public class MapSnapShotListener implements MapCtrl.OnMapSnapshotListener {

    /**
     * 当前Activity容器 （以此来获取 当前屏幕的界面截屏）
     */
    private View mainView;


    /**
     * 地图快照监听器
     *
     * @param mainView 当前Activity容器
     */
    public MapSnapShotListener(View mainView) {
        this.mainView = mainView;
    }


    /**
     * 地图快照回调
     *
     * @param glBitmap 地图截图
     */
    @Override
    public void onMapSnapshot(final Bitmap glBitmap) {
        // The name has one-second resolution, so a second snapshot in the same second reuses the
        // name and overwrites the first file.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        final String fileName = "screenshot_" + sdf.format(new Date()) + ".png";
        final String filePath = QHAppFactory.getCacheDataPath() + File.separator + fileName;
        //绘制两个bitmap为一个；先绘制地图截图，再叠加当前界面的截屏
        mainView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the context is not an Activity, the cast throws and the catch shows the
                    // failure toast.
                    View contentView = ((Activity) mainView.getContext()).getWindow()
                            .getDecorView();
                    contentView.setDrawingCacheEnabled(true);
                    contentView.buildDrawingCache();
                    Rect outRect = new Rect();
                    contentView.getWindowVisibleDisplayFrame(outRect);
                    // The top of the visible frame; the window image is shifted up by this amount
                    // to line up with the map.
                    int contentTop = outRect.top;

                    //界面截屏以SRC_ATOP方式叠加在地图截图之上
                    Bitmap topBitmap = contentView.getDrawingCache();
                    Bitmap flBitmap = Bitmap.createBitmap(topBitmap.getWidth(),
                            topBitmap.getHeight(), topBitmap.getConfig());
                    Canvas flCanvas = new Canvas(flBitmap);
                    //将glBitmap绘制在flBitmap上（位置为mainView的左上角）
                    flCanvas.drawBitmap(glBitmap, mainView.getLeft(), mainView.getTop(), null);

                    Paint flPaint = new Paint();
                    // With SRC_ATOP the window image is drawn only where map pixels already exist,
                    // and the map's alpha is kept.
                    flPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    flCanvas.drawBitmap(topBitmap, 0, -contentTop, flPaint);

                    FileOutputStream out = new FileOutputStream(filePath);
                    // PNG is lossless, so the quality value 100 has no effect.
                    flBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    //回收图片资源
                    flBitmap.recycle();
                    //topBitmap会因为contentView的destroy而回收，如果想要复用 需要assign
                    contentView.destroyDrawingCache();
                    contentView.setDrawingCacheEnabled(false);
                    ToastUtils.show(mainView.getContext().getApplicationContext(),
                            "截图已经保存:" + filePath);
                } catch (Exception e) {
                    // Any failure in the block, whether the cast, the drawing or the file write,
                    // ends here with only a failure toast.
                    ToastUtils.show(mainView.getContext().getApplicationContext(),
                            "截图失败");
                }
            }
        });

    }
}
