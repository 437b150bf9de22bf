// Stand-in for the Davinci template renderer's load result (what DavinciService.loadView answers).
package io.manbang.davinci.service

import android.view.View
import io.manbang.davinci.service.engine.IViewModel

class DavinciResult(val isSuccess: Boolean, val view: View?, val viewModel: IViewModel?)
