// Stand-in for the Davinci template renderer: loadView gives a plain view whose view model shows each JSON field as text.
package io.manbang.davinci.service

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonObject
import io.manbang.davinci.service.engine.IViewModel

class DavinciServiceImpl : DavinciService {

    /** The template's view: its name on top, then one line per field of the last update. */
    class TemplateView(context: Context, module: String, template: String) : LinearLayout(context), IViewModel {
        private val title = TextView(context).apply {
            text = "$module/$template"
            setTextColor(Color.GRAY)
            textSize = 10f
        }

        /** The fields of the last update as shown, in order. */
        val shownFields = linkedMapOf<String, String>()

        init {
            orientation = VERTICAL
            val pad = (8 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
            addView(title)
        }

        override fun update(data: JsonObject) {
            shownFields.clear()
            removeViews(1, childCount - 1)
            data.entrySet().forEach { (key, value) ->
                if (value != null && !value.isJsonNull) {
                    val text = if (value.isJsonPrimitive) value.asString else value.toString()
                    shownFields[key] = text
                    addView(TextView(context).apply {
                        this.text = "$key: $text"
                        setTextColor(Color.BLACK)
                        textSize = 13f
                        tag = key
                    })
                }
            }
        }
    }

    override fun loadView(context: Context, module: String, template: String): DavinciResult {
        Log.i(TAG, "loadView $module/$template")
        if (module.isEmpty() || template.isEmpty()) {
            return DavinciResult(false, null, null)
        }
        val view = TemplateView(context, module, template)
        return DavinciResult(true, view, view)
    }

    companion object {
        private const val TAG = "DavinciStub"
    }
}
