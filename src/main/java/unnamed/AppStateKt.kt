package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import web.WebService

@Composable
fun rememberAppState() = remember {
    // remember keeps one AppState across recompositions. StoredState reads saved values when it is
    // built.
    AppState(StoredState(), WebService())
}
