@file:JvmName("PhotoDirs")

package com.lj.fjw.util

import android.os.Environment
import com.lj.fjw.App
import java.io.File

/**
 * Where saved pictures (QR codes) are written.
 */
val cameraTakePath: File
    get() = appDir(Environment.DIRECTORY_PICTURES)

/**
 * Where the photo picker puts taken and cropped photos.
 */
val takePhotoDir: File
    get() = appDir(Environment.DIRECTORY_DCIM)

private fun appDir(type: String): File {
    val app = App.instance()
    // Falls back to internal files when external storage isn't available; either way the directory
    // belongs to the app.
    val dir = app.getExternalFilesDir(type) ?: File(app.filesDir, type)
    // Creates the directory if missing; an existing one is left as it is.
    dir.mkdirs()
    return dir
}
