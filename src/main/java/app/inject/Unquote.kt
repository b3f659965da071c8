/*
 * Removes one pair of enclosing double quotes.
 */
package app.inject

fun String.unquote(): String {
    // Length above one keeps a lone quote unchanged.
    return if (length > 1 && first() == '"' && last() == '"') {
        substring(1, lastIndex)
    } else {
        this
    }
}
