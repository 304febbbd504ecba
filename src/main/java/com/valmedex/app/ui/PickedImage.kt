/*
 * Reads a gallery picture into a Bitmap in two passes over the same bytes: a bounds-only decode to
 * learn its size, then a subsampled decode. Any failure, including a missing stream, yields null
 * instead of throwing.
 */
package com.valmedex.app.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The longest side, in pixels, that a picked picture is decoded at. */
private const val MAX_PICKED_SIDE = 2048

/**
 * Decodes a picture picked from the gallery off the main thread, halved until its longest side is
 * at most [MAX_PICKED_SIDE]. Null when the picture cannot be read.
 */
suspend fun decodePickedImage(context: Context, uri: Uri): Bitmap? = withContext(Dispatchers.IO) {
    runCatching {
        // A null stream makes !! throw, and runCatching turns that into a null result.
        val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        var sample = 1
        // The sample doubles until the longest side fits. For example, 5000x3000 gives 5000 >
        // 2048, so 2; then 2500 > 2048, so 4; then 1250 fits, so the result is about 1250x750.
        // Unreadable bytes leave the bounds at -1, the sample stays 1, and the final decode
        // returns null.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_PICKED_SIDE) sample *= 2
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sample })
    }.getOrNull()
}
