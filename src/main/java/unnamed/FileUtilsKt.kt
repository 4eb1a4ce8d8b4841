/*
 * Adds small File helpers: resolve a child, delete only when present, and open a descriptor after
 * creating the file.
 */
package unnamed

import android.os.ParcelFileDescriptor
import java.io.File

fun File.resolveFile(name: String) = File(this, name)

fun File.deleteIfExists() {
    if (exists()) delete()
}

fun File.openParcelFileDescriptor(mode: Int = ParcelFileDescriptor.MODE_READ_WRITE): ParcelFileDescriptor {
    if (!exists()) createNewFile()

    return ParcelFileDescriptor.open(this, mode)
}
