/*
 * Looks inside successful JSON responses for a true "error" flag and turns two error codes into
 * app-wide LiveDataBus events before the body reaches the caller. On 500001 it posts the request
 * URL under "app_login_expired"; on 500006 it posts the deleteDate from "resultBodyObject" under
 * "app_account_remove" and strips that object from the JSON. Reading the body consumes it, so
 * every JSON response whose body is read gets a new body: the re-serialized JSON, or the raw text
 * if parsing fails.
 */
package com.mibetro.midrive.app.retrofit;

import com.mibetro.midrive.base.bus.LiveDataBus;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ErrorResponseInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // Only 2xx responses whose body declares a content type are inspected; all others are
        // returned untouched.
        if (response.isSuccessful() && response.body() != null && response.body().contentType() != null){
            String mimeType = response.body().contentType().subtype();
            // Matches application/json in any letter case; a type such as application/problem+json
            // has the subtype "problem+json" and passes through unread.
            if ("json".equalsIgnoreCase(mimeType)) {
                MediaType mediaType = response.body().contentType();
                ResponseBody body = response.body();
                String bodyString = body.string();
                try {
                    // A top-level array or primitive throws here and lands in the catch.
                    JsonObject resultJson = JsonParser.parseString(bodyString).getAsJsonObject();
                    // A missing or false flag skips both events, and the JSON is still rebuilt
                    // below.
                    if (resultJson.has("error") && resultJson.get("error").getAsBoolean()) {
                        // Without errorCode the code stays 0 and matches neither branch, so no
                        // event is posted.
                        int errorCode = 0;
                        if (resultJson.has("errorCode")) {
                            errorCode = resultJson.get("errorCode").getAsInt();
                        }
                        if (errorCode == 500001) {
                            //token失效，重新登录
                            LiveDataBus.getInstance().with("app_login_expired", String.class).postValue(request.url().toString());
                        } else if (errorCode == 500006) {
                            long date = 0;
                            try {
                                // If resultBodyObject or deleteDate is missing, this throws, the
                                // trace is printed, and 0 is posted as the date.
                                date = resultJson.get("resultBodyObject").getAsJsonObject().get("deleteDate").getAsLong();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            resultJson.remove("resultBodyObject");
                            LiveDataBus.getInstance().with("app_account_remove", Long.class).postValue(date);
                        }
                    }
                    // The response carries the re-serialized JSON, so the removal above reaches
                    // later handlers. Any parse or type failure skips this and passes on the body
                    // read, unchanged.
                    response = response.newBuilder().body(ResponseBody.create(mediaType, resultJson.toString())).build();
                } catch (Exception e) {
                    e.printStackTrace();
                    response = response.newBuilder().body(ResponseBody.create(mediaType, bodyString)).build();
                }
            }
        }
        return response;
    }
}
