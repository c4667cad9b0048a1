// Stand-in for the Tingyun (NBS) SDK: pass-through, traces nothing.
package com.networkbench.agent.impl;

public class NBSAppAgent {
    public static void setUserIdentifier(String id) {
    }
}
