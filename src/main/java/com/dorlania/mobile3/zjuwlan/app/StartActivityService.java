/*
 * Starts the first intent in a list that launches successfully, trying each one in order.
 */
package com.dorlania.mobile3.zjuwlan.app;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class StartActivityService extends IntentService {
    public StartActivityService() {
        super("StartActivityService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        List<Intent> intents = intent.getParcelableArrayListExtra("intent_key");
        for (Intent i : intents) {
            try {
                // NEW_TASK is required to start an activity from a service. A failed start,
                // including one on a null entry, throws, and the loop moves on to the next intent.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                return;
            } catch (Exception e) {
                // Try the next intent.
            }
        }
    }

    /**
     * Packs the candidates under the key that onHandleIntent reads.
     */
    public static Intent createIntent(Context context, ArrayList<Intent> intents) {
        Intent intent = new Intent(context, StartActivityService.class);
        intent.putParcelableArrayListExtra("intent_key", intents);
        return intent;
    }
}
