/*
 * Immutable tag record holding an id, the tag text, a count and a type number.
 */
package com.pritetia.konachananimewallpapers2.models.entities

data class Tag(val ID: Int, val TAG: String, val COUNT: Int, val TYPE: Int)
