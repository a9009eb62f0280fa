/*
 * Serializable error payload pairing a numeric error code with its text description.
 */
package web

import kotlinx.serialization.Serializable

@Serializable
data class ErrorResponse(val errorCode: Int, val errorDescription: String)
