package theme

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * The app's Compose theme: Material defaults, which the screens' own colours and text styles
 * override.
 */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
