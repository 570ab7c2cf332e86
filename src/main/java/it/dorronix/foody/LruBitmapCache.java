/*
 * In-memory LRU store that Volley's ImageLoader reads and fills through getBitmap and putBitmap.
 * sizeOf weighs each entry in bytes, so the limit passed to the constructor is a byte count. The
 * Context constructor derives that limit from the screen size.
 */
package it.dorronix.foody;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;

import com.android.volley.toolbox.ImageLoader;

/**
 * Cache LRU in memoria usata dall'ImageLoader di Volley per memorizzare
 * le {@link Bitmap}.
 */
public class LruBitmapCache
        extends LruCache<String, Bitmap>
        implements ImageLoader.ImageCache {

    public LruBitmapCache(int maxSize) {
        super(maxSize);
    }

    public LruBitmapCache(Context context) {
        this(calculateCacheSize(context));
    }

    @Override
    protected int sizeOf(String url, Bitmap bitmap) {
        return bitmapSize(url, bitmap);
    }

    protected int bitmapSize(String url, Bitmap bitmap) {
        // Bytes per row times rows gives the pixel buffer size. For example, a 100x100 ARGB_8888
        // bitmap has 400-byte rows, so 40,000 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    /**
     * Calcola la dimensione (in byte) della cache,
     * basandosi sul numero dei pixel dello schermo
     * moltiplicato per 4 byte per pixel e poi per 3
     * (spazio per tre schermate).
     */
    private static int calculateCacheSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        int screenBytes = screenWidth * screenHeight * 4;

        // For example, a 1080x1920 screen gives 1080*1920*4 = 8,294,400 bytes, so the cache holds
        // 24,883,200 bytes.
        return screenBytes * 3;
    }
}
