package app.net

import okhttp3.HttpUrl

/** Loads the body text of an exit-IP source's [url]. */
interface Fetcher {
    suspend fun fetch(url: HttpUrl): String
}
