// Stand-in for xUtils 2's BitmapUtils: shows a local image file, a "drawable://<id>" or an http(s) image in an ImageView.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Local files are decoded at once, scaled down to about the view's (else the screen's) size;
 * http(s) images are fetched on a background thread, which waits while paused. Decoded images
 * are kept in a memory cache shared by every instance until clearCache.
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";
    private static final String DRAWABLE = "drawable://";
    /**
     * Decoded images are kept only in this memory cache. xUtils also keeps downloaded images in a
     * disk cache by default, so here every image evicted or dropped with the process is fetched or
     * decoded again.
     */
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    private static final ExecutorService NETWORK = Executors.newFixedThreadPool(3);

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The image each view should show last, so a late download can't cover a newer one. */
    private final Map<ImageView, String> requested = new WeakHashMap<ImageView, String>();
    private final Object pauseLock = new Object();
    private boolean paused;
    private int loadingImage;
    private int loadFailedImage;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
        return this;
    }

    public void display(ImageView view, String uri) {
        requested.put(view, uri);
        if (uri == null || uri.isEmpty()) {
            showFailed(view);
            return;
        }
        if (uri.startsWith(DRAWABLE)) {
            view.setImageResource(Integer.parseInt(uri.substring(DRAWABLE.length())));
            return;
        }
        Bitmap cached = CACHE.get(uri);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            if (loadingImage != 0) {
                view.setImageResource(loadingImage);
            }
            download(view, uri);
            return;
        }
        String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
        // Local files are decoded on the calling thread, unlike xUtils, which loads every image
        // not in the memory cache in a background task.
        show(view, uri, decodeFile(path, targetSize(view)));
    }

    public void clearCache(String uri) {
        // Only the memory entry is dropped, as there is no disk cache. In xUtils, clearCache(uri)
        // also clears the disk cache.
        CACHE.remove(uri);
    }

    /** Holds back downloads not yet started until resume. */
    public void pause() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    public void resume() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    private void download(final ImageView view, final String uri) {
        final int size = targetSize(view);
        NETWORK.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(uri, size);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(requested.get(view))) {
                            show(view, uri, bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap fetch(String uri, int size) {
        try {
            synchronized (pauseLock) {
                while (paused) {
                    pauseLock.wait();
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                InputStream in = connection.getInputStream();
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    return bitmap == null ? null : scale(bitmap, size);
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot load " + uri, e);
            return null;
        }
    }

    private void show(ImageView view, String uri, Bitmap bitmap) {
        if (bitmap == null) {
            showFailed(view);
        } else {
            CACHE.put(uri, bitmap);
            view.setImageBitmap(bitmap);
        }
    }

    private void showFailed(ImageView view) {
        if (loadFailedImage != 0) {
            view.setImageResource(loadFailedImage);
        } else {
            view.setImageDrawable(null);
        }
    }

    private int targetSize(ImageView view) {
        int size = Math.max(view.getWidth(), view.getHeight());
        return size > 0 ? size : context.getResources().getDisplayMetrics().widthPixels;
    }

    private static Bitmap decodeFile(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, size);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Bitmap scale(Bitmap bitmap, int size) {
        int sample = sampleSize(bitmap.getWidth(), bitmap.getHeight(), size);
        if (sample == 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / sample,
                bitmap.getHeight() / sample, true);
    }

    private static int sampleSize(int width, int height, int size) {
        int sample = 1;
        while (size > 0 && Math.max(width, height) / (sample * 2) >= size) {
            sample *= 2;
        }
        return sample;
    }
}
