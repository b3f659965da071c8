package com.mibetro.midrive.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.mibetro.midrive.volley.UnknownHostError;

import java.net.UnknownHostException;

/**
 * Volley's BasicNetwork, reporting an unresolvable host as {@link UnknownHostError}.
 */
public class BasicNetwork extends com.android.volley.toolbox.BasicNetwork {

    public BasicNetwork(HttpStack httpStack) {
        super(httpStack);
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        try {
            return super.performRequest(request);
        } catch (NoConnectionError e) {
            // Volley wraps the stack's IOException as the cause when no response came back.
            if (!(e instanceof UnknownHostError) && e.getCause() instanceof UnknownHostException) {
                throw new UnknownHostError(e.getCause());
            }
            throw e;
        }
    }
}
