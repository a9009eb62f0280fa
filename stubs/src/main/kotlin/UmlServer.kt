// Stand-in for the program's web service, which renders a PlantUML diagram into a Notion page and
// can't be had here. It does that service's work on this machine: the diagram becomes a PNG file, a
// "block" named by a new id, in a folder for the page under the data folder. Licence keys are
// always refused. Arguments: the port (8080) and the data folder (target/data).
package stub

import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.util.Properties
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import net.sourceforge.plantuml.FileFormat
import net.sourceforge.plantuml.FileFormatOption
import net.sourceforge.plantuml.SourceStringReader
import net.sourceforge.plantuml.error.PSystemError

const val FREE_REQUESTS = 30

class Failure(val status: Int, message: String) : Exception(message)

class UmlService(private val dataDir: File) {
    private val countsFile = File(dataDir, "requests.properties")

    /** Returns the new block's id, or throws Failure with the answer's status. */
    fun post(request: JsonObject): String {
        fun field(name: String) = request[name]?.jsonPrimitive?.contentOrNull
        val v2Token = field("v2Token").orEmpty()
        val below = field("below").orEmpty()
        if (v2Token.isEmpty()) throw Failure(401, "Notion v2_token is missing")
        val link = runCatching { URI(below) }.getOrNull()
        if (link?.host == null || link.scheme !in listOf("http", "https")) {
            throw Failure(400, "block link is not an http(s) link: $below")
        }
        if (!field("licenseKey").isNullOrEmpty()) throw Failure(403, "licence key not valid")
        if (countRequest(v2Token) > FREE_REQUESTS) {
            throw Failure(402, "the $FREE_REQUESTS free requests are used up: a licence key is needed")
        }
        val png = render(field("uml").orEmpty())

        val pageDir = File(dataDir, (link.host + link.path).replace(Regex("[^A-Za-z0-9._-]"), "_"))
        pageDir.mkdirs()
        val deleteBlock = field("deleteBlock")
        val removed = pageDir.listFiles { file -> file.name == "$deleteBlock.png" }.orEmpty()
        removed.forEach { it.delete() }
        val id = UUID.randomUUID().toString()
        File(pageDir, "$id.png").writeBytes(png)
        println("200 ${pageDir.name}: block $id written, ${removed.size} removed (imageWidth ${field("imageWidth")})")
        return id
    }

    /** Counts this request of the token and returns how many it has made, this one included. */
    private fun countRequest(v2Token: String): Int {
        val counts = Properties()
        if (countsFile.exists()) countsFile.inputStream().use { counts.load(it) }
        val count = (counts.getProperty(v2Token)?.toInt() ?: 0) + 1
        counts.setProperty(v2Token, count.toString())
        dataDir.mkdirs()
        countsFile.outputStream().use { counts.store(it, "requests of each v2Token") }
        return count
    }

    private fun render(uml: String): ByteArray {
        val reader = SourceStringReader(uml)
        val diagram = reader.blocks.firstOrNull()?.diagram
            ?: throw Failure(400, "no @startuml ... @enduml diagram found")
        if (diagram is PSystemError) {
            val error = diagram.firstError
            throw Failure(400, "${error.error} (line ${error.lineLocation.position + 1})")
        }
        val png = ByteArrayOutputStream()
        reader.outputImage(png, FileFormatOption(FileFormat.PNG))
        return png.toByteArray()
    }
}

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8080
    val service = UmlService(File(args.getOrNull(1) ?: "target/data"))
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    server.createContext("/uml") { exchange ->
        var imageWidth: String? = null
        val (status, answer) = try {
            val request = Json.parseToJsonElement(exchange.requestBody.reader().readText()).jsonObject
            imageWidth = request["imageWidth"]?.jsonPrimitive?.content
            200 to buildJsonObject { put("deleteBlock", service.post(request)) }
        } catch (e: Exception) {
            val failure = e as? Failure ?: Failure(400, "request is not valid: ${e.message}")
            println("${failure.status} ${failure.message} (imageWidth $imageWidth)")
            failure.status to buildJsonObject {
                put("errorCode", failure.status)
                put("errorDescription", failure.message)
            }
        }
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
    server.start()
    println("UML server stand-in on http://localhost:$port/uml")
}
