/*
 * A Coil transformation that crops a bitmap to its centered square and draws it as a circle on a
 * new bitmap, recycling the intermediate bitmaps.
 */
package com.norralia.android.seneshop

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import coil.bitmappool.BitmapPool
import coil.transform.Transformation
import kotlin.math.min

class CircleTransform : Transformation {
    override suspend fun transform(pool: BitmapPool, input: Bitmap): Bitmap {
        val diameter = min(input.width, input.height)
        // For a 300x200 input: diameter 200, x offset 50, y offset 0.
        val output = Bitmap.createBitmap(input, (input.width - diameter) / 2, (input.height - diameter) / 2, diameter, diameter)
        // For a square input the crop can return the input itself; it is then not recycled here
        // but at the later output.recycle().
        if (output != input) { input.recycle() }

        val bitmap = Bitmap.createBitmap(diameter, diameter, output.config)
        val radius = diameter / 2f
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.shader = BitmapShader(output, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        // Only the circle of radius diameter/2 is painted; the corners are left undrawn.
        canvas.drawCircle(radius, radius, radius, paint)

        output.recycle()
        return bitmap
    }

    /**
     * Coil uses this key to tell this transformation's results apart in its cache.
     */
    override fun key(): String { return "circle" }
}
