/*
 * Data holder for a tag; every field defaults to null or false.
 */
package com.pritetia.konachananimewallpapers2.Models

class tag {
    val count: Int? = null
    val name: String? = null
    val id: Int? = null
    val type: Int? = null
    val ambiguous: Boolean = false
}
