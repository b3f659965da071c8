/*
 * Posted by FirmwareFileScanner once an image is chosen; starts the push at attempt 0 on the main
 * thread.
 */
package com.mibetro.calverel.ui.presenter.impl;

class UploadStarter implements Runnable {

    final FirmwareFileScanner scanner;

    UploadStarter(FirmwareFileScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void run() {
        scanner.presenter.uploadFile(0, scanner.presenter.firmwareFile);
    }
}
