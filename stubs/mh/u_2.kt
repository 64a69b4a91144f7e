/* Stands in for OkHttp's HttpUrl under a minified name: k = its companion, d = parse, h() = host. */
package mh

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

typealias u_2 = HttpUrl

val HttpUrl.Companion.k: HttpUrl.Companion get() = this
fun HttpUrl.Companion.d(url: String): HttpUrl = url.toHttpUrl()
fun HttpUrl.h(): String = host
