package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import window.CodeEditorWindow

/**
 * The main window's content. The editor and settings windows show while their flags are set; once
 * the editor is closed, the button here brings it back.
 */
@Composable
fun AppView(state: AppState) {
    if (state.showEditor) {
        CodeEditorWindow(state)
    }
    if (state.showSettings) {
        SettingsWindow(state)
    }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Button(
            onClick = { state.showEditor = true },
            enabled = !state.showEditor
        ) {
            Text("Open editor")
        }
    }
}

/**
 * A fixed 50 dp button. With a null action, clicks do nothing. resourceName is loaded through
 * painterResource as a resource path.
 */
@Composable
fun ImageButton(
    resourceName: String = "",
    action: (() -> Unit)? = null
) {
    val modifier = Modifier.size(50.dp)
    Button(
        onClick = { action?.invoke() },
        modifier = modifier
    ) {
        Image(
            painter = painterResource(resourceName),
            contentDescription = "",
        )
    }
}
