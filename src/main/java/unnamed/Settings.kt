/*
 * Shows a separate settings window where the user edits the Notion token, block link, license key
 * and image width held in state.stored; each field writes straight back to that object on every
 * keystroke or slider move. SettingsWindow builds the window and its Cmd+W shortcut, and
 * SettingsView lays out the form inside it. The window's visibility is tied to state.showSettings:
 * Save calls saveSettings and then clears that flag, Cmd+W only clears the flag, and the window's
 * close button defers to state.closeSettings.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.Divider
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Slider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.rememberWindowState
import java.awt.Desktop
import java.net.URI

@Composable
fun SettingsWindow(state: AppState) {
    // The sizes are only the starting size; rememberWindowState keeps the same state across
    // recompositions, so a size the user drags to is not reset.
    val windowState = rememberWindowState(
        width = 700.dp,
        height = 750.dp
    )
    Window(
        icon = painterResource("icon.png"),
        title = "Settings",
        onCloseRequest = state::closeSettings,
        state = windowState,
        // Cmd+W closes the settings window
        onPreviewKeyEvent = {
            if (it.isMetaPressed && it.key == Key.W && it.type == KeyEventType.KeyDown) {
                // Only the KeyDown event matches, so the later KeyUp is ignored; the flag is
                // cleared directly rather than through closeSettings, and saveSettings is not
                // called.
                state.showSettings = false
                // Returning true consumes the key event, so the focused text field does not also
                // receive Cmd+W.
                true
            } else {
                // Every other key event is returned unhandled and passes through to the window's
                // content.
                false
            }
        },
        content = {
            SettingsView(state)
        })
}

@Composable
fun SettingsView(state: AppState) {
    // SpaceBetween on this outer column pins the form to the top of the window and the Help/Save
    // row to the bottom, whatever the window height.
    Column(
        modifier = Modifier.fillMaxSize().padding(10.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ){
            Spacer(modifier = Modifier.height(10.dp))
            Text("Input Notion v2_token and the block below which the diagram will be added.")
            // PasswordVisualTransformation masks the token on screen, and the Password keyboard
            // type asks the input method to treat it as a secret.
            OutlinedTextField(
                value = state.stored.v2Token,
                onValueChange = { state.stored.v2Token = it },
                modifier = Modifier.fillMaxWidth().padding(8.dp),
                label = { Text("Notion v2_token:", maxLines = 1) },
                placeholder = { Text("V2_token", maxLines = 1) },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password
                )
            )

            OutlinedTextField(
                value = state.stored.blockLink,
                onValueChange = { state.stored.blockLink = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),

                label = { Text("Block link:", maxLines = 1) },
                placeholder = { Text("Https://notion.so/something", maxLines = 1) },
            )
            Text("The page needs to be shared to the web and \"Allow editing\" must be enabled.")
            OutlinedTextField(
                value = state.stored.licenseKey,
                onValueChange = { state.stored.licenseKey = it },
                modifier = Modifier.fillMaxWidth().padding(8.dp),
                label = { Text("Optional license key:", maxLines = 1) },
                placeholder = { Text("xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx", maxLines = 1) },
            )

            // The purchase prompt and button are composed only while the license key field holds
            // no text; typing any character removes them at the next recomposition.
            if (state.stored.licenseKey.text == "") {
                Text("First 30 requests are free.", modifier = Modifier.padding(bottom = 20.dp))
                Button(
                    onClick = {
                        Desktop.getDesktop().browse(URI.create("https://app.example/buy/"))
                    },
                    modifier = Modifier.size(width=130.dp,height=50.dp).padding(bottom = 10.dp)
                ) {
                    Text("Buy licence key")
                }
            }
            Divider(modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.size(30.dp))

            Column(
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                    Text("Image width")
                    // Slider's default value range is 0 to 1, so imageWidth is stored as a
                    // fraction, 0 at the left end labelled narrow and 1 at the right end labelled
                    // wide; dragging to the middle writes 0.5.
                    Slider(
                        value = state.stored.imageWidth,
                        onValueChange = { state.stored.imageWidth = it },
                        modifier = Modifier.width(200.dp),
                    )
                // The label row has the same 200 dp width as the slider, so SpaceBetween places
                // the two labels under the slider's ends.
                Row(
                    modifier = Modifier.width(200.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ){
                    Text("narrow")
                    Text("wide")
                }
            }
        }

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ){

            // Desktop.browse hands the help URI to the system's default browser; nothing in the
            // app state changes.
            Button(
                onClick = {
                    Desktop.getDesktop().browse(URI.create("https://app.example/help"))
                },
                modifier = Modifier.size(width=100.dp,height=50.dp).padding(bottom = 10.dp)
                ) {
                Text("Help")
            }
            Spacer(Modifier.width(10.dp))
            // saveSettings runs first, and only then is the window hidden by clearing
            // showSettings.
            Button(
                onClick = {
                    state.stored.saveSettings()
                    state.showSettings = false
                },
                modifier = Modifier.size(width=100.dp,height=50.dp).padding(bottom = 10.dp)
                ) {
                Text("Save")
            }
        }
    }
}
