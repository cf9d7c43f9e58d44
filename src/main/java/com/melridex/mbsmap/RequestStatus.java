/*
 * Mutable result record whose defaults are FAILURE, code 0 and time stamp 0, so any field left
 * unset reads as a failure with no code.
 */
package com.melridex.mbsmap;

/**
 * Outcome of one HTTP request made by MapUtils.fetch: whether it reached the server, the HTTP
 * status and the server time stamp from the "Idmts" response header (0 when absent).
 */
public final class RequestStatus {
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;

    public int state = FAILURE;
    public int responseCode = 0;
    public int idmts = 0;
}
