// Replacement for com.chauthai.swipereveallayout.ViewBinderHelper (swipe-reveal-layout; see
// SwipeRevealLayout.java): keeps each row's open or closed state by id across RecyclerView rebinds.
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private final Set<String> openIds = new HashSet<>();
    private boolean openOnlyOne;

    /** Ties a row's layout to an id and gives it the state remembered for that id. */
    public void bind(final SwipeRevealLayout layout, final String id) {
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.binderListener = new Tracker(id);
        if (openIds.contains(id)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
    }

    /** With true, opening one row closes every other. */
    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    public void openLayout(String id) {
        opened(id);
        SwipeRevealLayout layout = layouts.get(id);
        if (layout != null) {
            layout.open(true);
        }
    }

    public void closeLayout(String id) {
        openIds.remove(id);
        SwipeRevealLayout layout = layouts.get(id);
        if (layout != null) {
            layout.close(true);
        }
    }

    private void opened(String id) {
        if (openOnlyOne) {
            for (String other : new HashSet<>(openIds)) {
                if (!other.equals(id)) {
                    closeLayout(other);
                }
            }
        }
        openIds.add(id);
    }

    /** Records the opens and closes of the row bound to an id. */
    private final class Tracker implements SwipeRevealLayout.SwipeListener {
        private final String id;

        Tracker(String id) {
            this.id = id;
        }

        @Override
        public void onClosed(SwipeRevealLayout view) {
            openIds.remove(id);
        }

        @Override
        public void onOpened(SwipeRevealLayout view) {
            opened(id);
        }

        @Override
        public void onSlide(SwipeRevealLayout view, float slideOffset) {
            // the state changes only when the row comes to rest
        }
    }
}
