package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

/** Jackson type token for the account numbers kept as JSON in the "account_access" preference. */
final class AccountAccessTypeRef extends TypeReference<List<String>> {
}
