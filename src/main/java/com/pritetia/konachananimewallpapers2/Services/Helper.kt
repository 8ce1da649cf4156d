/*
 * Returns a blurred copy of a bitmap. The image is first shrunk to 60% of its size, then
 * RenderScript's blur intrinsic writes into a second bitmap of that reduced size, and every native
 * RenderScript object is released before returning.
 */
package com.pritetia.konachananimewallpapers2.Services

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

fun blur(context: Context, image: Bitmap) : Bitmap{
        // For example, a 1000x500 image becomes 600x300, and the result keeps that smaller size.
        val bWidth = Math.round(image.width * 0.6F)
        val bHeight = Math.round(image.height * 0.6F)
        val inputBitmap = Bitmap.createScaledBitmap(image, bWidth, bHeight, false)
        // The copy only supplies an output bitmap of matching size and format.
        val outputBitmap = Bitmap.createBitmap(inputBitmap)

        val rs = RenderScript.create(context)
        val theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        val tmpIn = Allocation.createFromBitmap(rs, inputBitmap)
        val tmpOut = Allocation.createFromBitmap(rs, outputBitmap)
        theIntrinsic.setRadius(15.0F)
        theIntrinsic.setInput(tmpIn)
        theIntrinsic.forEach(tmpOut)
        tmpOut.copyTo(outputBitmap)
        // The allocations, the script and the context hold native memory until destroyed.
        tmpIn.destroy()
        tmpOut.destroy()
        theIntrinsic.destroy()
        rs.destroy()
        return outputBitmap
    }
