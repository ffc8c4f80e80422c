/*
 * Shows a short "downloading" toast for each broadcast it receives, without reading the intent's
 * contents.
 */
package com.cydador.go.app.content.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "正在下载...", Toast.LENGTH_SHORT).show();
    }
}
