/*
 * Pretty-prints a JSON object or array string for xlog's JSON formatter hook, and turns any input
 * it cannot format into an ApiException.
 */
package jsonformat;

import app.error.ApiException;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonFormatter implements com.elvishew.xlog.formatter.message.json.JsonFormatter {

    private static final int INDENT = 4;

    @Override
    public String format(String jsonString) {
        // Null, empty and whitespace-only input is rejected here, outside the try, so this message
        // reaches the caller unwrapped.
        if (jsonString == null || jsonString.trim().length() == 0) {
            throw new ApiException("JSON empty.");
        }
        try {
            String tidyString;
            // Checks the first character of the trimmed string, so leading whitespace is ignored.
            if (jsonString.trim().startsWith("{")) {
                JSONObject obj = new JSONObject(jsonString);
                tidyString = obj.toString(INDENT);
            } else if (jsonString.trim().startsWith("[")) {
                JSONArray arr = new JSONArray(jsonString);
                tidyString = arr.toString(INDENT);
            } else {
                // The catch below catches this and rewraps it, so callers see the Parse JSON error
                // message with this exception as its cause.
                throw new ApiException("JSON should start with { or [, but found " + jsonString);
            }
            return tidyString;
        } catch (Exception e) {
            ApiException exp = new ApiException("Parse JSON error. JSON string:" + jsonString, e);
            throw exp;
        }
    }
}
