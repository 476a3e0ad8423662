/*
 * The two State values are read inside the layer block, so their changes re-run only this block
 * rather than recomposing the caller.
 */
package com.pelvabex.app

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

/** Applies the entrance fade and vertical offset to a graphics layer. */
class EnterGraphicsLayer(private val alpha: State<Float>, private val translationY: State<Float>) :
    (GraphicsLayerScope) -> Unit {
    override fun invoke(scope: GraphicsLayerScope) {
        scope.alpha = alpha.value
        scope.translationY = translationY.value
    }
}
