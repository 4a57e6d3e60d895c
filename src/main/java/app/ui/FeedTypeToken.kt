package app.ui

import com.fasterxml.jackson.core.type.TypeReference
import com.dalsanix.anywhereworks.`object`.FeedJDO

/**
 * Carries the FeedJDO type to Jackson's readValue in fetchFeed.
 */
class FeedTypeToken internal constructor() : TypeReference<FeedJDO>()
