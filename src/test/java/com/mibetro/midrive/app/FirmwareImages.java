package com.mibetro.midrive.app;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Firmware images as the devices' stand-ins take them, made for the tests and the start command's cloud. */
public final class FirmwareImages {

    private FirmwareImages() {
    }

    /** A firmware image: its version text, a 0 byte, then code bytes. */
    public static byte[] firmwareImage(String version, int size) {
        byte[] image = new byte[size];
        for (int i = 0; i < size; i++) {
            image[i] = (byte) (i * 31 + 7 | 1);
        }
        byte[] text = version.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, image, 0, text.length);
        image[text.length] = 0;
        return image;
    }

    /** A Nordic DFU package: the image as its application.bin. */
    public static byte[] dfuZip(byte[] image) throws IOException {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry("application.bin"));
            zip.write(image);
        }
        return zipped.toByteArray();
    }
}
