package com.dalsanix.anywhereworks.database;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;

/** Jackson type token for a feed's attachments, as stored in the attachment_links column. */
final class AttachmentLinksTypeReference extends TypeReference<ArrayList<FeedsAttachmentJDO>> {
}
