package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import callback.ResultCallback;

/**
 * A CGI command of the older command set, with a plain-text reply ("0\nOK\n" on success,
 * "key=value" lines for values).
 */
public abstract class CardBaseRequest<T> extends ApiRequest<T> {

    public CardBaseRequest(Context context, ResultCallback<T> listener) {
        super(context, listener);
    }
}
