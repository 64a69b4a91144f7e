package app.net

/** A completed HTTP transfer: status code and body. */
data class ProbeHttpResponse(val status: Int, val body: String)
