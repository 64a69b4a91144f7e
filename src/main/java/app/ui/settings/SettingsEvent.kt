package app.ui.settings

/**
 * A one-shot Settings message for the snackbar; [value] is the argument of its format text
 * (success, timeout or failure).
 */
sealed interface SettingsMessage {
    fun value(): Any

    sealed interface Success : SettingsMessage

    sealed interface Timeout : SettingsMessage

    sealed interface Failure : SettingsMessage
}

/** What [SettingsViewModel.eventFlow] reports. */
sealed interface SettingsEvent : SettingsMessage {
    /** The built-in DNS switch now uses the resolver [name]. */
    data class BuiltinDnsChanged(val name: Any) : SettingsEvent, SettingsMessage.Success {
        override fun value(): Any = name
    }

    /** No newer release than the installed [version]. */
    data class UpToDate(val version: String) : SettingsEvent, SettingsMessage.Success {
        override fun value(): Any = version
    }

    data class UpdateFailed(val message: String) : SettingsEvent, SettingsMessage.Failure {
        override fun value(): Any = message
    }
}
