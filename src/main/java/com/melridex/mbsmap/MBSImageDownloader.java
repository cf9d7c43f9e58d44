/*
 * Logos sit in a process-wide LRU cache keyed by city code and logo name, and each view records
 * the key it last asked for. A request shows a cached bitmap or the placeholder, then saves the
 * page as a file under logos/ and decodes it when the path comes back. The bitmap always enters
 * the cache but reaches the view only if the view still waits for that key.
 */
package com.melridex.mbsmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import org.w3c.dom.Document;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows store logos: the placeholder at once, then the logo from memory, from the saved copy or
 * from the map server. A view reused for another store before its logo arrives keeps the newer
 * one.
 */
public class MBSImageDownloader {
    /**
     * Default sizing counts entries, so up to 64 bitmaps stay; shared by every downloader
     * instance.
     */
    private static final LruCache<String, Bitmap> logos = new LruCache<String, Bitmap>(64);
    /** The logo each view waits for. */
    private static final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

    private int imageNo = 0;

    /** Placeholder image resource shown until the logo is there, and if it cannot be had. */
    public void setImageNo(int drawableRes) {
        imageNo = drawableRes;
    }

    public void downloadStoreLogo(String storeId, String cityCode, String logo, final ImageView target) {
        final String key = cityCode + "/" + logo;
        Bitmap cached = logos.get(key);
        // Recorded before the cache check so a download still running for this view's previous key
        // no longer matches and cannot overwrite a cached hit.
        pending.put(target, key);
        if (cached != null) {
            target.setImageBitmap(cached);
            return;
        }
        if (imageNo != 0) {
            target.setImageResource(imageNo);
        }
        MBSConnection connection = new MBSConnection(new MBSConnectionAsycCallbackListener() {
            public void onSuccess(String filePath, String tag) {
                Bitmap bitmap = null;
                try {
                    FileInputStream in = new FileInputStream(filePath);
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    bitmap = null;
                }
                if (bitmap != null) {
                    logos.put(key, bitmap);
                    // Compares to the view's latest key, e.g. a reused row that moved from
                    // "sh/a.png" to "sh/b.png" ignores the late "sh/a.png" result.
                    if (key.equals(pending.get(target))) {
                        target.setImageBitmap(bitmap);
                    }
                }
            }

            public void onFailure(String tag) {
            }

            public void onSuccess(InputStream stream, String tag) {
            }

            public void onSuccess(String tag) {
            }

            public void onSuccess(Document document, String tag) {
            }
        });
        connection.setReturnType(MBSConnection.RETURN_FILE);
        // 604800, the number of seconds in a week.
        connection.setCacheTimeOut(60 * 60 * 24 * 7);
        connection.setPageFileName("logos/" + key);
        connection.asyncGet(MBSNetDataDownload.getStoreLogoUrl(cityCode, storeId, logo));
    }
}
