/*
 * Extension helpers that delete a file tree depth-first and move a file into a directory, keeping
 * its name.
 */
package app.download

import java.io.File

fun File.deleteRecursively(): Boolean {
	if (isDirectory) {
		listFiles()?.forEach { it.deleteRecursively() }
	}
	return delete()
}

fun File.moveInto(directory: File): File {
	val target = File(directory, name)
	renameTo(target)
	return target
}
