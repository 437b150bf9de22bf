// Stand-in for the host app's TTS listener (SpeakListenerCompat).
package com.lorvonix.lib.tts;

public abstract class SpeakListenerCompat {
    public void onSpeakFinish(Speaker speaker, String tag) {
    }

    public void onError(Speaker speaker, String tag, int errorCode, String errorMsg) {
    }
}
