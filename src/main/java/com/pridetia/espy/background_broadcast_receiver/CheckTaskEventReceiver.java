package com.pridetia.espy.background_broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pridetia.espy.background_service.intentService;
import com.pridetia.espy.ui.SessionManager;
import com.pridetia.espy.utils.Utils;

/**
 * Watchdog: "CheckTaskEventServiceOnly" (sent by MainActivity) and "CheckTaskEvent" (sent when
 * intentService is destroyed and by its periodic alarm) start intentService when it is not
 * running. "CheckTaskEvent" also brings MainActivity back while an alarm is open and no screen of
 * the app runs.
 */
public class CheckTaskEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"CheckTaskEvent".equals(action) && !"CheckTaskEventServiceOnly".equals(action))
            return;

        if (!Utils.Service.isRunning(intentService.class, context))
            new BootCompletedReceiver().startService(context);

        if ("CheckTaskEvent".equals(action)
                && SessionManager.getInstance(context).getCount() > 0
                && !Utils.Activity.isRunning(context))
            intentService.restartMainActivity(context);
    }
}
