// Stand-in for the host app's React Native event (ReactNativeEvent): module, event name and params sent to an RN container.
package com.lorvonix.lib.rnservice.event

class ReactNativeEvent(val module: String, val name: String, val params: String?) {
    override fun toString(): String = "ReactNativeEvent($module, $name, $params)"
}
