package com.qihoo.msearch.base.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The screenshot of a bus route's detail: the header and every item of the list, one under the
 * other in one image, saved to the pictures folder and announced to the gallery.
 */
public class ScreenShoot {

    public static Bitmap createBitmap(View header, View list, Activity activity) {
        if (header == null || list == null || activity == null) {
            return null;
        }
        int width = Math.max(header.getWidth(), list.getWidth());
        if (width <= 0) {
            return null;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = header.getHeight();
        View[] items = new View[0];
        if (list instanceof ListView && ((ListView) list).getAdapter() != null) {
            ListView listView = (ListView) list;
            ListAdapter adapter = listView.getAdapter();
            items = new View[adapter.getCount()];
            for (int i = 0; i < items.length; i++) {
                View item = adapter.getView(i, null, listView);
                item.measure(widthSpec, unspecified);
                item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
                items[i] = item;
                height += item.getMeasuredHeight();
            }
        } else {
            height += list.getHeight();
        }
        if (height <= 0) {
            return null;
        }
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        header.draw(canvas);
        canvas.translate(0, header.getHeight());
        if (items.length == 0) {
            list.draw(canvas);
        }
        for (View item : items) {
            item.draw(canvas);
            canvas.translate(0, item.getMeasuredHeight());
        }
        save(activity, bitmap);
        return bitmap;
    }

    private static void save(Activity activity, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "bus_" + System.currentTimeMillis() + ".png");
        boolean saved = false;
        if (dir.exists() || dir.mkdirs()) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                saved = false;
            }
        }
        if (saved) {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        Toast.makeText(activity, saved ? "截图已保存到相册" : "截图保存失败", Toast.LENGTH_SHORT).show();
    }
}
