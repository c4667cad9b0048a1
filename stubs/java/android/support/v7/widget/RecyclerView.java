// Stand-in for the support library's RecyclerView (not in support-v4 r7): a vertical LinearLayout
// holding one view per item, rebuilt on notifyDataSetChanged(). It recycles nothing and is always
// as tall as all its rows.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
    private Adapter adapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * The manager is ignored here, while the support library's RecyclerView lays its children out
     * only through it.
     */
    public void setLayoutManager(LayoutManager layout) {
    }

    /**
     * A null adapter throws here, while the library accepts null to clear the list.
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.recyclerView = this;
        rebuild();
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        removeAllViews();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            holder.position = i;
            adapter.onBindViewHolder(holder, i);
            addView(holder.itemView);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (recyclerView != null) recyclerView.rebuild();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        private int position;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
    }
}
