package com.dalsanix.anywhereworks.database;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;

/** Jackson type token for a feed's cheer list (user ids), as stored in the cheer_list column. */
final class CheeredListTypeReference extends TypeReference<ArrayList<String>> {
}
