package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
