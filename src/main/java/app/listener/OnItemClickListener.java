package app.listener;

import android.view.View;

/**
 * Receives taps on list rows: the adapter position of the row and the view that was tapped.
 */
public interface OnItemClickListener {
    void onItemClick(int position, View view);
}
