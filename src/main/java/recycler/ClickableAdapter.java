package recycler;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Added to a RecyclerView as an item touch listener: a tap on a row goes to the listener's
 * onItemClick, a long press to its onItemLongClick, each with the row's adapter position and view.
 * Touches outside any row, and all scrolling, are left to the RecyclerView.
 */
public class ClickableAdapter implements RecyclerView.OnItemTouchListener {

    private final ItemActionListener listener;
    private final GestureDetector gestureDetector;

    public ClickableAdapter(Context context, final RecyclerView recyclerView, ItemActionListener listener) {
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && ClickableAdapter.this.listener != null) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    if (position != RecyclerView.NO_POSITION) {
                        ClickableAdapter.this.listener.onItemLongClick(position, child);
                    }
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            int position = recyclerView.getChildAdapterPosition(child);
            // A row that is being removed has no position; its taps are dropped.
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(position, child);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
