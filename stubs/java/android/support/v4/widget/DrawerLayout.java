// Stand-in for the support library's DrawerLayout (not in support-v4 r7): a FrameLayout whose
// children with a left/right layout_gravity are drawers, hidden until opened.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    private DrawerListener listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public void openDrawer(int gravity) {
        setOpen(gravity, true);
    }

    public void closeDrawer(int gravity) {
        setOpen(gravity, false);
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    /**
     * Unlike the support library's DrawerLayout, which throws IllegalArgumentException when no
     * drawer has that gravity, this stub ignores the call, and it shows or hides the drawer at
     * once instead of sliding it.
     */
    private void setOpen(int gravity, boolean open) {
        View drawer = findDrawer(gravity);
        if (drawer == null || isDrawerOpen(gravity) == open) return;
        drawer.setVisibility(open ? VISIBLE : GONE);
        if (listener == null) return;
        if (open) listener.onDrawerOpened(drawer);
        else listener.onDrawerClosed(drawer);
    }

    private View findDrawer(int gravity) {
        for (int i = 0; i < getChildCount(); i++) {
            if (side(getChildAt(i)) == side(gravity)) return getChildAt(i);
        }
        return null;
    }

    private int side(View child) {
        int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
        return gravity == -1 ? 0 : side(gravity);
    }

    private int side(int gravity) {
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        int side = side(child);
        if (side == Gravity.LEFT || side == Gravity.RIGHT) child.setVisibility(GONE);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }
    }

    /**
     * The support library's listener also declares onDrawerSlide and onDrawerStateChanged.
     */
    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    public abstract static class SimpleDrawerListener implements DrawerListener {
        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }
    }
}
