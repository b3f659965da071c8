package com.mibetro.midrive.app.model.notify.sim;

/**
 * SIM notice: the data plan is used up (body type 10).
 */
public class NotifyOver extends NotifySIMMsgBody {
}
