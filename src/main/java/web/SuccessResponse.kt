package web

import kotlinx.serialization.Serializable

// Class representing a successful API response
@Serializable
data class SuccessResponse(val deleteBlock: String)
