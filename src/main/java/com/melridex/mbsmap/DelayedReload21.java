/*
 * Runnable that, when run, has the owning callback's controller request data flagged "21".
 */
package com.melridex.mbsmap;

final class DelayedReload21
        implements Runnable {

    private MapDataCallback owner;

    DelayedReload21(MapDataCallback queryImpl) {
        owner = queryImpl;
    }

    public final void run() {
        owner.controller.requestData("21");
    }

}
