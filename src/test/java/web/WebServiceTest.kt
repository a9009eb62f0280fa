/*
 * Tests postUml against a TestServer made in the same test, using runBlocking because postUml
 * suspends; each WebService is built after its server so that it picks up that server's address.
 */
package web

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

class WebServiceTest {

    @Test
    fun a_200_answer_is_a_success_and_the_six_values_are_sent_as_json() = runBlocking {
        TestServer(200 to """{"deleteBlock":"new"}""").use { server ->
            val response = WebService().postUml(
                v2Token = "token",
                below = "https://notion.so/page#block",
                uml = "@startuml\nA -> B\n@enduml",
                imageWidth = 0.25f,
                licenseKey = "",
                deleteBlock = "old"
            )
            assertEquals(Response(SuccessResponse("new"), null), response)
            // Compared as parsed JSON, so key order and the line break between keys don't matter;
            // in this raw string \n is a JSON escape that parses to the newline of the uml
            // argument.
            val sent = """{"v2Token":"token","below":"https://notion.so/page#block",
                "uml":"@startuml\nA -> B\n@enduml","imageWidth":0.25,"licenseKey":"","deleteBlock":"old"}"""
            assertEquals(Json.parseToJsonElement(sent), server.requests.single())
        }
    }

    @Test
    fun another_status_is_an_error_and_no_answer_is_neither() = runBlocking {
        TestServer(402 to """{"errorCode":402,"errorDescription":"free requests used up"}""").use {
            val response = WebService().postUml("token", "https://notion.so/page", "", 0.5f, "", null)
            assertEquals(Response(null, ErrorResponse(402, "free requests used up")), response)
        }
        // The server above is stopped: nothing answers at its address.
        val response = WebService().postUml("token", "https://notion.so/page", "", 0.5f, "", null)
        // The connection failure is caught inside postUml, which leaves both parts null.
        assertEquals(Response(null, null), response)
    }
}
