/*
 * Callbacks in the order a successful update fires them, all on the main thread; onError ends a
 * run at whichever step failed.
 */
package com.baidu.wearable.ota;

/** What DFUManager reports while it updates the band's firmware. */
public interface DFUManagerCallbacks {

    void onDeviceFound();

    void onDeviceConnected();

    void onDFUServiceFound();

    void onDeviceDisconnected();

    void onFileTransferStarted();

    /**
     * Receives the running total of bytes sent, not the size of one packet.
     */
    void onFileTranfering(long sizeTransfered);

    void onFileTransferCompleted();

    void onFileTransferValidation();

    void onError(String message, int errorCode);
}
