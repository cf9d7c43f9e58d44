/*
 * Connects a speech activity to a cloud speech recognizer. init builds the audio recorder, the
 * recognizer implementation with an inner listener and the touch-driven record-button module, then
 * creates the recognizer instance. Recognizer callbacks become messages for a handler on the main
 * looper. That handler sets the button state and passes results and volume to the activity, so
 * these UI updates run on the main thread. The intended order is startRecord, then stopRecord or
 * cancelEngine, and finally releaseEngine and releaseRecordSound.
 */
package com.quavador.chat.hvs_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.brirolia.flyairport.flight.SpeechRecognitionMain;
import com.quavador.hvs.WtkHvsMsg;

/**
 * <p>
 * 云端说法识别类
 * <p/>
 */
public class HVSCloudITA {
    public static final String KEY_CHATITEM_DIRECTION = "chatItemDirection";
    public static final int CHATITEM_LEFT = -1;
    public static final int CHATITEM_RIGHT = 1;
    public static final String SERVERAddress = "https://s-bayes.api.quavador.com/api/v3.0/score";

    private final String TAG = HVSCloudITA.class.getName();
    public static final String DONT_KNOW = "我不知道该说什么!";
    public static final String NOT_RECOGNIZED = "对不起,无法识别,请再说一遍!";
    public static final String CANCEL = "已取消,再说的别的吧";
    public static final String GREETING = "主人";
    public static final String BAIDU_MAPKEY = "YOUR_BAIDU_MAP_KEY"; // 百度地图key

    protected SpeechRecognitionMain mActivity;
    private Context mContext;
    protected AIAudioRecordModule mAIAudioRecordModule;
    private AIAudioRecord mAIAudioRecord;
    private AIRecordImpl mAIRecordImpl;

    public HVSCloudITA(SpeechRecognitionMain quavaDorActivity) {
        this.mContext = quavaDorActivity.getActivity();
        this.mActivity = quavaDorActivity;
        init();
    }

    /**
     * Each call creates new recorder, recognizer and module objects and a new recognizer instance.
     */
    public void init() {
        mAIAudioRecord = new AIAudioRecord();
        mAIRecordImpl = new AIRecordImpl(mContext, new AIAudioHVSListener());
        mAIAudioRecord.setAIRecordListener(mAIRecordImpl);
        mAIAudioRecordModule = new AIAudioRecordModule(mActivity, this);
        // HVS
        mAIRecordImpl.newHVS();
    }

    public boolean onTouch(View v, MotionEvent event) {
        return mAIAudioRecordModule.onTouch(v, event);
    }

    /**
     * 设置各种状态
     *
     * @param state
     */
    public void setClickMeToSpeakState(AIAudioRecordModule.AudioState state) {
        mAIAudioRecordModule.setClickMeToSpeakState(state);
    }

    public void startRecord(boolean enable) {
        String envInfo = getEnvInfo();
        // A failed start shows the ERROR state at once; after a successful start, later state
        // changes come only through the callbacks.
        if (!mAIAudioRecord.start(envInfo, enable)) {
            setClickMeToSpeakState(AIAudioRecordModule.AudioState.ERROR);
        }
    }

    /**
     * 云端服务需要的环境信息Json字符串
     */
    public String getEnvInfo() {
        return "";
    }

    public void stopRecord() {

        mAIAudioRecord.stop();
    }

    public void cancelEngine() {
        // Unlike stopRecord, which only stops the recorder, this first cancels the recognizer's
        // pending work.
        mAIRecordImpl.cancel();
        mAIAudioRecord.stop();
    }

    /**
     * AIAudioRecordModule 释放音效资源
     */
    public void releaseRecordSound() {
        mAIAudioRecordModule.releaseRecordSound();
    }

    /**
     * 音频录制,识别,合成释放
     */
    public void releaseEngine() {
        mAIAudioRecord.release();
        mAIRecordImpl.releaseHVS();
    }

    /**
     * 回放
     */
    public void playRecord() {
        // Each call uses a new player to play the audio file that the recognizer implementation
        // saved.
        AIPlayer aiPlayer = new AIPlayer();
        aiPlayer.playback(mAIRecordImpl.getSaveAudioFile());
    }

