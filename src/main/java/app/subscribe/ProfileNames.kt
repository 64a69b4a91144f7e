/*
 * Picks a profile name by keeping a non-blank entry or else building one from random letters.
 */
package app.subscribe

import kotlin.random.Random

/**
 * Returns the user-entered name when it is non-blank, otherwise a freshly
 * generated `meow-xxxxxx` placeholder.
 *
 * @param entered raw value of the name field.
 * @param random source of the generated letters.
 * @return the entered name unchanged, or an 11-char generated default
 *   `meow-` followed by 6 lowercase letters.
 */
internal fun generateNameIfBlank(
    entered: String,
    random: Random = Random,
): String {
    // Whitespace-only input such as "  " counts as blank and gets replaced.
    if (entered.isNotBlank()) return entered
    return buildString(capacity = 11) {
        append("meow-")
        // Adding an Int to a Char shifts the letter, so if nextInt(26) returns 2, 'c' is appended.
        repeat(6) { append('a' + random.nextInt(26)) }
    }
}
