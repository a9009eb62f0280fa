/*
 * Renders SettingsView in a Compose test rule, fills each field found by its label text, clicks
 * Save, and checks that the window flag is cleared and that a new StoredState reads the typed
 * values back.
 */
package unnamed

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.input.TextFieldValue
import com.russhwolf.settings.Settings
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import org.junit.Rule
import web.WebService

class SettingsTest {

    /** Values saved by an earlier run would hide a save that writes nothing. */
    @BeforeTest
    fun clearSavedValues() = Settings().clear()

    @get:Rule
    val compose = createComposeRule()

    @Test
    fun save_keeps_what_was_typed_and_hides_the_window() {
        val state = AppState(StoredState(), WebService())
        // Setting the key empty keeps the test from resting on StoredState's default; the checks
        // around the key entry expect the purchase button only while the key field is empty.
        state.stored.licenseKey = TextFieldValue("")
        state.showSettings = true
        compose.setContent { SettingsView(state) }

        compose.onNodeWithText("Notion v2_token:").performTextReplacement("secret")
        compose.onNodeWithText("Block link:").performTextReplacement("https://notion.so/page#block")
        compose.onNodeWithText("Buy licence key").assertExists()
        compose.onNodeWithText("Optional license key:").performTextReplacement("key")
        compose.onNodeWithText("Buy licence key").assertDoesNotExist()
        compose.onNodeWithText("Save").performClick()

        assertFalse(state.showSettings)
        val stored = StoredState()
        assertEquals("secret", stored.v2Token.text)
        assertEquals("https://notion.so/page#block", stored.blockLink.text)
        assertEquals("key", stored.licenseKey.text)
    }
}
