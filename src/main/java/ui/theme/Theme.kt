/*
 * The app's one theme: MeowTheme wraps MaterialTheme with a light or dark colour scheme and provides
 * MeowColors, the app's own colour roles, to everything below it. The files read the roles in
 * several forms (MaterialTheme.meowColors, MaterialTheme.getMeowColors(), getMeowColors(MaterialTheme)
 * and the composer-taking form of the prebuilt lambdas); all of them read the same LocalMeowColors.
 */
package ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * The app's colour roles. Some roles are read under more than one name; those names are kept as
 * read-only views of the same colour.
 */
@Immutable
data class MeowColors(
    val textPrimary: Color,
    val textSecondary: Color,
    val mutedText: Color,
    val faintText: Color,
    val disabled: Color,
    val divider: Color,
    val surface: Color,
    val accent: Color,
    val navy: Color,
    val ginger: Color,
    val connected: Color,
    val pending: Color,
    val warning: Color,
    val danger: Color,
    val download: Color,
    val upload: Color,
) {
    val textMuted: Color get() = mutedText
    val success: Color get() = connected
    val error: Color get() = danger
    val destructive: Color get() = danger
    val rx: Color get() = download
    val tx: Color get() = upload
}

private val LightMeowColors = MeowColors(
    textPrimary = Color(0xFF1B1B1F),
    textSecondary = Color(0xFF46464F),
    mutedText = Color(0xFF5E5E6A),
    faintText = Color(0xFF8A8A96),
    disabled = Color(0xFF9E9EA8),
    divider = Color(0x1F000000),
    surface = Color(0xCCFFFFFF),
    accent = Color(0xFF4F5BD5),
    navy = Color(0xFF1F2A5C),
    ginger = Color(0xFFC7662B),
    connected = Color(0xFF2E7D32),
    pending = Color(0xFFB26A00),
    warning = Color(0xFFB26A00),
    danger = Color(0xFFC62828),
    download = Color(0xFF1976D2),
    upload = Color(0xFF7B1FA2),
)

private val DarkMeowColors = MeowColors(
    textPrimary = Color(0xFFE4E1E6),
    textSecondary = Color(0xFFC7C5D0),
    mutedText = Color(0xFFA9A8B4),
    faintText = Color(0xFF7F7E8A),
    disabled = Color(0xFF6E6D78),
    divider = Color(0x29FFFFFF),
    surface = Color(0x991B1B1F),
    accent = Color(0xFFB9C3FF),
    navy = Color(0xFF9FB0FF),
    ginger = Color(0xFFFFB68A),
    connected = Color(0xFF81C784),
    pending = Color(0xFFFFCC80),
    warning = Color(0xFFFFCC80),
    danger = Color(0xFFFF8A80),
    download = Color(0xFF90CAF9),
    upload = Color(0xFFCE93D8),
)

private val LightScheme = lightColorScheme(
    primary = LightMeowColors.accent,
    onSurface = LightMeowColors.textPrimary,
    onSurfaceVariant = LightMeowColors.textSecondary,
    error = LightMeowColors.danger,
)

private val DarkScheme = darkColorScheme(
    primary = DarkMeowColors.accent,
    onSurface = DarkMeowColors.textPrimary,
    onSurfaceVariant = DarkMeowColors.textSecondary,
    error = DarkMeowColors.danger,
)

val LocalMeowColors = staticCompositionLocalOf { LightMeowColors }

/** Applies the light or dark scheme and provides the matching [MeowColors] to [content]. */
@Composable
fun MeowTheme(darkMode: Boolean, content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (darkMode) DarkScheme else LightScheme) {
        CompositionLocalProvider(
            LocalMeowColors provides if (darkMode) DarkMeowColors else LightMeowColors,
            content = content,
        )
    }
}

/** The app colours of the theme in effect. */
val MaterialTheme.meowColors: MeowColors
    @Composable
    @ReadOnlyComposable
    get() = LocalMeowColors.current

/** Function form of [meowColors]. */
@Composable
@ReadOnlyComposable
@JvmName("meowColorsOf")
fun MaterialTheme.getMeowColors(): MeowColors = LocalMeowColors.current

/** Form that takes the theme as an argument. */
@Composable
@ReadOnlyComposable
@JvmName("meowColorsFor")
fun getMeowColors(theme: MaterialTheme): MeowColors = LocalMeowColors.current

/** Form used by prebuilt lambdas that hold the composer themselves. */
@OptIn(InternalComposeApi::class)
@JvmName("meowColorsWith")
fun getMeowColors(theme: MaterialTheme, composer: Composer, changed: Int): MeowColors =
    composer.consume(LocalMeowColors)
