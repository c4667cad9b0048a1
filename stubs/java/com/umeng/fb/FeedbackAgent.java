// Stand-in for the Umeng feedback SDK: opens no screen, counts the requests (read by tests).
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
    public static int startCount;

    public FeedbackAgent(Context context) {
    }

    public void startFeedbackActivity() {
        startCount++;
    }
}
