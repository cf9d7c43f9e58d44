/*
 * Turns one DOM document into a StoreDetailInfo built from the root element's attributes. Call
 * parse first, then getStoreInfo.
 */
package com.melridex.mbsmap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads a store detail page: root "store" with logo, brand, pos, tel, addr and brief.
 */
public final class StoreDetailParser {
    /**
     * Stays null until a parse succeeds; a failed parse keeps the previous result.
     */
    private StoreDetailInfo storeInfo;

    /** False when the page is not a store detail. */
    public boolean parse(Document document) {
        if (document == null || document.getDocumentElement() == null
                || !document.getDocumentElement().getNodeName().equals("store")) {
            return false;
        }
        Element root = document.getDocumentElement();
        StoreDetailInfo info = new StoreDetailInfo();
        info.mLogo = value(root, "logo");
        info.mBrandNm = value(root, "brand");
        info.mPos = value(root, "pos");
        info.mTel = value(root, "tel");
        info.mMallAddr = value(root, "addr");
        info.mBrandBrief = value(root, "brief");
        // Assigned only after every field is read, so getStoreInfo never returns a half-filled
        // info.
        storeInfo = info;
        return true;
    }

    private static String value(Element element, String name) {
        // hasAttribute separates a missing attribute, returned as null, from one that is present
        // but empty.
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    public StoreDetailInfo getStoreInfo() {
        return storeInfo;
    }
}
