// Stand-in for the Tingyun (NBS) SDK: pass-through, traces nothing.
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

public class NBSEventTrace {
    public static void onClickEvent(View view) {
    }
}
