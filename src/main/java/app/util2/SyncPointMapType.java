/*
 * Jackson type token so setSyncPoint reads stored JSON as Map<String, Long>.
 */
package app.util2;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

final class SyncPointMapType extends TypeReference<Map<String, Long>> {
}
