// Stand-in for the Davinci template renderer's service (io.manbang.davinci.service.DavinciService).
package io.manbang.davinci.service

import android.content.Context

interface DavinciService {
    fun loadView(context: Context, module: String, template: String): DavinciResult
}
