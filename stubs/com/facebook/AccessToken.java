// Stand-in for com.facebook.AccessToken of the Facebook Android SDK (facebook-core), which no registry here serves.
package com.facebook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** A user access token with the permissions it grants. */
public class AccessToken {

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions == null ? Collections.<String>emptySet() : Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
