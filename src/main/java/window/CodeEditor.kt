/*
 * Builds the code editor window: a toolbar row with run status, run and settings buttons, a File
 * menu, and a Swing syntax-highlighting editor embedded through SwingPanel. Keyboard shortcuts,
 * menu items and keys pressed inside the Swing text area all go to AppState.handleEditorKeyEvent
 * as a key code plus meta flag. Editor text is kept in state.stored.editorText, read once when the
 * Swing editor is created and written back on each caret update. The Swing scroll pane lives in
 * the top-level rtCodeEditor so it survives recomposition.
 */
package window

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.SwingPanel
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.KeyShortcut
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.MenuBar
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.Window
import java.awt.event.KeyEvent
import java.awt.event.KeyListener
import javax.swing.BoxLayout
import javax.swing.JPanel
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea
import org.fife.ui.rsyntaxtextarea.SyntaxConstants
import org.fife.ui.rtextarea.RTextScrollPane
import unnamed.AppState
import unnamed.ImageButton

/**
 * Holds the one Swing editor for the whole program; it is built on the first CodeEditor
 * composition and never reset here, so later calls reuse it and the AppState its listeners
 * captured then.
 */
var rtCodeEditor: RTextScrollPane? = null

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CodeEditorWindow(state: AppState) {
    // onPreviewKeyEvent returns whatever handleEditorKeyEvent returns, and Compose treats true as
    // consuming the key. The meta flag is true only on key-down, so key-up events never count as
    // shortcuts.
    Window(
        onCloseRequest = { state.closeEditor() },
        title = "NoMunchies",
        icon = painterResource("icon.png"),
        onPreviewKeyEvent = {
            state.handleEditorKeyEvent(it.key.nativeKeyCode, it.isMetaPressed && it.type == KeyEventType.KeyDown)
        },
        content = {
            AppMenuBar(state)
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Row(
                    Modifier.fillMaxWidth().height(50.dp).padding(10.dp),
                    horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically
                ) {
                    // While a run is in progress the spinner replaces both the result marker and
                    // the run button, so no second run can be started from here.
                    if (state.running) {
                        CircularProgressIndicator(modifier = Modifier.size(30.dp, 30.dp))
                    } else {
                        // A null requestSuccessful means no result yet and shows nothing. True
                        // shows the success text and false shows the error marker and dialog.
                        if (state.requestSuccessful != null) {
                            if (state.requestSuccessful ?: false) {
                                Text("\uD83D\uDC4D\uD83C\uDFFD")
                            } else {
                                ErrorDialog(state)
                            }
                            Spacer(Modifier.size(10.dp))
                        }
                        // The run button is reachable only when no run is in progress.
                        ImageButton("run.png") { state.run() }
                    }
                    
                    Spacer(Modifier.size(10.dp))
                    // Setting showSettings is the only thing done here; the settings UI is driven
                    // by that flag.
                    ImageButton("settings.png") { state.showSettings = true }
                }
                CodeEditor(state, modifier = Modifier.fillMaxSize().padding(10.dp))
            }
        }
    )
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun ErrorDialog(state: AppState) {
    // The error marker is shown whenever this is composed, whether or not a message is pending.
    Text("\u274C", modifier = Modifier.pointerMoveFilter())

    // The dialog exists only while showErrorMessage is non-null; closing the window or pressing OK
    // clears it, which removes the dialog but leaves the marker.
    state.showErrorMessage?.let { errorMessage ->
        Dialog(
            onCloseRequest = { state.showErrorMessage = null },
            title = "Error "+state.showErrorCode,
            content = {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        errorMessage,
                        modifier = Modifier.padding(10.dp), textAlign = TextAlign.Center
                    )
                    Spacer(Modifier.size(20.dp))
                    Button(onClick = { state.showErrorMessage = null }) {
                        Text("OK")
                    }
                }
            }
        )
    }
}

@Composable
private fun FrameWindowScope.AppMenuBar(
    state: AppState
) = MenuBar {
    // Menu items call handleEditorKeyEvent with meta set to true, so S, R and W behave exactly
    // like the matching keyboard shortcuts.
    Menu("File", mnemonic = 'F') {
        Item(
            "Save",
            onClick = { state.handleEditorKeyEvent(Key.S.nativeKeyCode, true) },
            shortcut = KeyShortcut(Key.S, meta = true)
        )
        Item(
            "Run",
            onClick = { state.handleEditorKeyEvent(Key.R.nativeKeyCode, true) },
            shortcut = KeyShortcut(Key.R, meta = true)
        )
        Item(
            "Close",
            onClick = { state.handleEditorKeyEvent(Key.W.nativeKeyCode, true) },
            shortcut = KeyShortcut(Key.W, meta = true)
        )
    }
}

@Composable
fun CodeEditor(
    state: AppState,
    modifier: Modifier = Modifier
) {
    // The Swing editor is created once and reused across recompositions
    if (rtCodeEditor == null) {
        // Sized at 20 rows by 60 columns before the layout stretches it.
        val textArea = RSyntaxTextArea(20, 60)
        textArea.syntaxEditingStyle = SyntaxConstants.SYNTAX_STYLE_JAVA
        textArea.isCodeFoldingEnabled = true
        textArea.antiAliasingEnabled = true
        textArea.addKeyListener(object : KeyListener {
            override fun keyTyped(e: KeyEvent?) {
            }

            // Swing key presses are forwarded with isMetaDown, so key-up events and typed
            // characters are ignored.
            override fun keyPressed(e: KeyEvent) {
                state.handleEditorKeyEvent(e.keyCode, e.isMetaDown)
            }

            override fun keyReleased(e: KeyEvent?) {
            }
        })
        val sp = RTextScrollPane(textArea)

        // Loads the saved text only at creation; later changes to editorText are not pushed back
        // into the text area.
        sp.textArea.text = state.stored.editorText.value

        // Each caret update copies the whole document back to stored state. Typing moves the
        // caret, so edits are saved as they happen.
        sp.textArea.addCaretListener {
            state.stored.editorText.value = sp.textArea.text
        }

        rtCodeEditor = sp
    }

    Box(modifier = modifier)
    {
        // Each factory call wraps the shared scroll pane in a new JPanel. Because an AWT component
        // has only one parent, adding it here detaches it from any earlier panel.
        SwingPanel(
            background = Color.White,
            factory = {
                val panel = JPanel()

                panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)
                panel.add(rtCodeEditor)

                panel
            }
        )
    }

}
