// Stand-in for the Davinci template engine's view model (io.manbang.davinci.service.engine.IViewModel).
package io.manbang.davinci.service.engine

import com.google.gson.JsonObject

interface IViewModel {
    fun update(data: JsonObject)
}
