package app.listener;

/**
 * Receives the position of the item that was selected in a list.
 */
public interface ItemSelectListener {
    void onItemSelected(int position);
}
