// Stand-in for the support library's LinearLayoutManager: lays out nothing, the RecyclerView
// stand-in stacks its rows itself.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }
}
