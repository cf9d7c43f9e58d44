/*
 * Every address is the base from serverUrl plus a path and query parameters encoded by enc. The
 * token is fetched lazily with the MBSOperations credentials, kept in a static field and replaced
 * only through renewAccessToken. Both token methods are synchronized on the class, so concurrent
 * callers share one request.
 */
package com.melridex.mbsmap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Addresses of the map server's pages, and the access token MBSConnection adds to each request.
 * The server's base address is the system property "mbsmap.server_url".
 */
public final class MBSNetDataDownload {
    /** The server's base address, read at each request. */
    static String serverUrl() {
        // Read on every call, so setting the property changes the next address built.
        return System.getProperty("mbsmap.server_url", "https://mbs.example/mbs");
    }

    /**
     * Null until a fetch succeeds; stays for the life of the process unless renewed.
     */
    private static String accessToken = null;

    private MBSNetDataDownload() {
    }

    /**
     * Form encoding in UTF-8, null as empty, e.g. "F1 01" becomes "F1+01"; UTF-8 is always
     * supported, so the catch does not run.
     */
    private static String enc(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * The token bought with the client id and secret given to MBSOperations, fetched once and then
     * kept; null when there are no credentials or the server refuses them. Makes a request, so it
     * must not run on the main thread.
     */
    public static synchronized String getAccessToken() {
        // No client id means no request and a null result on every call.
        if (accessToken == null && MBSOperations.clientId != null) {
            RequestStatus status = new RequestStatus();
            InputStream in = MapUtils.fetch(serverUrl() + "/token?client_id=" + enc(MBSOperations.clientId)
                    + "&client_secret=" + enc(MBSOperations.clientSecret), status);
            if (in != null) {
                try {
                    // Only a 200 answer is parsed; an empty value attribute leaves the token null,
                    // so the next call asks again.
                    if (status.responseCode == HttpURLConnection.HTTP_OK) {
                        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                        Element root = doc.getDocumentElement();
                        String value = root.getAttribute("value");
                        if (value.length() > 0) {
                            accessToken = value;
                        }
                    }
                    in.close();
                } catch (Exception e) {
                    // Any parse or read error leaves no token, retried on the next call.
                    accessToken = null;
                }
            }
        }
        return accessToken;
    }

    /** Drops the kept token (the server reported it expired) and fetches a new one. */
    public static synchronized String renewAccessToken() {
        accessToken = null;
        return getAccessToken();
    }

    /** A floor's map document. The cached copy's place is set by the caller as the page file. */
    public static String getDownloadUrl(String cacheDir, String mapName, String tileVersion) {
        // E.g. name "m1" and version "3" give the base plus "/map?name=m1&ver=3".
        return serverUrl() + "/map?name=" + enc(mapName) + "&ver=" + enc(tileVersion);
    }

    /** The floors of one mall (terminal). */
    public static String getFloorListUrl(String cityCode, String mallId) {
        return serverUrl() + "/floors?city=" + enc(cityCode) + "&mall=" + enc(mallId);
    }

    /** The facility icon set for one load stage flag ("10", "11", "20", "21", "22"). */
    public static String getIconDataUrl(String flag) {
        return serverUrl() + "/icons?flag=" + enc(flag);
    }

    public static String getGroupedStoreListUrl(String cityCode, String mallId) {
        // Adds grouped=1 to the mall's store query.
        return serverUrl() + "/stores?city=" + enc(cityCode) + "&mall=" + enc(mallId) + "&grouped=1";
    }

    public static String getStoreDetailUrl(String cityCode, String storeId) {
        return serverUrl() + "/store?city=" + enc(cityCode) + "&id=" + enc(storeId);
    }

    public static String getStoreLogoUrl(String cityCode, String storeId, String logo) {
        return serverUrl() + "/logo?city=" + enc(cityCode) + "&id=" + enc(storeId) + "&logo=" + enc(logo);
    }
}
