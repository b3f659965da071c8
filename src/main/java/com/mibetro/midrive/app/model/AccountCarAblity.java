package com.mibetro.midrive.app.model;

/**
 * One slot device of an account car, an element of the /carserviceApi/V2/getSlotDeviceByAccountCarId reply list (SlotDeviceService).
 * No caller reads a field of it yet, so it declares none.
 */
public class AccountCarAblity {
}
