/*
 * Matches a string only when its characters exactly equal the query, case-sensitively.
 */
package com.dalsanix.anywhereworks.activity

internal class SearchMatchPredicate(private val query: String) : (String) -> Boolean {
    override fun invoke(searchedList: String): Boolean {
        return searchedList.contentEquals(query)
    }
}
