package com.dalsanix.anywhereworks.service;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gson type token for the TempMessageJDOMapGson extra: list position of a failed chat message to
 * its id and time.
 */
final class FailedChatIdMapType extends TypeToken<LinkedHashMap<Integer, Map<String, Long>>> {
}
