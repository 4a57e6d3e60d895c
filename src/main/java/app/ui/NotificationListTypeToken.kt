package app.ui

import com.fasterxml.jackson.core.type.TypeReference
import com.dalsanix.anywhereworks.`object`.NotificationJDO
import java.util.ArrayList

/**
 * Carries the ArrayList of NotificationJDO type to Jackson, whose generic element type would
 * otherwise be lost.
 */
class NotificationListTypeToken internal constructor() : TypeReference<ArrayList<NotificationJDO>>()
