package com.dalsanix.anywhereworks.database;

import com.dalsanix.anywhereworks.object.NotesAttachmentJDO;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;

/** Jackson type token for an interaction note's attachments, as stored in the note table. */
public final class NotesAttachmentTypeReference extends TypeReference<ArrayList<NotesAttachmentJDO>> {
}
