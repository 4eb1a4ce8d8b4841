/*
 * Fixed Compose text styles for buttons, titles, body text and links. Each call builds a new
 * TextStyle that sets only a font size and, for most styles, a weight, so every other attribute is
 * left unspecified.
 */
package theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Text styles of the Compose screens.
 */
object AppTextStyles {
    @Composable
    fun buttonText() = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold)

    @Composable
    fun title() = TextStyle(fontSize = 28.sp, fontWeight = FontWeight.Bold)

    @Composable
    fun screenTitle() = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.Bold)

    @Composable
    fun mediumMainText() = TextStyle(fontSize = 16.sp)

    @Composable
    fun linkText() = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
}
