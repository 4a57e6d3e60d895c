/*
 * Captures the ReminderJDO type as a Jackson TypeReference for deserialization.
 */
package com.dalsanix.anywhereworks.fragment;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.ReminderJDO;

final class ReminderTypeReference extends TypeReference<ReminderJDO> {
}
