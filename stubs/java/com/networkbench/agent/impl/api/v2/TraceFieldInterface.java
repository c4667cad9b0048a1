// Stand-in for the Tingyun (NBS) SDK: marker interface, the implementing classes define no trace members.
package com.networkbench.agent.impl.api.v2;

public interface TraceFieldInterface {
}
