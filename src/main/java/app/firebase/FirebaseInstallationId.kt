package app.firebase

/**
 * Результат регистрации installation: [fid] — идентификатор установки, [authToken] — токен авторизации.
 */
data class FirebaseInstallationId(
    val fid: String?,
    val authToken: String?,
)
