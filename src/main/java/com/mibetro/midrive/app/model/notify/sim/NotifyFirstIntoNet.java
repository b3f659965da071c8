package com.mibetro.midrive.app.model.notify.sim;

/**
 * SIM notice: the SIM went online for the first time (body type 4).
 */
public class NotifyFirstIntoNet extends NotifySIMMsgBody {
}
