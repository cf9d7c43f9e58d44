/*
 * Fetches one map server URL on a shared thread pool into a page file and hands the result to the
 * listener on the main thread. asyncGet fixes the file path. load chooses between the saved copy
 * and the server, and renews the access token once on error 801002. deliver parses the page when
 * needed before posting. Settings are read when the request runs, so set them all before asyncGet.
 */
package com.melridex.mbsmap;

import android.os.Handler;
import android.os.Looper;

import org.w3c.dom.Document;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * One GET to the map server on a background thread. The page is saved under its page file name
 * (an absolute path, or one relative to the SDK's cache folder) and reused while younger than the
 * cache time-out; with server-time checking on, a fresh copy is still compared with the server's
 * "Idmts" stamp. A failed request falls back to a saved copy. Results reach the listener on the
 * main thread.
 */
public class MBSConnection {
    /** Return type: deliver the saved page's path. Any other value delivers a parsed Document. */
    public static final int RETURN_FILE = 2;

    /**
     * Shared by every connection, so requests run in parallel and may finish in any order.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final MBSConnectionAsycCallbackListener listener;
    private int returnType = 0;
    private int cacheTimeOut = 0;
    private boolean checkServerTime = false;
    private String tag = null;
    private String pageFileName = null;

    public MBSConnection(MBSConnectionAsycCallbackListener listener) {
        this.listener = listener;
    }

    public void setReturnType(int returnType) {
        this.returnType = returnType;
    }

    /** Seconds a saved page stays fresh. */
    public void setCacheTimeOut(int seconds) {
        this.cacheTimeOut = seconds;
    }

    public void setCheckServerTime(boolean check) {
        this.checkServerTime = check;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setPageFileName(String name) {
        this.pageFileName = name;
    }

    public void asyncGet(final String url) {
        // The path is fixed on the calling thread. returnType, cacheTimeOut and checkServerTime
        // are read later, on the worker thread.
        final File page = pageFile(url);
        executor.execute(new Runnable() {
            public void run() {
                deliver(load(url, page) ? page : null);
            }
        });
    }

    private File pageFile(String url) {
        File root = MBSOperations.getRootDir();
        if (pageFileName == null) {
            // Without a page name, the same URL always maps to the same cache file under pages/.
            return new File(root, "pages/" + MapUtils.md5Key(url));
        }
        File file = new File(pageFileName);
        return file.isAbsolute() ? file : new File(root, pageFileName);
    }

    /** Makes page hold the answer; false when neither the server nor a saved copy has it. */
    private boolean load(String url, File page) {
        // cacheTimeOut 600 keeps a page fresh for 10 minutes, and 0 never counts a page as fresh.
        // The long multiply avoids int overflow.
        boolean fresh = page.exists() && System.currentTimeMillis() - page.lastModified() < cacheTimeOut * 1000L;
        if (fresh && !checkServerTime) {
            return true;
        }
        // Without credentials the request goes without a token; the server serves that too.
        String token = MBSNetDataDownload.getAccessToken();
        // A second attempt happens only after a token renewal.
        for (int attempt = 0; attempt < 2; attempt++) {
            RequestStatus status = new RequestStatus();
            // The token follows '?' or '&': a/b becomes a/b?access_token=T, and a/b?x=1 becomes
            // a/b?x=1&access_token=T.
            InputStream in = MapUtils.fetch(token == null ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + "access_token=" + token, status);
            if (status.state != RequestStatus.SUCCESS) {
                // A failed request falls through to the saved copy below, however old it is.
                break;
            }
            if (status.responseCode == HttpURLConnection.HTTP_OK) {
                // idmts is in seconds and lastModified in milliseconds. A stamp of 1000 keeps any
                // copy saved at or after 1,000,000 ms.
                if (fresh && status.idmts > 0 && status.idmts * 1000L <= page.lastModified()) {
                    closeQuietly(in);
                    return true;
                }
                // Downloading to a .part file first leaves the saved page intact if the stream
                // breaks. If the rename fails but an older page exists, that copy is still used.
                File part = new File(page.getPath() + ".part");
                MapUtils.saveStream(part.getPath(), in);
                return part.exists() && (part.renameTo(page) || page.exists());
            }
            String error = null;
            try {
                error = MapUtils.parseErrorId(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
            } catch (Exception e) {
                error = null;
            }
            closeQuietly(in);
            // Any other error, or 801002 without a token, fails at once with no fallback to the
            // saved copy.
            if (!"801002".equals(error) || token == null) {
                return false;
            }
            token = MBSNetDataDownload.renewAccessToken();
        }
        return page.exists();
    }

    private static void closeQuietly(InputStream in) {
        try {
            if (in != null) in.close();
        } catch (Exception e) {
            // nothing to do
        }
    }

    private void deliver(final File page) {
        // Parsing runs here on the worker thread, so the main thread only hands out results.
        final Document document = (page != null && returnType != RETURN_FILE) ? MapUtils.loadDocument(page.getPath()) : null;
        if (page != null && returnType != RETURN_FILE && document == null) {
            // an unreadable page is not kept for the next request
            page.delete();
        }
        mainHandler.post(new Runnable() {
            public void run() {
                if (listener == null) {
                    return;
                }
                // page is null when load failed.
                if (page == null) {
                    listener.onFailure(tag);
                } else if (returnType == RETURN_FILE) {
                    listener.onSuccess(page.getPath(), tag);
                } else {
                    listener.onSuccess(document, tag);
                    listener.onSuccess(page.getPath(), tag);
                }
            }
        });
    }
}
