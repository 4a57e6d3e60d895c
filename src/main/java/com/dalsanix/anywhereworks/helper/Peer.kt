/*
 * Peer record mapped from JSON by Jackson, with unknown JSON fields ignored and leftAt the only
 * nullable field.
 */
package com.dalsanix.anywhereworks.helper

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class Peer(
    @JsonProperty("id")     val id: String = "",
    @JsonProperty("name")   val name: String = "",
    @JsonProperty("leftAt") val leftAt: String? = null,
)
