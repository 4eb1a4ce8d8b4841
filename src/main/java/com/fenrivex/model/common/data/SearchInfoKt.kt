/*
 * Pairs the query with each grouped item's group name; ungrouped items are skipped, duplicates
 * kept.
 */
package com.fenrivex.model.common.data

fun SearchInfo.mapToSuggestions(queryTerm: String): Pair<String, List<String>> =
    queryTerm to items.mapNotNull { it.group }.map { it.name }
