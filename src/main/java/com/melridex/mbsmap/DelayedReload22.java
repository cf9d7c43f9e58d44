/*
 * Runnable that asks the owning callback's controller for data flagged "22", the request queued
 * after an accepted "21".
 */
package com.melridex.mbsmap;

final class DelayedReload22
        implements Runnable {

    private MapDataCallback owner;

    DelayedReload22(MapDataCallback mapDataCallback) {
        owner = mapDataCallback;
    }

    public final void run() {
        owner.controller.requestData("22");
    }

}
