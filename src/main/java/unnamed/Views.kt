/*
 * Shows a 50 dp square button with an image loaded by resource name; it calls the optional action
 * on click, and does nothing when no action is given.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

@Composable
fun ImageButton(
    resourceName: String = "",
    action: (() -> Unit)? = null
) {
    Button(
        onClick = { action?.invoke() },
        modifier = Modifier.size(50.dp)
    ) {
        Image(
            painter = painterResource(resourceName),
            contentDescription = "",
        )
    }
}
