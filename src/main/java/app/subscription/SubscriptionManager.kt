/*
 * Creates profiles and fetches subscriptions. A subscription URL is fetched with a GET; the body
 * is the profile's YAML and the Subscription-Userinfo header its usage figures. A profile made
 * from YAML alone (import from a file, duplicate) has no URL. A new profile's YAML is also its
 * backup, the YAML revert goes back to.
 */
package app.subscription

import app.database.Profile
import io.github.evrolix.meow.database.PrivateDatabase
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

object SubscriptionManager {
    private val client by lazy { OkHttpClient() }

    /** Fetches [url] and stores it as a new profile named [name]. */
    suspend fun importProfile(name: String, url: String): Profile =
        insert(fetchProfile(Profile(name = name, url = url)))

    /** Stores [yamlContent] as a new local profile named [name]. */
    suspend fun createProfile(name: String, yamlContent: String): Profile =
        insert(Profile(name = name, yaml = yamlContent, backup = yamlContent, lastUpdated = System.currentTimeMillis()))

    /**
     * Returns [profile] with the YAML and usage figures its URL gives now, not yet stored.
     * @throws IOException when the server cannot be reached or does not answer 2xx.
     */
    suspend fun fetchProfile(profile: Profile): Profile = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(profile.url).build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            val yaml = response.body?.string().orEmpty()
            profile.copy(
                yaml = yaml,
                backup = yaml,
                lastUpdated = System.currentTimeMillis(),
                userInfo = SubscriptionUserInfo.parse(response.header("Subscription-Userinfo")),
            )
        }
    }

    private suspend fun insert(profile: Profile): Profile = withContext(Dispatchers.IO) {
        profile.copy(id = PrivateDatabase.profileDao().insert(profile))
    }
}
