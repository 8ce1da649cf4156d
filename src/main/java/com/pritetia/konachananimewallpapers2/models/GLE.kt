/*
 * Enumerates four comparison modes: greater than, less than, exact, and none.
 */
package com.pritetia.konachananimewallpapers2.models

enum class GLE {
    GREATER_THAN,
    LESS_THAN,
    EXACT,
    NONE
}
