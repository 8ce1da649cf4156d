/*
 * Holds the part of a post kept as a favourite: its id, height, width, author and preview URL. It
 * can be built empty, from explicit values, or straight from a Post. It works out the same
 * resolution label that Post.getHD4K computes, using its own stored width and height.
 */
package com.pritetia.konachananimewallpapers2.models.entities

import com.pritetia.konachananimewallpapers2.models.Post

class Favourite {
    var ID = 0
    var HEIGHT = 0
    var WIDTH = 0
    var AUTHOR: String? = null
    var PreviewURL: String? = null

    constructor() {}
    constructor(id: Int, height: Int, width: Int, author: String, purl: String) {
        ID = id
        HEIGHT = height
        WIDTH = width
        AUTHOR = author
        PreviewURL = purl
    }

    /**
     * Unwraps id, author and preview_url with !!, so a Post missing any of them throws
     * NullPointerException instead of producing a Favourite.
     */
    constructor(post: Post) : this(
        post.id!!,
        post.height,
        post.width,
        post.author!!,
        post.preview_url!!
    )

    /**
     * Uses the same thresholds as Post.getHD4K. Exactly 1920x1080 is HD, and both sides strictly
     * between HD and 4K is HD+. Exactly 3840x2160 is 4K, both sides larger is 4K+, and any other
     * size gives null.
     */
    val hD4K: String?
        get() {
            return when {
                WIDTH >= 1920 && HEIGHT >= 1080 -> {
                    when {
                        WIDTH == 1920 && HEIGHT == 1080 -> {
                            "HD"
                        }
                        WIDTH in 1921..3839 && HEIGHT in 1081..2159 -> {
                            "HD+"
                        }
                        WIDTH >= 3840 && HEIGHT >= 2160 -> {
                            when {
                                WIDTH == 3840 && HEIGHT == 2160 -> {
                                    "4K"
                                }
                                WIDTH > 3840 && HEIGHT > 2160 -> {
                                    "4K+"
                                }
                                else -> {
                                    null
                                }
                            }
                        }
                        else -> {
                            null
                        }
                    }
                }
                else -> {
                    null
                }
            }
        }
}
