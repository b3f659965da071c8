package com.mibetro.midrive.app.model.notify.sim;

/**
 * SIM notice: a data plan payment was received (body type 9).
 */
public class NotifyGotPay extends NotifySIMMsgBody {
}
