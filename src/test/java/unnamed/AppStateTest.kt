/*
 * Tests AppState over saved settings and a local TestServer. Saved values are checked through a
 * second, fresh StoredState, so text kept only in memory fails. Network tests build the TestServer
 * before newState(), because TestServer sets server.url when it is created and WebService reads
 * that property only once, when it is constructed.
 */
package unnamed

import androidx.compose.ui.text.input.TextFieldValue
import com.russhwolf.settings.Settings
import java.awt.event.KeyEvent
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import web.TestServer
import web.WebService

class AppStateTest {

    /** Values saved by an earlier run would hide a save that writes nothing. */
    @BeforeTest
    fun clearSavedValues() = Settings().clear()

    private fun newState() = AppState(StoredState(), WebService())

    /** Clears the last result, runs as the Run button does and waits until the answer is handled. */
    private fun AppState.runUntil(done: AppState.() -> Boolean) {
        // Without this reset, a check such as requestSuccessful == true would already hold from
        // the previous run and return before the new answer arrives.
        requestSuccessful = null
        run()
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 10 ms for up to 10 s; on timeout it returns quietly, and the assertions that
        // follow report the failure.
        while (!done() && System.currentTimeMillis() < deadline) Thread.sleep(10)
    }

    @Test
    fun meta_s_saves_the_editor_text_for_the_next_start() {
        val state = newState()
        state.stored.editorText.value = "@startuml\nAlice -> Bob: saved\n@enduml"
        assertTrue(state.handleEditorKeyEvent(KeyEvent.VK_S, true))
        assertEquals("@startuml\nAlice -> Bob: saved\n@enduml", StoredState().editorText.value)
    }

    @Test
    fun meta_w_saves_and_hides_the_editor_and_keys_without_meta_do_nothing() {
        val state = newState()
        state.stored.editorText.value = "closed"
        assertFalse(state.handleEditorKeyEvent(KeyEvent.VK_W, false))
        assertTrue(state.showEditor)
        assertTrue(state.handleEditorKeyEvent(KeyEvent.VK_W, true))
        assertFalse(state.showEditor)
        assertEquals("closed", StoredState().editorText.value)
    }

    @Test
    fun a_run_sends_the_last_block_for_deletion_until_the_block_link_changes() {
        // Queued answers are taken one per request, so the first request gets b1, the second b2
        // and the third b3.
        val answers = listOf("b1", "b2", "b3").map { 200 to """{"deleteBlock":"$it"}""" }
        TestServer(*answers.toTypedArray()).use { server ->
            val state = newState()
            state.stored.blockLink = TextFieldValue("https://notion.so/page#first")
            state.run() // the run below comes while this one is in flight and is ignored
            state.runUntil { requestSuccessful == true }
            assertEquals(true, state.requestSuccessful)
            state.runUntil { requestSuccessful == true }
            state.stored.blockLink = TextFieldValue("https://notion.so/page#second")
            state.runUntil { requestSuccessful == true }
            // A deleteBlock sent as JSON null and one left out both read as null here.
            val sent = server.requests.map { it["deleteBlock"]?.jsonPrimitive?.contentOrNull }
            // Run 1 has no earlier block and sends null, getting b1; run 2 sends b1; the link then
            // changes, so run 3 sends null. Only three entries means the run started while run 1
            // was in flight sent nothing.
            assertEquals(listOf(null, "b1", null), sent)
        }
    }

    @Test
    fun an_error_answer_shows_its_code_and_message() {
        TestServer(401 to """{"errorCode":401,"errorDescription":"Notion v2_token is missing"}""").use {
            val state = newState()
            state.runUntil { showErrorMessage != null }
            assertEquals(false, state.requestSuccessful)
            assertEquals(401, state.showErrorCode)
            assertEquals("Notion v2_token is missing", state.showErrorMessage)
        }
    }
}
