package app.download

import android.content.Context
import java.io.File
import java.io.InputStream

/**
 * <ul>Contains logic to retrieving files from device storage:
 * <li>PDF files in the permanent `pdf` directory of the files dir;</li>
 * <li>PDF files in the temporary `pdf` directory of the cache dir;</li>
 * <li>the translation file.</li>
 * </ul>
 */
open class PdfFileStorage(private val context: Context) {

	open fun getPdfFile(name: String): File {
		return File(pdfDir, name)
	}

	/**
	 * mkdirs() runs on the returned path itself, so the path exists as a directory once this
	 * returns.
	 */
	open fun getOrCreatePdfFile(name: String): File {
		return File(pdfDir, name).apply { mkdirs() }
	}

	open fun getCacheFile(name: String): File {
		return File(pdfCacheDir, name)
	}

	/**
	 * Each read builds a new File and creates the directory if it is absent, so callers can write
	 * into it without checking.
	 */
	open val pdfCacheDir: File
		get() = File(context.cacheDir, "pdf").apply { mkdirs() }

	open val freeCacheSpace: Long
		get() = pdfCacheDir.freeSpace

	/** <files dir>/pdf */
	open val pdfDir: File
		get() = File(context.filesDir, "pdf").apply { mkdirs() }

	/** <files dir>/translations */
	open val translationsDir: File
		get() = File(context.filesDir, "translations").apply { mkdirs() }

	/**
	 * Reads the bundled asset, not translationFile on disk.
	 */
	open fun openTranslationStream(): InputStream {
		return context.assets.open("translation.json")
	}

	open val translationFile: File
		get() = File(translationsDir, "translation.json")

	open fun isCached(name: String): Boolean {
		return getCacheFile(name).exists()
	}

	/**
	 * File equality compares path strings, so a relative or non-normalized path in the same
	 * directory does not match.
	 */
	open fun isInCacheDir(file: File): Boolean {
		return file.parentFile == pdfCacheDir
	}

	/**
	 * Both directories are removed too; the next read of pdfDir or pdfCacheDir recreates them.
	 */
	open fun clearPdfDirs() {
		pdfDir.deleteRecursively()
		pdfCacheDir.deleteRecursively()
	}
}
