// Stand-in for the host app's TTS speaker (Speaker): logs the text, keeps it in Speaker.spoken, reports finish.
package com.lorvonix.lib.tts;

import android.media.AudioAttributes;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Speaker {
    /** Every text spoken, in order; the host's part (tests) reads it. */
    public static final List<String> spoken = Collections.synchronizedList(new ArrayList<String>());

    private final String scene;
    private final int flags;
    private AudioAttributes audioAttributes;

    Speaker(String scene, int flags) {
        this.scene = scene;
        this.flags = flags;
    }

    public AudioAttributes getAudioAttributes() {
        return audioAttributes;
    }

    public void setAudioAttributes(AudioAttributes audioAttributes) {
        this.audioAttributes = audioAttributes;
    }

    /** Speaks (logs) the text on the main thread, then reports finish; an empty text reports an error. */
    public void speak(final String text, final SpeakListenerCompat listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(text)) {
                    Log.w("Speaker", scene + ": nothing to speak");
                    if (listener != null) {
                        listener.onError(Speaker.this, scene, -1, "empty text");
                    }
                    return;
                }
                Log.i("Speaker", scene + " (" + flags + "): " + text);
                spoken.add(text);
                if (listener != null) {
                    listener.onSpeakFinish(Speaker.this, scene);
                }
            }
        });
    }
}
