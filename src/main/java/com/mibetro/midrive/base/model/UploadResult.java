package com.mibetro.midrive.base.model;

/**
 * One value of the stream an IUploadProvide upload emits (progress or outcome).
 * No caller reads a field of it yet, so it declares none.
 */
public class UploadResult {
}
