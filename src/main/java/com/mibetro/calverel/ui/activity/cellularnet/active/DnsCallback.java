/*
 * Turns the APN config server's response into the DNS host list that requestDnsHosts waits for.
 * Each host and IP string pair becomes one DnsHost. A missing or empty host list, or a request
 * error, fails the emitter with code -1, and onSyncError then shows that message as a snack.
 */
package com.mibetro.calverel.ui.activity.cellularnet.active;

import com.mibetro.calverel.model.ApnResponse;
import com.mibetro.calverel.model.CustomException;
import com.mibetro.calverel.protobuf.nano.WwanProtos;

import io.reactivex.SingleEmitter;

import callback.ResultCallback;

import java.util.List;

class DnsCallback implements ResultCallback<ApnResponse> {
    final ActiveFragment fragment;
    final SingleEmitter emitter;

    DnsCallback(ActiveFragment activeFragment, SingleEmitter emitter) {
        fragment = activeFragment;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(ApnResponse data) {
        WwanProtos.Wwan.DnsHost.List list = null;
        if (data.getDnsHosts() != null && data.getDnsHosts().size() > 0) {
            WwanProtos.Wwan.DnsHost.List list2 = new WwanProtos.Wwan.DnsHost.List();
            // The array is sized to the whole response, and each slot index matches its pair's
            // index. Only pairs with at least two strings fill their slot: the first string is the
            // host and the second is the IP.
            list2.list = new WwanProtos.Wwan.DnsHost[data.getDnsHosts().size()];

            for (int i = 0; i < data.getDnsHosts().size(); i++) {
                List<String> pair = data.getDnsHosts().get(i);
                if (pair.size() >= 2) {
                    WwanProtos.Wwan.DnsHost host = new WwanProtos.Wwan.DnsHost();
                    host.host = pair.get(0);
                    host.ip = pair.get(1);
                    list2.list[i] = host;
                }
            }
            list = list2;
        }

        if (list != null) {
            emitter.onSuccess(list);
        } else {
            // An empty list and a failed request fail in different ways. An empty list gives
            // "getDNS empty", and a failed request gives "getDNS fail" with the server's code
            // dropped.
            emitter.onError(new CustomException(-1, "getDNS empty"));
        }
    }

    @Override
    public void onError(int errorCode, String msg) {
        emitter.onError(new CustomException(-1, "getDNS fail"));
    }
}
