package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import java.net.URL;

import com.mibetro.calverel.constants.ApiUrls;
import com.mibetro.calverel.interactor.cardvapi.ApiService.ResultCallback;

public class ArgOkPrefixCommand extends ApiRequest<Boolean> {

    @Override
    public Boolean parseResponse(String response) {
        return response != null && response.startsWith("0\nOK\n");
    }

    public ArgOkPrefixCommand(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    public void send(String subcmd) {
        URL url = ApiUrls.getArgOkPrefixCommandUrl(context, subcmd);
        getService().sendRequest(url!=null?url.toString():"", this, false, false, false);
    }
}
