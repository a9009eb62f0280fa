/*
 * Bundles a success payload and an error payload, either of which may be null.
 */
package web

data class Response(
    val successResponse: SuccessResponse?,
    val errorResponse: ErrorResponse?
)
