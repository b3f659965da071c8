package com.mibetro.powerstation.protobuf.nano;

/**
 * A request as the main page names it: its type and command are the envelope's kind and
 * sequence (ActivityActions.sendRequest sends it as a DeviceProto.DeviceEnvelope).
 */
public interface CommandProto {

    final class Request {
        public int type;
        public int cmd;
    }
}
