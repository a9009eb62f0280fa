/*
 * Holds the app's Compose-observable UI state and the one network action. run posts the editor
 * text and stored settings through WebService.postUml, then records either the returned
 * deleteBlock or the error code and message for the views to show. closeEditor and closeSettings
 * hide a window and save the matching part of StoredState. Meta-key shortcuts are mapped to save,
 * close and run.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import java.awt.event.KeyEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import web.WebService

class AppState(val stored: StoredState, val webService: WebService) {

    var running by mutableStateOf(false)

    var showSettings by mutableStateOf(false)
    var showEditor by mutableStateOf(true)
    /**
     * Stays null until the first run finishes, then holds whether the latest response succeeded.
     */
    var requestSuccessful: Boolean? by mutableStateOf(null)

    var showErrorCode: Int? by mutableStateOf(null)
    var showErrorMessage: String? by mutableStateOf(null)

    /**
     * Block id from the last successful run, sent with the next run so that run replaces the
     * earlier diagram.
     */
    var deleteBlock: String? = null

    /**
     * Block link used by the previous run, compared against the current one to decide whether
     * deleteBlock still applies.
     */
    var lastBelowBlock: String? = null

    fun run() {
        // A run in flight has not yet returned the block to replace, so another one now would add
        // a second diagram.
        if (running) return
        println("run: ${stored.editorText.value}")
        running = true
        // Switching the link from page A to page B clears deleteBlock, so the first run on B sends
        // no block from A for deletion.
        if (lastBelowBlock != stored.blockLink.text) {
            deleteBlock = null
        }
        lastBelowBlock = stored.blockLink.text
        // Runs outside any composition scope, on the Swing thread, so running and deleteBlock change
        // only there. running stays true until the response arrives.
        GlobalScope.launch(Dispatchers.Main) {
            val response = webService.postUml(
                v2Token = stored.v2Token.text,
                below = stored.blockLink.text,
                uml = stored.editorText.value,
                imageWidth = stored.imageWidth,
                licenseKey = stored.licenseKey.text,
                deleteBlock = deleteBlock
            )
            running = false
            println(response)
            if (response.successResponse != null) {
                deleteBlock = response.successResponse.deleteBlock
                requestSuccessful = true
            } else {
                requestSuccessful = false
                // If errorResponse is also null, both error fields become null.
                showErrorCode = response.errorResponse?.errorCode
                showErrorMessage = response.errorResponse?.errorDescription
            }
        }
    }

    fun closeEditor() {
        showEditor = false
        stored.saveEditorText()
    }

    fun closeSettings() {
        showSettings = false
        stored.saveSettings()
    }

    /**
     * Returns true when the key is consumed. Keys without Meta, and unlisted keys, return false so
     * they pass on.
     */
    fun handleEditorKeyEvent(keyCode: Int, isMetaDown: Boolean) = if (isMetaDown) {
        when (keyCode) {
            // S and Q only save; the editor stays open.
            KeyEvent.VK_S, KeyEvent.VK_Q -> {
                stored.saveEditorText()
                true
            }

            KeyEvent.VK_W -> {
                stored.saveEditorText()
                showEditor = false
                true
            }

            KeyEvent.VK_R -> {
                run()
                true
            }

            else -> false
        }
    } else false

}

/**
 * With no keys, remember builds AppState, and so loads StoredState, once for this composition.
 */
@Composable
fun rememberAppState() = remember {
    AppState(StoredState(), WebService())
}
