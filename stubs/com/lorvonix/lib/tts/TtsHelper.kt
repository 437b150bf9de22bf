// Stand-in for the host app's text-to-speech entry (TtsHelper): hands out a Speaker per scene.
package com.lorvonix.lib.tts

object TtsHelper {
    @JvmStatic
    fun fork(scene: String, flags: Int): Speaker = Speaker(scene, flags)
}
