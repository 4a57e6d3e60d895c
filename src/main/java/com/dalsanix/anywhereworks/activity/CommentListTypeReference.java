package com.dalsanix.anywhereworks.activity;

import com.dalsanix.anywhereworks.database.CommentJDO;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;

/** Jackson type token for the comments of a feed post in the comments response. */
final class CommentListTypeReference extends TypeReference<ArrayList<CommentJDO>> {
}
