/*
 * Handles a reminder selection on the reminder sheet. After the first call, a non-null reminder is
 * removed from the due list and the list is filtered again by the label now shown. A null reminder
 * dismisses the sheet.
 */
package app.chat.share

import com.dalsanix.anywhereworks.`object`.ReminderJDO

internal class ReminderSelectionHandler(private val outer: ReminderBottomSheet) : (ReminderJDO?) -> Unit {
    override fun invoke(p1: ReminderJDO?) {
        if (p1 != null) {
            if (!outer.firstLoad) {
                if (outer.dueReminders != null && outer.dueReminders!!.isNotEmpty()) {
                    try {
                        for (jdo in outer.dueReminders!!) {
                            if (jdo.id == p1.id) outer.dueReminders!!.remove(jdo)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                    // Only these three label texts apply a filter; any other text leaves the
                    // displayed list as it is.
                    when (outer.reminderType!!.text.toString()) {
                        "All" -> outer.filterReminders(ReminderBottomSheet.ReminderFilter.ALL)
                        "Upcoming" -> outer.filterReminders(ReminderBottomSheet.ReminderFilter.UPCOMMING)
                        "Due" -> outer.filterReminders(ReminderBottomSheet.ReminderFilter.DUE)
                    }
                    outer.tag
                }
            }
        } else {
            outer.dismiss()
        }
        outer.firstLoad = false
    }
}
