/*
 * Observer that runs with a changed reminder for ChatActivity. It re-enables the done button and
 * finds the reminder with the same id, ignoring case, in the activity's list. It removes that
 * reminder, then either shows a neighbouring reminder and updates the count, or, when none remain,
 * hides the reminder container and broadcasts the entity as recently viewed.
 */
package com.dalsanix.anywhereworks.activity;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.dalsanix.anywhereworks.object.ReminderJDO;

import java.util.Iterator;

final class ReminderObserver implements Observer {
    final ChatActivity activity;

    ReminderObserver(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    @Override
    public void onChanged(@Nullable Object obj) {
        ReminderJDO reminderJDO = (ReminderJDO) obj;
        // A null value is ignored, and the done button is not re-enabled.
        if (reminderJDO == null) {
            return;
        }
        ChatActivity chatActivity = this.activity;
        chatActivity.reminderDoneButton.setEnabled(true);
        Iterator iterator = chatActivity.reminders.iterator();
        // num stays -1 when no id matches, and then nothing is removed or shown.
        int num = -1;
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            ReminderJDO predicateItem = (ReminderJDO) iterator.next();
            if (predicateItem.getId().equalsIgnoreCase(reminderJDO.getId())) {
                num = chatActivity.reminders.indexOf(predicateItem);
                break;
            }
        }
        if (chatActivity.reminders.size() > 0 && num >= 0) {
            chatActivity.reminders.remove(num);
            // reminder to show next, if any
            ReminderJDO nextReminder = null;
            if (chatActivity.reminders.size() > 0) {
                // reminderIndex is the position of the reminder currently shown, so removing that
                // reminder means the banner moves to a neighbour.
                if (num == chatActivity.reminderIndex) {
                    // Example: removing index 0 from [A,B,C] leaves [B,C]; B, now at index 0, is
                    // shown and lastIndex becomes 1.
                    if (num == 0) {
                        chatActivity.lastIndex = chatActivity.reminders.size() - 1;
                        nextReminder = chatActivity.reminders.get(num);
                    } else if (num == chatActivity.reminders.size()) {
                        nextReminder = chatActivity.reminders.get(--num);
                        --chatActivity.reminderIndex;
                    } else {
                        if (chatActivity.reminders.size() <= 2) {
                            chatActivity.lastIndex = chatActivity.reminders.size() - 1;
                            --chatActivity.reminderIndex;
                        } else {
                            chatActivity.lastIndex = chatActivity.reminders.size() - 1;
                            --chatActivity.reminderIndex;
                        }
                        // Middle removal: taking index 1 from [A,B,C,D] leaves [A,C,D], and A at
                        // index 0 is shown.
                        nextReminder = chatActivity.reminders.get(--num);
                    }
                } else {
                    // A reminder other than the shown one was removed; if lastIndex now equals the
                    // size, only lastIndex is trimmed and nothing is shown again.
                    if (chatActivity.lastIndex == chatActivity.reminders.size()) {
                        chatActivity.lastIndex = chatActivity.reminders.size() - 1;
                    } else {
                        if (chatActivity.reminders.size() <= 2) {
                            chatActivity.lastIndex = chatActivity.reminders.size() - 1;
                            --chatActivity.reminderIndex;
                        } else {
                            chatActivity.lastIndex = chatActivity.reminders.size() - 1;
                            --chatActivity.reminderIndex;
                        }
                        num = chatActivity.reminderIndex;
                        // Otherwise reminderIndex steps back by one, and the reminder at that
                        // index is shown and used as the position for the banner.
                        nextReminder = chatActivity.reminders.get(chatActivity.reminderIndex);
                    }
                }
                if (nextReminder != null) {
                    chatActivity.applyReminderToMessage(nextReminder);
                    ChatActivity.showReminderBanner(chatActivity, nextReminder, num);
                }
                chatActivity.reminderCountText.setText(String.valueOf(chatActivity.reminders.size()));
                return;
            }
            // Removing the final reminder hides the container and broadcasts with a null second
            // argument and an empty string.
            chatActivity.layoutBinding.reminderContainer.setVisibility(View.GONE);
            chatActivity.broadcastRecentlyViewed(chatActivity.entity, null, "");
        }
    }
}
