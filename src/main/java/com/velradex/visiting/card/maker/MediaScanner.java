/*
 * Asks the system media scanner to scan one file path. The constructor connects, the connected
 * callback starts the scan, and the completion callback disconnects, so each instance handles one
 * scan.
 */
package com.velradex.visiting.card.maker;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient{
    private MediaScannerConnection connection;
    private String path;

    public MediaScanner(Context context, String path){
        this.path=path;
        connection = new MediaScannerConnection(context, this);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected(){
        connection.scanFile(path, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri){
        connection.disconnect();
    }
}
