package app.source;

import app.error.Formatter;

/**
 * Formatter specialised to String input; declares no members of its own.
 */
public interface StringSource extends Formatter<String> {

}
