package com.dalsanix.anywhereworks.database;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;

/** Jackson type token for a feed's comments, as stored in the comment_jdo column. */
final class CommentsListTypeReference extends TypeReference<ArrayList<CommentJDO>> {
}
