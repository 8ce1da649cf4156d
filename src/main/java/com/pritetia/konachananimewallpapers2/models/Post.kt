/*
 * Holds one post's metadata and its image URLs and sizes at several resolutions, and can be
 * written to and rebuilt from an Android Parcel. writeToParcel emits a nonzero marker and then
 * every field in a fixed order. The CREATOR companion reads the marker and the fields back in that
 * same order, so adding, removing or reordering a field means changing both lists together. Posts
 * sort by id, and getHD4K turns the full width and height into an HD or 4K label.
 */
package com.pritetia.konachananimewallpapers2.models

import android.os.Parcel
import android.os.Parcelable

class Post : Comparable<Post>, Parcelable {
    var id: Int? = null
    var tags: String? = null
    var source: String? = null
    var rating: String? = null
    var preview_url: String? = null
    var sample_width = 0
    var sample_height = 0
    var actual_preview_width = 0
    var actual_preview_height = 0
    @JvmField
    var sample_url: String? = null
    @JvmField
    var height = 0
    @JvmField
    var width = 0
    @JvmField
    var author: String? = null
    var score = 0
    var file_url: String? = null
    var file_size = 0
    var sample_file_size = 0
    @JvmField
    var jpeg_url: String? = null
    var jpeg_width = 0
    var jpeg_height = 0
    var jpeg_file_size = 0
    /**
     * Orders by id alone, and throws NullPointerException if either post's id is null.
     */
    override fun compareTo(other: Post): Int {
        return id!!.compareTo(other.id!!)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This int is the marker createFromParcel checks: nonzero gives a Post, zero gives null.
        // The fields follow, in the order createFromParcel reads them back.
        parcel.writeInt(1)
        // id is nullable, so it goes through writeValue, which stores a type tag with the value.
        // createFromParcel reads it back with readValue and casts it to Int?.
        parcel.writeValue(id)
        parcel.writeString(tags)
        parcel.writeString(source)
        parcel.writeString(rating)
        parcel.writeString(preview_url)
        parcel.writeInt(sample_width)
        parcel.writeInt(sample_height)
        parcel.writeInt(actual_preview_width)
        parcel.writeInt(actual_preview_height)
        parcel.writeString(sample_url)
        parcel.writeInt(height)
        parcel.writeInt(width)
        parcel.writeString(author)
        parcel.writeInt(score)
        parcel.writeString(file_url)
        parcel.writeInt(file_size)
        parcel.writeInt(sample_file_size)
        parcel.writeString(jpeg_url)
        parcel.writeInt(jpeg_width)
        parcel.writeInt(jpeg_height)
        parcel.writeInt(jpeg_file_size)
    }

    /**
     * Returns a resolution label from width and height, or null. For example, 1920x1080 gives
     * "HD", 2560x1440 gives "HD+", 3840x2160 gives "4K" and 5120x2880 gives "4K+". Mixed sizes
     * fall through to null, such as 3840x1440 (too wide for HD+ but too short for 4K) or 4000x2160
     * (height not above 2160). Anything under 1920x1080 is also null.
     */
    fun getHD4K(): String? {
        return when {
            this.width >= 1920 && this.height >= 1080 -> {
                when {
                    this.width == 1920 && this.height == 1080 -> {
                        "HD"
                    }
                    this.width in 1921..3839 && this.height in 1081..2159 -> {
                        "HD+"
                    }
                    this.width >= 3840 && this.height >= 2160 -> {
                        when {
                            this.width == 3840 && this.height == 2160 -> {
                                "4K"
                            }
                            this.width > 3840 && this.height > 2160 -> {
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

    /**
     * Named CREATOR so that Android's Parcelable machinery finds it as the class's static CREATOR
     * field.
     */
    companion object CREATOR : Parcelable.Creator<Post> {
        override fun createFromParcel(parcel: Parcel): Post? {
            // Any nonzero marker yields a Post with the fields written after it.
            return if (parcel.readInt() != 0) Post().apply {
                id = parcel.readValue(Int::class.java.classLoader) as Int?
                tags = parcel.readString()
                source = parcel.readString()
                rating = parcel.readString()
                preview_url = parcel.readString()
                sample_width = parcel.readInt()
                sample_height = parcel.readInt()
                actual_preview_width = parcel.readInt()
                actual_preview_height = parcel.readInt()
                sample_url = parcel.readString()
                height = parcel.readInt()
                width = parcel.readInt()
                author = parcel.readString()
                score = parcel.readInt()
                file_url = parcel.readString()
                file_size = parcel.readInt()
                sample_file_size = parcel.readInt()
                jpeg_url = parcel.readString()
                jpeg_width = parcel.readInt()
                jpeg_height = parcel.readInt()
                jpeg_file_size = parcel.readInt()
            } else null
        }

        /**
         * Returns an array of nulls of the requested size, as Parcelable.Creator requires for
         * unparcelling arrays of Post.
         */
        override fun newArray(size: Int): Array<Post?> {
            return arrayOfNulls(size)
        }
    }
}
