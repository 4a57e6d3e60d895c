/*
 * Jackson type token for reading JSON into a single FeedJDO.
 */
package app.ui;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.FeedJDO;

final class FeedTypeReference extends TypeReference<FeedJDO> {
}
