/*
 * When a broadcast arrives, reads the start-on-boot preference, which defaults to false when
 * unset, and starts the news grabber service only if it is true.
 */
package com.zalbevan.android.app.nfl.steelersnews.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalbevan.android.app.nfl.steelersnews.App;
import com.zalbevan.android.app.nfl.steelersnews.service.ZenNewsGrabberService;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	 boolean doStart 
    		 = App.getPrefAsBool(context, App.PREFERENCE_START_ON_BOOT, false);
    	 if (doStart) {
    		 Intent i = new Intent(context, ZenNewsGrabberService.class);
    		 context.startService(i);
    	 }
     
    }    
}
