/*
 * Sets the User-Agent header on every request to the system http.agent property, or to a fixed
 * fallback string when that property is unset. Characters outside printable ASCII are escaped
 * first.
 */
package app.net;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {

    private static String escapeUnicode(String input) {
        StringBuffer b = new StringBuffer();
        int len = input.length();
        for(int i=0;i<len;i++) {
            char c = input.charAt(i);
            if(c>31 && c < 127) b.append(c);
            else b.append(String.format("\\u%04x", (int)c));
        }
        return b.toString();
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request originalRequest = chain.request();

        // Set the User-Agent header
        return chain.proceed(originalRequest.newBuilder()
                .header("User-Agent", escapeUnicode(defaultUserAgent())).build());
    }

    private static String defaultUserAgent() {
        String agent = System.getProperty("http.agent");
        return agent != null ? agent : "Dalvik/2.1.0 (Linux; U; Android 5.0; SM-G9006V Build/LRX21T)";
    }
}
