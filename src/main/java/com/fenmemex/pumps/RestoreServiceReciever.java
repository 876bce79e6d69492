/*
 * Broadcast receiver that starts SecureService only when the service is absent from the
 * running-service list and the static SecureService.isServiceRunning flag is false. Either check
 * alone is enough to prevent a start.
 */
package com.fenmemex.pumps;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public  class RestoreServiceReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!isMyServiceRunning(context) &&  SecureService.isServiceRunning == false){
            Intent serviceIntent = new Intent(context, SecureService.class);
            context.startService(serviceIntent);
        }
    }

    /**
     * Matches each running service's class name against SecureService's full class name.
     */
    private boolean isMyServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SecureService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
