/*
 * Jackson type token that keeps the ArrayList<UploadFeedsAttachmentJDO> element type, so a JSON
 * array deserializes into attachment objects.
 */
package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.database.UploadFeedsAttachmentJDO;

import java.util.ArrayList;

final class UploadAttachmentListTypeReference extends TypeReference<ArrayList<UploadFeedsAttachmentJDO>> {
}