    interface OnHVSResultListener {
        void onInit(int status);

        void onRmsChanged(float rmsdB);

        void onEndOfSpeech();

        void onError(String err);

        void onTimeOut(String msg);

        void onResults(String result);
    }

    class AIAudioHVSListener implements OnHVSResultListener {

        @Override
        public void onInit(int state) {
            // Only the three connection states are forwarded and any other value is dropped; of
            // these three, the handler acts only on CONN_ERR.
            switch (state) {
                case WtkHvsMsg.CB_TYPE_CONN_OK:
                    mMainHandler.sendEmptyMessage(WtkHvsMsg.CB_TYPE_CONN_OK);
                    break;
                case WtkHvsMsg.CB_TYPE_CONN_ERR:
                    mMainHandler.sendEmptyMessage(WtkHvsMsg.CB_TYPE_CONN_ERR);
                    break;
                case WtkHvsMsg.CB_TYPE_CONN_ING:
                    mMainHandler.sendEmptyMessage(WtkHvsMsg.CB_TYPE_CONN_ING);
                    break;
            }

        }

        @Override
        public void onRmsChanged(float rmsdB) {
            // The level travels boxed in obj, and the handler parses it back from its string form.
            mMainHandler.obtainMessage(WtkHvsMsg.CB_TYPE_VOLUME, rmsdB)
                    .sendToTarget();
        }

        @Override
        public void onEndOfSpeech() {
            mMainHandler.sendEmptyMessage(WtkHvsMsg.CB_TYPE_VADEND);
        }

        @Override
        public void onError(String err) {
            // Null text becomes an empty string, so the message's obj is never null.
            if (err == null) {
                err = "";
            }
            mMainHandler.obtainMessage(WtkHvsMsg.CB_TYPE_RESP_ERR, err)
                    .sendToTarget();
        }

        @Override
        public void onTimeOut(String msg) {
            if (msg == null) {
                msg = "";
            }
            mMainHandler.obtainMessage(WtkHvsMsg.CB_TYPE_TIMEOUT, msg)
                    .sendToTarget();
        }

        @Override
        public void onResults(String result) {
            // A null result sends no message; the handler calls toString on obj for
            // CB_TYPE_RESP_OK, so obj must be non-null.
            if (result != null) {
                mMainHandler.obtainMessage(WtkHvsMsg.CB_TYPE_RESP_OK, result)
                        .sendToTarget();
            }
        }
    }

    /**
     * A field initializer runs before the constructor body calls init(), so this handler exists
     * before any listener that posts to it is created.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Connection failure, response error and timeout all set the ERROR state; CONN_OK and
            // CONN_ING reach default and change nothing.
            switch (msg.what) {
                case WtkHvsMsg.CB_TYPE_CONN_ERR: // 初始化失败
                    mAIAudioRecordModule.setClickMeToSpeakState(AIAudioRecordModule.AudioState.ERROR);
                    break;
                case WtkHvsMsg.CB_TYPE_RESP_ERR: // 出错
                    mAIAudioRecordModule.setClickMeToSpeakState(AIAudioRecordModule.AudioState.ERROR);
                    break;
                case WtkHvsMsg.CB_TYPE_TIMEOUT: // 超时
                    mAIAudioRecordModule.setClickMeToSpeakState(AIAudioRecordModule.AudioState.ERROR);
                    break;
                case WtkHvsMsg.CB_TYPE_RESP_OK:// 识别结果
                    String result = msg.obj.toString();
                    mAIAudioRecordModule.setClickMeToSpeakState(AIAudioRecordModule.AudioState.FINISHED);
                    mActivity.processData(result);
                    mActivity.dismissWaitingProgress();
                    break;
                // End of speech detected by VAD moves the button to the decoding state while the
                // cloud result is awaited.
                case WtkHvsMsg.CB_TYPE_VADEND:// 说话结束，进入解码状态
                    mAIAudioRecordModule.setClickMeToSpeakState(AIAudioRecordModule.AudioState.DECODEING);
                    break;
                case WtkHvsMsg.CB_TYPE_VOLUME: // 音量变化
                    mActivity.dealWithVolumnSize(Float.valueOf(msg.obj.toString()));
                default:
                    break;
            }
        }
    };

}
