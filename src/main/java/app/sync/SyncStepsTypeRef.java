package app.sync;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Set;

/**
 * Jackson type token so sync_steps deserializes as a Set of strings.
 */
final class SyncStepsTypeRef extends TypeReference<Set<String>> {}
