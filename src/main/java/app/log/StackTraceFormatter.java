/*
 * Formats stack trace elements as a tree for the xlog library. Each element goes on its own line,
 * indented by a tab after a box-drawing branch. The last element gets a closing corner and no
 * trailing line separator.
 */
package app.log;

import com.elvishew.xlog.internal.SystemCompat;

public class StackTraceFormatter implements com.elvishew.xlog.formatter.stacktrace.StackTraceFormatter {

    @Override
    public String format(StackTraceElement[] data) {
        StringBuilder sb = new StringBuilder(256);
        // A null or empty array gives null instead of an empty string.
        if (data != null && data.length != 0) {
            if (data.length == 1) {
                // A single element gets a plain horizontal stroke, not a branch or a corner.
                return "\t\u2500 " + data[0].toString();
            } else {
                int len = data.length;

                for(int i = 0; i < len; ++i) {
                    if (i != (len - 1)) {
                        sb.append("\t\u251c ");
                        sb.append(data[i].toString());
                        sb.append(SystemCompat.lineSeparator);
                    } else {
                        sb.append("\t\u2514 ");
                        sb.append(data[i].toString());
                    }
                }

                return sb.toString();
            }
        } else {
            return null;
        }
    }
}
