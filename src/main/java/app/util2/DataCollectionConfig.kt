package app.util2

/** The app-wide services entry point whose [defaultInstance] holds the data-collection config. */
object Services

/** The shared [DataCollectionConfig] instance. */
val Services.defaultInstance: DataCollectionConfig get() = DataCollectionConfig.getInstance()

/**
 * Whether analytics data collection is on by default, and whether it may be switched later by a
 * [DataCollectionSettings] event.
 */
class DataCollectionConfig(
    private val defaultEnabled: Boolean = true,
    private val updatable: Boolean = true,
) {
    fun isDataCollectionDefaultEnabled(): Boolean = defaultEnabled

    fun supportsDataCollectionUpdates(): Boolean = updatable

    companion object {
        private val instance = DataCollectionConfig()

        @JvmStatic
        fun getInstance(): DataCollectionConfig = instance
    }
}

/** The payload of the event that switches data collection on or off. */
class DataCollectionSettings(@JvmField val enabled: Boolean)
