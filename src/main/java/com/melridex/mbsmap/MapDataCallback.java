/*
 * Receives the results of asynchronous requests made for a MapController, and each result first
 * clears the controller's request-running flag. A document result goes to
 * MapController.readIconSet. When readIconSet accepts it, the callback advances
 * controller.loadStage by the flag and, with reloadEnabled, queues follow-up requests: an accepted
 * "10" schedules "21", and an accepted "21" schedules "22". Listeners in controller.iconListeners
 * are held by soft references; each live one hears true when readIconSet accepts and false when it
 * rejects or the request fails.
 */
package com.melridex.mbsmap;

import android.os.Handler;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Iterator;

import org.w3c.dom.Document;

public final class MapDataCallback implements MBSConnectionAsycCallbackListener {

    /**
     * Read by DelayedReload21 and DelayedReload22 to send the chained requests.
     */
    MapController controller;

    public MapDataCallback(MapController controller) {
        this.controller = controller;
    }

    @Override
    public final void onSuccess(InputStream dataBytes, String reason) {
        // Clears the running flag only; the stream is not read and no listener is told.
        MapController.setRequestRunning(controller, false);
    }

    @Override
    public final void onFailure(String reason) {
        // Cleared before listeners run, so any listener that checks the flag sees no request in
        // progress.
        MapController.setRequestRunning(controller, false);

        if (controller.iconListeners != null && controller.iconListeners.size() > 0) {
            Iterator<SoftReference<IconDataListener>> itr = controller.iconListeners.iterator();
            IconDataListener listener;
            // notify the listeners
            while (itr.hasNext()) {
                // Null entries and references whose referent was collected are skipped.
                SoftReference<IconDataListener> listenerRef = itr.next();
                if (listenerRef != null) {
                    listener = listenerRef.get();
                    if (listener != null) {
                        listener.onIconDataUpdate(false);
                    }
                }
            }
        }

    }

    /**
     * Leaves the controller untouched, including its request-running flag.
     */
    @Override
    public final void onSuccess(String code) {

    }

    @Override
    public final void onSuccess(Document doc, String flag) {
        // 修改状态
        MapController.setRequestRunning(controller, false);

        // A null document clears the flag but notifies no listener.
        if(doc != null){
            // Stages advance only when readIconSet accepts the document; otherwise every listener
            // hears false.
            if (MapController.readIconSet(controller, doc, flag)) {
                // 根据返回的标志更新加载阶段
                if (flag.equals("11") && (controller.loadStage <= 0)) {
                    // Stages only move forward: with loadStage 2, a later "11" leaves it at 2,
                    // while "10" raises 0 or 1 to 2.
                    controller.loadStage = 1;
                } else if (flag.equals("10") && (controller.loadStage < 2)) {
                    controller.loadStage = 2;
                }

                // Stages 3 and 4 and the chained requests happen only with reloading enabled; "21"
                // raises a stage below 3 to 3, and "20" raises a stage below 4 to 4.
                if (controller.reloadEnabled) {
                    if (flag.equals("21") && (controller.loadStage < 3)) {
                        controller.loadStage = 3;
                    } else if (flag.equals("20") && (controller.loadStage < 4)) {
                        controller.loadStage = 4;
                    }
                    // new Handler() binds to the calling thread's Looper, so this must run on a
                    // thread that has one; each link waits 150 ms, and "20" or "22" start no
                    // further request.
                    if (flag.equals("10")) {
                        if (controller.reloadEnabled) {
                            // 延迟请求 "21"
                            new Handler().postDelayed(new DelayedReload21(this), 150);
                        }
                    } else if (flag.equals("21")) {
                        if (controller.reloadEnabled) {
                            // 延迟请求 "22"
                            new Handler().postDelayed(new DelayedReload22(this), 150);
                        }

                    }
                }

                // 成功回调
                if (controller.iconListeners != null && controller.iconListeners.size() > 0) {
                    // Listeners are told only after the stage and chaining updates, so they
                    // already see the new loadStage.
                    Iterator<SoftReference<IconDataListener>> itr = controller.iconListeners.iterator();
                    IconDataListener listener;
                    SoftReference<IconDataListener> listenerRef;
                    while (itr.hasNext()) {
                        listenerRef = itr.next();
                        if (listenerRef != null) {
                            listener = listenerRef.get();
                            if (listener != null) {
                                // 回调成功
                                listener.onIconDataUpdate(true);
                            }
                        }
                    }
                }
            } else {
                // 失败回调
                if (controller.iconListeners != null && controller.iconListeners.size() > 0) {
                    // Rejected document: loadStage is unchanged and no follow-up request is
                    // scheduled.
                    Iterator<SoftReference<IconDataListener>> itr = controller.iconListeners.iterator();
                    IconDataListener listener;
                    SoftReference<IconDataListener> listenerRef;
                    while (itr.hasNext()) {
                        listenerRef = itr.next();
                        if (listenerRef != null) {
                            listener = listenerRef.get();
                            if (listener != null) {
                                // 回调失败
                                listener.onIconDataUpdate(false);
                            }
                        }
                    }
                }
            }
        }

    }

    @Override
    public final void onSuccess(String dataBytes, String reason) {
        // Like the stream variant, this only clears the running flag.
        MapController.setRequestRunning(controller, false);
    }

}
