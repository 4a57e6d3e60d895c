package com.dalsanix.anywhereworks.service;

import com.dalsanix.anywhereworks.object.UploadJDO;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

/** Jackson type token for the retry list: the JSON of the failed UploadJDO batches. */
final class UploadListTypeReference extends TypeReference<List<UploadJDO>> {
}
