/*
 * Speaks text through Android's TextToSpeech engine from one shared instance. init creates the
 * engine, which reports back later through onInit. speak passes text on only after an onInit has
 * succeeded; otherwise it logs and drops the text. onInit installs a single utterance listener
 * that forwards start, done and error events to the current progress listener and clears it after
 * done or error. The message-only speak overloads post to the main looper, rebuild the engine with
 * the application context, and speak once initialisation succeeds.
 */
package com.renvolia.framework.androidauto.tts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.renvolia.framework.controller.MainApplication;

import java.util.HashMap;
import java.util.Locale;

public class TextToSpeechManager implements TextToSpeech.OnInitListener {

    private static final String TAG = "TextToSpeechManager";
    private static TextToSpeechManager instance = new TextToSpeechManager();
    private boolean initialised = false;
    private TextToSpeech tts;
    private Locale locale;
    private TextToSpeechManagerInitListener initListener;
    private TextToSpeechManagerProgressListener progressListener;

    protected TextToSpeechManager() {
    }

    public static TextToSpeechManager getInstance() {
        if (instance == null) {
            instance = new TextToSpeechManager();
        }
        return instance;
    }

    /**
     * The engine reports readiness asynchronously through onInit, which sets the language, the
     * progress forwarding and the initialised flag. The listener must be non-null because onInit
     * calls it without a check.
     */
    public void init(Context c, TextToSpeechManagerInitListener listener, Locale locale) {
        this.initListener = listener;
        this.locale = locale;
        tts = new TextToSpeech(c, this);
    }

    /**
     * The text is sent with QUEUE_FLUSH, which replaces anything the engine is still speaking.
     */
    public void speak(String text, boolean clearQueue) {
        Log.d(TAG, "speak(" + text + ")");
        if (initialised) {
            if (clearQueue) {
                ttsGreater21(text);
            } else {
                ttsGreater21(text);
            }
        } else {
            Log.e(TAG, "TextToSpeech not initialised");
        }
    }

    private void ttsUnder20(String text) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, map);
    }

    private void ttsGreater21(String text) {
        // The ID is this instance's hash code. Since the instance is shared, every utterance
        // carries the same ID, and the progress callbacks receive that ID as their argument.
        String utteranceId = this.hashCode() + "";
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    /**
     * The listener is stored before speaking, so it is in place when the engine reports this
     * utterance's start. It replaces any listener that is still waiting.
     */
    public void speak(final String text, final boolean clearQueue, final TextToSpeechManagerProgressListener listener) {
        this.progressListener = listener;
        speak(text, clearQueue);
    }

    @Override
    public void onInit(int status) {
        Log.d(TAG, "onInit(" + status + ")");
        if (status == TextToSpeech.SUCCESS) {
            // Only the exact LANG_AVAILABLE result sets the locale. Any other result, including a
            // country-level match, leaves the engine's default language.
            if (tts.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE) {
                tts.setLanguage(locale);
            } else {
                Log.d(TAG, "Using default language");
            }
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String s) {
                    if (progressListener != null) {
                        progressListener.onStart(s);
                    }
                }

                @Override
                public void onDone(String s) {
                    if (progressListener != null) {
                        progressListener.onDone(s);
                        // only do this listener once
                        progressListener = null;
                    }
                }

                @Override
                public void onError(String s) {
                    if (progressListener != null) {
                        progressListener.onError(s);
                        // only do this listener once
                        progressListener = null;
                    }
                }
            });
            initialised = true;
        }
        // Called for failure statuses too, so callers learn that startup failed. In that case
        // initialised is left as it was.
        initListener.onInit(status);
    }

    /**
     * Posting to the main looper lets this be called from any thread. On every call the engine is
     * rebuilt with the application context. Once onInit reports success, the message is spoken
     * with this listener; on failure, the listener gets onError with the message text.
     */
    public void speak(final String message, final TextToSpeechManagerProgressListener listener) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                TextToSpeechManager.getInstance().init(MainApplication.getInstance(), new TextToSpeechManager.TextToSpeechManagerInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (status == TextToSpeech.SUCCESS) {
                            TextToSpeechManager.getInstance().speak(message, true, listener);
                        } else {
                            if (listener != null) {
                                listener.onError(message);
                            }
                        }
                    }
                }, Locale.getDefault());
            }
        };

        mainHandler.post(myRunnable);
    }

    /**
     * Same as the overload above but with a chosen locale, falling back to the device default when
     * the locale is null.
     */
    public void speak(final String message, final TextToSpeechManagerProgressListener listener, final Locale locale) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                TextToSpeechManager.getInstance().init(MainApplication.getInstance(), new TextToSpeechManager.TextToSpeechManagerInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (status == TextToSpeech.SUCCESS) {
                            TextToSpeechManager.getInstance().speak(message, true, listener);
                        } else {
                            if (listener != null) {
                                listener.onError(message);
                            }
                        }
                    }
                }, locale == null ? Locale.getDefault() : locale);
            }
        };

        mainHandler.post(myRunnable);
    }

    public interface TextToSpeechManagerInitListener {

        void onInit(int status);
    }

    /**
     * When the engine calls these, they receive the utterance ID. The init-failure path in the
     * speak overloads passes the message instead.
     */
    public interface TextToSpeechManagerProgressListener {

        void onStart(String text);

        void onDone(String text);

        void onError(String text);
    }
}
