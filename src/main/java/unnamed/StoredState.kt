/*
 * Loads saved settings and editor text into Compose state on construction. Changes are written
 * back only when saveSettings or saveEditorText is called, and until then exist only in memory.
 */
package unnamed

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.TextFieldValue
import com.russhwolf.settings.Settings

class StoredState {
    val settings = Settings()
    var v2Token by mutableStateOf(TextFieldValue(settings.getString("v2Token", "")))
    var blockLink by mutableStateOf(TextFieldValue(settings.getString("blockLink", "")))
    var licenseKey by mutableStateOf(TextFieldValue(settings.getString("licenseKey", "")))
    /**
     * Defaults to 0.5 when no width has been stored.
     */
    var imageWidth: Float by mutableStateOf(settings.getFloat("imageWidth", 0.5f))
    /**
     * A plain MutableState rather than a delegate, so callers read and write it through value.
     */
    val editorText = mutableStateOf(settings.getString("editorText", "@startuml\n\n@enduml"))

    fun saveSettings() {

        settings.putString("v2Token", v2Token.text)
        settings.putFloat("imageWidth", imageWidth)
        settings.putString("blockLink", blockLink.text)
        settings.putString("licenseKey", licenseKey.text)
    }

    fun saveEditorText() {
        println("save")
        settings.putString("editorText", editorText.value)
    }
}
