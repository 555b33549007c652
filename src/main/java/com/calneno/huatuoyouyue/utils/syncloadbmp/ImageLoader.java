/*
 * Loads images into ImageViews in three steps. It first checks a shared in-memory LruCache, then a
 * file in FileManager's folder named after the url's hashCode, then downloads over HTTP on a pool
 * of five threads, writing the bytes to that file before decoding them. imageViews records the
 * last url each view was given. Each result is posted to the main thread and set only if the view
 * still maps to that url, so a reused list row ignores late answers for an earlier url. The
 * caches, pool and map are static and shared by every loader.
 */
package com.calneno.huatuoyouyue.utils.syncloadbmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片: memory cache, then the file cache in FileManager's folder, then a download on
 * a background thread. A url without "http" in front is taken as a path on the server (ServerProxy
 * Url + url). An ImageView shows only the image of the url it was last given.
 */
public class ImageLoader {

    /**
     * The budget is one eighth of the heap in bytes, and sizeOf counts each bitmap's bytes. For
     * example, a 256 MB heap allows 32 MB, with the least recently used entries evicted first.
     */
    private static final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    private static final ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * Weak keys mean a view its screen has dropped does not stay reachable through this map.
     */
    private static final Map<ImageView, String> imageViews =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CommonLog log;
    private final File cacheDir;

    public ImageLoader(Context context) {
        log = LogFactory.createLog("ImageLoader");
        // If the folder cannot be created, decodeFile finds nothing and file writes are only
        // logged, so images come from the network every time.
        cacheDir = new File(FileManager.getSaveFilePath());
        cacheDir.mkdirs();
    }

    /**
     * The view is emptied until the image arrives.
     *
     * @param isLoadOnlyFromCache true: no download, only the memory and file caches
     */
    public void DisplayImage(String url, ImageView imageView, boolean isLoadOnlyFromCache) {
        display(url, imageView, isLoadOnlyFromCache, true);
    }

    /**
     * Like DisplayImage, but the view keeps its current image until the new one arrives.
     */
    public void DisplayImage2(String url, ImageView imageView, boolean isLoadOnlyFromCache) {
        display(url, imageView, isLoadOnlyFromCache, false);
    }

    private void display(final String url, final ImageView imageView, final boolean onlyFromCache, boolean clear) {
        // A null or empty url removes the view's entry, so a download still running for its old
        // url will not be set, and the view keeps its current image.
        if (url == null || url.length() == 0) {
            imageViews.remove(imageView);
            return;
        }
        // Recording the url before any early return makes it the view's current url even on a
        // memory hit, so results for older urls are dropped.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            // A memory hit is set on the caller's thread, so display must be called on the main
            // thread.
            imageView.setImageBitmap(bitmap);
            return;
        }
        if (clear) {
            // Blanking the view keeps a reused row from showing its previous picture while the new
            // url loads; DisplayImage2 skips this step.
            imageView.setImageDrawable(null);
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread, so file and network work stay off the main thread.
                final Bitmap bmp = getBitmap(url, onlyFromCache);
                if (bmp == null) {
                    // A null result (cache-only miss, failed download or bytes that aren't an
                    // image) caches nothing and leaves the view unchanged, so the next call tries
                    // again.
                    return;
                }
                // Cached even if the view has moved on, so the same url shows at once next time.
                memoryCache.put(url, bmp);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When the view's entry has been removed, get returns null and equals is
                        // false, so nothing is set.
                        if (url.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(bmp);
                        }
                    }
                });
            }
        });
    }

    private Bitmap getBitmap(String url, boolean onlyFromCache) {
        // The file name is url.hashCode() in decimal and may start with a minus sign; the same url
        // always maps to the same file.
        File file = new File(cacheDir, String.valueOf(url.hashCode()));
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // decodeFile returns null for a missing or unreadable file; in cache-only mode that null
        // is returned without going to the network.
        if (bitmap != null || onlyFromCache) {
            return bitmap;
        }
        try {
            String fullUrl = url.startsWith("http") ? url : ServerProxy.getInstance().Url + url;
            HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
            // Connecting and reading each time out after 10 s; a timeout throws and ends in the
            // catch below, returning null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                // HttpURLConnection throws here for error statuses such as 404, so error pages are
                // never written to the file cache.
                InputStream is = conn.getInputStream();
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                } finally {
                    is.close();
                }
            } finally {
                conn.disconnect();
            }
            // The whole body is held in memory so the same bytes can be both written to the file
            // and decoded.
            byte[] data = bos.toByteArray();
            try {
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(data);
                fos.close();
            } catch (Exception e) {
                // A failed write is only logged; the bitmap is still returned, so the image shows
                // but is not cached on disk.
                log.d("图片未写入缓存 " + file + ": " + e);
            }
            // Bytes that aren't an image decode to null, and since they were already written,
            // later decodeFile calls also return null and the download repeats.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            // Any failure, such as a bad url, timeout, HTTP error or I/O error, is logged at error
            // level and returns null.
            log.e("图片加载失败 " + url + ": " + e);
            return null;
        }
    }
}
