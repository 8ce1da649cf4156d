/*
 * Maps content ratings to lowercase query strings through their toString overrides, and parses
 * such strings back into the enum.
 */
package com.pritetia.konachananimewallpapers2.models

import java.util.Locale

enum class RATING {
    ALL {
        override fun toString(): String {
            return "all"
        }
    },
    SAFE {
        override fun toString(): String {
            return "safe"
        }
    },
    ECCHI {
        override fun toString(): String {
            return "questionable"
        }
    },
    HENTAI {
        override fun toString(): String {
            return "explicit"
        }
    },
    ECCHI_SAFE {
        override fun toString(): String {
            return "questionableless"
        }
    },
    ECCHI_HENTAI {
        override fun toString(): String {
            return "questionableplus"
        }
    },
    NONE
}

/**
 * Lowercases the input with the default locale, then matches each string that a toString override
 * produces. Any other input falls back to SAFE, including "none", an empty string or a typo, so
 * NONE is never returned.
 */
fun getRatingByString(rating: String): RATING {
    return when (rating.lowercase(Locale.getDefault())) {
        "safe" -> RATING.SAFE
        "all" -> RATING.ALL
        "explicit" -> RATING.HENTAI
        "questionable" -> RATING.ECCHI
        "questionableless" -> RATING.ECCHI_SAFE
        "questionableplus" -> RATING.ECCHI_HENTAI
        else -> RATING.SAFE
    }
}
