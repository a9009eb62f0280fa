/*
 * Starts the desktop app with one 400 by 500 dp window showing AppView, titled with the stored
 * block link; closing it exits the application.
 */
package unnamed

import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowState
import androidx.compose.ui.window.application

fun main(): Unit = application {
    val appState = rememberAppState()

    Window(
        title = appState.stored.blockLink.text,
        onCloseRequest = ::exitApplication,
        state = WindowState(width = 400.dp, height = 500.dp)
    ) {
        AppView(appState)
    }
}
