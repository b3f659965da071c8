package com.mibetro.midrive.app.model.notify.sim;

/**
 * SIM notice: the data plan is about to expire (body type 11).
 */
public class NotifyExpiring extends NotifySIMMsgBody {
}
