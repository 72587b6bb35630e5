/*
 * Holds the domain and root domain lists; a JSON field that is absent becomes an empty list.
 */
package com.at.arknet.main.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CommunicationDomainsData(
    val domains: List<String> = emptyList(),
    val rootDomains: List<String> = emptyList()
)
