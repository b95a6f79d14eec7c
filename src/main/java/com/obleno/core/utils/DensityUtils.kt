package com.obleno.core.utils

import android.content.Context
import kotlin.math.roundToInt

object DensityUtils {
    fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).roundToInt()
}
