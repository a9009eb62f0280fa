package web

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.coroutines.future.await
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Client of the web service that renders the diagram into the Notion page. Its address is the
 * system property server.url.
 */
class WebService {
    private val serverUrl = System.getProperty("server.url", "https://app.example")
    private val client = HttpClient.newHttpClient()

    /**
     * A 200 answer decodes as SuccessResponse, any other status as ErrorResponse. With no answer,
     * or one that can't be decoded, both are null.
     */
    suspend fun postUml(
        v2Token: String,
        below: String,
        uml: String,
        imageWidth: Float,
        licenseKey: String,
        deleteBlock: String?
    ): Response {
        val body = buildJsonObject {
            put("v2Token", v2Token)
            put("below", below)
            put("uml", uml)
            put("imageWidth", imageWidth)
            put("licenseKey", licenseKey)
            put("deleteBlock", deleteBlock)
        }
        return try {
            val request = HttpRequest.newBuilder(URI.create("$serverUrl/uml"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                .build()
            val answer = client.sendAsync(request, HttpResponse.BodyHandlers.ofString()).await()
            if (answer.statusCode() == 200) {
                Response(Json.decodeFromString<SuccessResponse>(answer.body()), null)
            } else {
                Response(null, Json.decodeFromString<ErrorResponse>(answer.body()))
            }
        } catch (e: Exception) {
            println("postUml: $e")
            Response(null, null)
        }
    }
}
