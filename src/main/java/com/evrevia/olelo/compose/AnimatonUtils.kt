/*
 * Shows a confetti Lottie animation loaded from a raw resource, played once by a remembered
 * animatable each time playback is requested.
 */
package com.evrevia.olelo.compose

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieAnimatable
import com.airbnb.lottie.compose.rememberLottieComposition
import com.evrevia.olelo.R

@Composable
fun ConfettiAnimation(
    modifier: Modifier,
    play: Boolean
) {
    val composition by rememberLottieComposition(spec = LottieCompositionSpec.RawRes(R.raw.confetti_animation))

    val lottieAnimatable = rememberLottieAnimatable()

    // Play the confetti once whenever it is requested and the composition is loaded.
    LaunchedEffect(key1 = play, key2 = composition) {
        // The composition starts null while it loads, so an earlier request is honored when the
        // composition key changes and the effect reruns.
        if (play && composition != null) {
            lottieAnimatable.animate(composition, iterations = 1)
        }
    }

    LottieAnimation(
        composition = composition,
        progress = {
            lottieAnimatable.progress
        },
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(0.75f),
        maintainOriginalImageBounds = true,
    )
}
