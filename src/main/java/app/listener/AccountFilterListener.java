package app.listener;

/**
 * Receives the position of the account row that was picked in the account filter list.
 */
public interface AccountFilterListener {
    void onItemClick(int position);
}
