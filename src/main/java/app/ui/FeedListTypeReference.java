/*
 * Carries the full generic type ArrayList<FeedJDO> so that Jackson can read a JSON array into
 * FeedJDO objects.
 */
package app.ui;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.FeedJDO;

import java.util.ArrayList;

public final class FeedListTypeReference extends TypeReference<ArrayList<FeedJDO>> {
}
