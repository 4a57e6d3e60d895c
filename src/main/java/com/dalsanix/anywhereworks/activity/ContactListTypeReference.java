package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.List;

/** Jackson type token for the recent contacts kept as JSON in the "all_recent_list" preference. */
final class ContactListTypeReference extends TypeReference<List<EntityJDO>> {
}
