/*
 * Pairs a progress listener with the coroutine job that may be running for it.
 */
package com.github.barteksc.pdfviewer

import kotlinx.coroutines.Job
import app.progress2.ProgressListener

internal class CallbackJobHolder(
    val callback: ProgressListener,
    var job: Job?
)
