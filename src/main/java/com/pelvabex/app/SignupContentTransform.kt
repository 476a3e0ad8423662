/*
 * Transition for content keyed by an Int. The incoming child slides in from half its width to the
 * right and fades in, while the outgoing child slides half its width left and fades out.
 */
package com.pelvabex.app

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith

object SignupContentTransform : (AnimatedContentTransitionScope<Int>) -> ContentTransform {
    /**
     * The scope is never read, so the direction is the same whether the state rises or falls. A
     * 400px child enters from x=200 and leaves toward x=-200.
     */
    override fun invoke(scope: AnimatedContentTransitionScope<Int>): ContentTransform =
        slideInHorizontally(initialOffsetX = { it / 2 }) + fadeIn() togetherWith
            slideOutHorizontally(targetOffsetX = { -it / 2 }) + fadeOut()
}
