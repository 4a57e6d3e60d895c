/*
 * Jackson type token so getSyncPoint parses stored JSON as Map<String, Long>.
 */
package app.util2;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

final class SyncPointReadType extends TypeReference<Map<String, Long>> {
}
