/*
 * OkHttp interceptor that checks successful JSON responses for an error flag and, on the matching
 * error codes, signals login expiry or account removal on the app-wide LiveDataBus. A response
 * body can be read only once. So once it has read the body as a string, it returns a rebuilt
 * response that carries either the re-serialized JSON or the original text, and later consumers
 * still get a body.
 */
package app.net;

import com.mibetro.midrive.base.bus.LiveDataBus;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LoginExpiredInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // Failed responses, responses without a body and bodies without a content type pass
        // through untouched.
        if (response.isSuccessful() &&
                response.body() != null && response.body().contentType() != null) {
            MediaType mediaType = response.body().contentType();
            String responseType = mediaType.subtype();
            // Only the subtype is compared, ignoring case, so "application/json; charset=utf-8"
            // matches.
            if ("json".equalsIgnoreCase(responseType)) {
                ResponseBody responseBody = response.body();
                String bodyString = responseBody.string();
                try {
                    // If parsing or rebuilding throws, the exception is printed and the body read
                    // is returned unchanged.
                    JsonObject bodyObject = JsonParser.parseString(bodyString).getAsJsonObject();
                    // Error response: login expired or account removed
                    if (bodyObject.has("error") && bodyObject.get("error").getAsBoolean()) {
                        // A missing errorCode stays 0, which matches neither branch, and the body
                        // is passed on unchanged apart from re-serialization.
                        int errorCode = 0;
                        if (bodyObject.has("errorCode")) {
                            errorCode = bodyObject.get("errorCode").getAsInt();
                        }
                        if (errorCode == 500001) {
                            // The payload is the URL of the request that got the error.
                            LiveDataBus.getInstance().with("app_login_expired", String.class).postValue(request.url().toString());
                        } else if (errorCode == 500006) {
                            // deleteDate stays 0 if resultBodyObject or deleteDate is missing or
                            // not the expected type.
                            long deleteDate = 0;
                            try {
                                deleteDate = bodyObject.get("resultBodyObject").getAsJsonObject().get("deleteDate").getAsLong();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // resultBodyObject is stripped from the JSON handed downstream, while
                            // the error fields stay.
                            bodyObject.remove("resultBodyObject");
                            LiveDataBus.getInstance().with("app_account_remove", Long.class).postValue(deleteDate);
                        }
                    }
                    return response.newBuilder().body(ResponseBody.create(mediaType, bodyObject.toString())).build();
                } catch (Exception e) {
                    e.printStackTrace();
                    return response.newBuilder().body(ResponseBody.create(mediaType, bodyString)).build();
                }

            }
        }
        return response;
    }
}
