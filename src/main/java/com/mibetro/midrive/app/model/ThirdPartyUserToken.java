package com.mibetro.midrive.app.model;

import com.mibetro.midrive.base.model.UserToken;

/**
 * Login result of a third-party sign-in. When oauthRegistToken is set the third-party account is
 * not yet linked: oauthRegistType tells which binding step comes next, and the token is passed to
 * it. Otherwise the inherited user token is a normal session.
 */
public class ThirdPartyUserToken extends UserToken {

    public String oauthRegistToken;
    public int oauthRegistType;
}
