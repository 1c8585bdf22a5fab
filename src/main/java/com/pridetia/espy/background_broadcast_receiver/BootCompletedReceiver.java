/*
 * Starts intentService when a broadcast arrives, choosing the start call by Android version; the
 * debug toast shows only while DEBUG is true.
 */
package com.pridetia.espy.background_broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.pridetia.espy.background_service.intentService;

public class BootCompletedReceiver extends BroadcastReceiver {

    private static boolean DEBUG=false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DEBUG)
              Toast.makeText(context,"BootCompletedReceiver << BOOT_COMPLETED",Toast.LENGTH_LONG).show();

        // The intent's action is never checked, so any broadcast routed to this receiver starts
        // the service.
        startService(context);
    }

    public void startService(Context context) {
        // From API 26 a background start must use startForegroundService, which obliges the
        // service to call startForeground soon after it starts.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            context.startForegroundService(new Intent(context,intentService.class));
        }else{
            context.startService(new Intent(context,intentService.class));
        }
    }
}
