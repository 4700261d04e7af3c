package com.qihoo360.accounts.ui.base.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a picture from a URL into an ImageView on a worker thread, optionally through a small
 * memory cache. A failed load leaves the view as it was.
 */
public class QucImageLoader {

    private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(8);

    private final ImageView mImageView;
    private final String mUrl;
    private final boolean mMemoryCache;
    private final boolean mCircle;

    private QucImageLoader(Builder builder) {
        mImageView = builder.mImageView;
        mUrl = builder.mUrl;
        mMemoryCache = builder.mMemoryCache;
        mCircle = builder.mCircle;
    }

    public void loadImage() {
        Bitmap cached = mMemoryCache ? sCache.get(mUrl) : null;
        if (cached != null) {
            mImageView.setImageBitmap(cached);
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = download(mUrl);
                if (loaded == null) {
                    return;
                }
                final Bitmap bitmap = mCircle ? toCircle(loaded) : loaded;
                if (mMemoryCache) {
                    sCache.put(mUrl, bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mImageView.setImageBitmap(bitmap);
                    }
                });
            }
        }, "qucImageLoader").start();
    }

    /** The largest centred circle of the picture, transparent around it. */
    static Bitmap toCircle(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream is = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static class Builder {
        private ImageView mImageView;
        private String mUrl;
        private boolean mMemoryCache;
        private boolean mCircle;

        public Builder(Context context) {
        }

        public Builder setImageView(ImageView imageView) {
            mImageView = imageView;
            return this;
        }

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        public Builder hasMemeoryCache(boolean memoryCache) {
            mMemoryCache = memoryCache;
            return this;
        }

        public Builder toCircleImage(boolean circle) {
            mCircle = circle;
            return this;
        }

        public QucImageLoader create() {
            return new QucImageLoader(this);
        }
    }
}
