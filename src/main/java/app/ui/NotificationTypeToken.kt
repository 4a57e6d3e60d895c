package app.ui

import com.fasterxml.jackson.core.type.TypeReference
import com.dalsanix.anywhereworks.`object`.NotificationJDO

/**
 * Carries the NotificationJDO type to Jackson's readValue.
 */
class NotificationTypeToken internal constructor() : TypeReference<NotificationJDO>()
