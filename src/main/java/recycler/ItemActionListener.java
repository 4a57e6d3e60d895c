package recycler;

import android.view.View;

/**
 * Receives taps and long presses on the rows of a RecyclerView that a {@link ClickableAdapter}
 * watches: the adapter position of the row and its view.
 */
public interface ItemActionListener {
    void onItemClick(int position, View view);

    void onItemLongClick(int position, View view);
}
