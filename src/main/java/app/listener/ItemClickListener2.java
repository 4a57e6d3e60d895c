package app.listener;

import android.view.View;

import app.model.ListType;

/**
 * Receives taps and long presses on rows of the phone number, email, call and SMS lists,
 * together with the type of the list the row belongs to.
 */
public interface ItemClickListener2 {
    void onItemClick(View view, int position, ListType type);

    void onItemLongClick(View view, int position, ListType type);
}
