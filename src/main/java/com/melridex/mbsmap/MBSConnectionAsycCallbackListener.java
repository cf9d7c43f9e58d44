/*
 * Callback for an MBSConnection request: one failure method and several success forms, each given
 * the connection's tag; which success forms arrive depends on the return type set on the
 * connection.
 */
package com.melridex.mbsmap;

import org.w3c.dom.Document;

import java.io.InputStream;

/**
 * Results of an MBSConnection request, delivered on the main thread. tag is the connection's tag.
 */
public interface MBSConnectionAsycCallbackListener {
    void onSuccess(InputStream stream, String tag);

    void onFailure(String tag);

    void onSuccess(String tag);

    /** The page parsed as XML (the default return type). */
    void onSuccess(Document document, String tag);

    /** The path of the saved page (return type 2); also sent after a Document. */
    void onSuccess(String filePath, String tag);
}
