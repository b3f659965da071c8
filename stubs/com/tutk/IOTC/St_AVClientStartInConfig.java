// Stand-in for the proprietary TUTK IOTC P2P SDK (com.tutk.IOTC): avClientStartEx input.
package com.tutk.IOTC;

public class St_AVClientStartInConfig {
    public int cb = 0;
    public int iotc_session_id;
    public int iotc_channel_id;
    public int timeout_sec;
    public String account_or_identity;
    public String password_or_token;
    public int resend;
    public int security_mode;
    public int auth_type;
}
