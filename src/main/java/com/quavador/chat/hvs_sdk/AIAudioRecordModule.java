/*
 * Drives a push-to-talk button through the AudioState states, reporting each change to
 * SpeechRecognitionMain and starting, stopping or cancelling recording through HVSCloudITA.
 * onTouch feeds presses into setClickMeToSpeakState, which dispatches to one private handler per
 * state, and mCurrentState decides how the next press is read. A press starts a 150 ms timer on
 * the handler. A release before it fires starts recording with silence detection, while holding
 * past it starts recording without, and the later release stops it. A release while decoding
 * cancels the session.
 */
package com.quavador.chat.hvs_sdk;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.flight.SpeechRecognitionMain;

public class AIAudioRecordModule {
    private String Tag = AIAudioRecordModule.class.getName();

    /**
     * CANCELABLE, ERROR and FINISHED are never stored here: their handlers end in initSpeakState,
     * so the field returns to INIT.
     */
    public AudioState mCurrentState = AudioState.INIT;

    public enum AudioState {
        INIT, START, RECORDING, DECODEING, CANCELABLE, ERROR, FINISHED;
    }

    private SpeechRecognitionMain chatActivity;
    private HVSCloudITA mHvsCloudITA;
    private MediaPlayer mRecordSound;
    private MediaPlayer mASRSound;
    /**
     * Set true by a press in INIT and false by the timer or initSpeakState; it decides whether
     * recording uses silence detection.
     */
    private boolean useVad = false;

    public AIAudioRecordModule(SpeechRecognitionMain chatActivity, HVSCloudITA mHvsCloudITA) {
        this.chatActivity = chatActivity;
        this.mHvsCloudITA = mHvsCloudITA;
    }

    public void setClickMeToSpeakState(AudioState mState) {
        switch (mState) {
            case INIT:
                initSpeakState();
                break;
            case START:
                startSpeakState();
                break;
            case RECORDING:
                recordingSpeakState(R.string.speakEnd);
                break;
            case DECODEING:
                decodeingSpeakState();
                break;
            case CANCELABLE:
                cancelSpeakState();
                break;
            case ERROR:
                errorSpeakState();
                break;
            case FINISHED:
                finishdeSpeakState();
                break;
            default:
                break;
        }
    }

    private void initSpeakState() {
        mCurrentState = AudioState.INIT;
        useVad = false;
        chatActivity.onInitSpeakState();
    }

    private void startSpeakState() {
        mCurrentState = AudioState.START;
        // The release in onTouch removes this message, so it fires only if the button is still
        // held 150 ms later.
        handler.sendEmptyMessageDelayed(KEY_ENGINE_DELAY, STARTENGINE_DELAY_TIME);
        chatActivity.onStartSpeakState();
    }

    private void recordingSpeakState(int stateRes) {
        chatActivity.onRecordingSpeakState(stateRes);
        mCurrentState = AudioState.RECORDING;

    }

    private void decodeingSpeakState() {
        mCurrentState = AudioState.DECODEING;
        mHvsCloudITA.stopRecord();
        chatActivity.onDecodeingSpeakState();
    }

    private void cancelSpeakState() {
        mHvsCloudITA.cancelEngine();
        chatActivity.onCancelSpeakState();
        initSpeakState();
    }

    private void errorSpeakState() {
        mHvsCloudITA.stopRecord();
        chatActivity.onErrorSpeakState();
        initSpeakState();
    }

    private void finishdeSpeakState() {
        // Unlike the error and cancel paths, the state is reset before the activity is notified.
        initSpeakState();
        chatActivity.onFinishdeSpeakState();
    }

    public interface OnSpeakStateListener {
        void onInitSpeakState();

        void onStartSpeakState();

        void onRecordingSpeakState(int stateRes);

        void onDecodeingSpeakState();

        void onCancelSpeakState();

        void onErrorSpeakState();

        void onFinishdeSpeakState();
    }

    private final int KEY_ENGINE_DELAY = 201;

    private final int STARTENGINE_DELAY_TIME = 150;// 150ms

    /**
     * Created with no Looper argument, so messages run on the looper of the thread that constructs
     * the module.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case KEY_ENGINE_DELAY:
                    Log.i(Tag, "start speak");
                    // Long-press path: recording starts with useVad false and ends when the button
                    // is released, which moves RECORDING to DECODEING.
                    recordingSpeakState(R.string.up_endspeak);
                    useVad = false;
                    mHvsCloudITA.startRecord(useVad);
                    break;
                default:
                    break;
            }
        }
    };

    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.speech_recognition_start_btn) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    switch (mCurrentState) {
                        case INIT:
                            useVad = true;
                            setClickMeToSpeakState(AudioState.START);
                            break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Any release cancels a pending start timer, so a short tap never also
                    // triggers the long-press path.
                    handler.removeMessages(KEY_ENGINE_DELAY);
                    switch (mCurrentState) {
                        case START:
                            // A tap shorter than 150 ms: recording starts with silence detection
                            // and keeps running after the finger lifts; a later tap stops it
                            // through the RECORDING case.
                            if (useVad) {
                                setClickMeToSpeakState(AudioState.RECORDING);
                                mHvsCloudITA.startRecord(useVad);
                            }
                            break;
                        case RECORDING:
                            setClickMeToSpeakState(AudioState.DECODEING);
                            break;
                        case DECODEING:
                            setClickMeToSpeakState(AudioState.CANCELABLE);
                            break;
                    }
                    break;
            }
        }
        // Returns true for every view and action, consuming the event even when the id does not
        // match.
        return true;
    }

    public void releaseRecordSound() {
        if (mRecordSound != null) {
            // Each player is released and nulled, so a second call does nothing.
            mRecordSound.release();
            mRecordSound = null;
        }
        if (mASRSound != null) {
            mASRSound.release();
            mASRSound = null;
        }
    }
}
