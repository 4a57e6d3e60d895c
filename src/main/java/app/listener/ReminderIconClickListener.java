package app.listener;

/**
 * Receives the position of a pending reminder whose row was tapped.
 */
public interface ReminderIconClickListener {
    void onReminderIconClick(int position);
}
