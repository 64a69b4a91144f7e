package app.contentcapture.compat

/** The view structure reported with a content capture event. */
typealias StructureCompat = androidx.core.view.ViewStructureCompat
