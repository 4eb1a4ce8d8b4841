package com.fenrivex.model.documents

/**
 * Exception thrown when download is canceled
 */
class DownloadCanceledException : Exception()
