/*
 * Lists the orderings score, widescreen and phone, plus a none value.
 */
package com.pritetia.konachananimewallpapers2.models

enum class WPOrder {
    SCORE,
    WIDESCREEN,
    PHONE,
    NONE
}
