/*
 * xlog Formatter fixed to String input; it adds no members.
 */
package app.source;

import com.elvishew.xlog.formatter.Formatter;

public interface StringSource extends Formatter<String> {

}
