/*
 * Declares an interface that binds Formatter2 to String arrays, adding no members.
 */
package app.strings;

import app.error.Formatter2;

public interface StringArrayItems extends Formatter2<String[]> { }
