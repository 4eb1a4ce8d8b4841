package com.fenrivex.core.utils

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * View and intent helpers of the PDFTron player.
 */
fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

/** Focuses the view and opens the soft keyboard for it. */
fun View.showKeyboard() {
    requestFocus()
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    inputMethodManager?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/** The extra's value, or defaultValue when the intent has none under that name. */
fun Intent.getIntExtraOrDefault(name: String, defaultValue: Int?): Int? =
    if (hasExtra(name)) getIntExtra(name, 0) else defaultValue
