/*
 * The app's fixed Material3 typography and shapes. Body text is set a little larger than
 * Material's default, for reading captions.
 */
package shared

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val defaults = androidx.compose.material3.Typography()

val Typography = androidx.compose.material3.Typography(
    bodyLarge = defaults.bodyLarge.copy(fontSize = 18.sp, lineHeight = 26.sp),
    bodyMedium = defaults.bodyMedium.copy(fontSize = 16.sp, lineHeight = 22.sp),
)

val AppShapes = Shapes(
    small = RoundedCornerShape(8.dp),
    medium = RoundedCornerShape(16.dp),
    large = RoundedCornerShape(24.dp),
)
