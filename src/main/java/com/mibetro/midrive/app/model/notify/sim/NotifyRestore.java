package com.mibetro.midrive.app.model.notify.sim;

/**
 * SIM notice: data service was restored (body type 8).
 */
public class NotifyRestore extends NotifySIMMsgBody {
}
