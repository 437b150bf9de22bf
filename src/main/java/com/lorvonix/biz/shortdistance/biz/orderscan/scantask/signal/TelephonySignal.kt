/*
 * Tracks cellular signal strength and reports low signal when the level is below 2. init fetches
 * the TelephonyManager, and startListen and stopListen subscribe and unsubscribe the listener. The
 * level is read from SignalStrength through reflection on getLevel.
 */
package com.lorvonix.biz.shortdistance.biz.orderscan.scantask.signal

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import android.util.Log
import com.lorvonix.lib.commonbusiness.ymmbase.util.ContextUtil
import java.lang.reflect.Method

class TelephonySignal : ISignalStatus {

    private val TAG = "TelephonySignal"

    /**
     * Starts at 0, so the signal counts as low until the first strength callback arrives.
     */
    private var strengthLevel = 0

    private var mTelephonyManager: TelephonyManager? = null
    private val strengthListener = object : PhoneStateListener() {
        override fun onSignalStrengthsChanged(signalStrength: SignalStrength?) {
            super.onSignalStrengthsChanged(signalStrength)
            try {
                // getDeclaredMethod only finds getLevel if it is declared on the runtime class
                // itself. A null signalStrength leaves the level unchanged.
                val getLevelMethod: Method? = signalStrength?.javaClass?.getDeclaredMethod("getLevel")
                if (getLevelMethod != null) {
                    getLevelMethod.isAccessible = true
                    strengthLevel = getLevelMethod.invoke(signalStrength) as Int
                    Log.d(TAG, "onSignalStrengthChanged: $strengthLevel")
                }
                Log.d(TAG, "onSignalStrengthsChanged: $signalStrength")
            } catch (e: Exception) {
                // Any failure in the reflective call sets level 4, which counts as not low.
                strengthLevel = 4
                Log.d(TAG, "onSignalStrengthsChanged:Exception")
            }
        }
    }

    override fun init() {
        mTelephonyManager =
            ContextUtil.getApplication()?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    }

    override fun startListen() {
        mTelephonyManager?.listen(strengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
    }

    override fun stopListen() {
        // LISTEN_NONE stops all callbacks to this listener.
        mTelephonyManager?.listen(strengthListener, PhoneStateListener.LISTEN_NONE)
    }

    /**
     * For example, level 1 is low and level 2 is not.
     */
    override fun isLowSignal(): Boolean {
        return strengthLevel < 2
    }
}
