package app.net

/**
 * Данные выходной ноды, наблюдаемые серверами: [ip] – адрес узла, [countryCode] и [country] – страна,
 * [asn] – номер автономной системы, [org] – его название.
 */
data class ExitIp(
    val ip: String,
    val countryCode: String?,
    val country: String?,
    val asn: Int?,
    val org: String?,
)
