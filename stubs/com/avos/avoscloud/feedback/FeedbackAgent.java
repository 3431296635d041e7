// Stand-in for the LeanCloud feedback SDK, which no registry serves: gives the app its one feedback
// thread.
package com.avos.avoscloud.feedback;

import android.content.Context;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public FeedbackThread getDefaultThread() {
        return new FeedbackThread(context);
    }
}
