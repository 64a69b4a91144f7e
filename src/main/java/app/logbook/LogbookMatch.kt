package app.logbook

// One dot-separated segment of a logbook kind: the value equals the kind or continues it at a '.' —
// never a bare prefix, so network.interfaced does not match network.interface.
internal fun matchesSegment(value: String, prefix: String): Boolean =
    value == prefix || value.startsWith("$prefix.")
