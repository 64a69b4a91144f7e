package app.util2

/** The shared [DataCollectionConfig] instance. */
val Services.defaultInstance: DataCollectionConfig get() = DataCollectionConfig.getInstance()
