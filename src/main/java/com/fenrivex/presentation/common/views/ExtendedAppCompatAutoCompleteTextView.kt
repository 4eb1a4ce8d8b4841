package com.fenrivex.presentation.common.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.widget.Filter
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import app.logging.Logger

/**
 * Auto-complete text view with optional filtering and a delayed drop-down.
 */
class ExtendedAppCompatAutoCompleteTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    AppCompatAutoCompleteTextView(context, attrs) {

    /**
     * Used to control text input filtering. When false, typed text does not filter the adapter data.
     */
    var enableFiltering = false

    /**
     * Called when the back key is pressed before the IME handles it.
     */
    var keyboardBackListener: View.OnClickListener? = null
    private val handler = Handler(Looper.getMainLooper())

    fun cancelPendingShow() {
        handler.removeCallbacksAndMessages(null)
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyboardBackListener != null) {
            if (event?.action == KeyEvent.ACTION_UP) {
                keyboardBackListener?.onClick(this)
            }

            // With a listener, back is consumed here, so the IME never receives it.
            // keyboardBackListener must do any dismissing.
            return true
        }
        return super.onKeyPreIme(keyCode, event)
    }

    override fun getFilter(): Filter? {
        return null
    }

    override fun performFiltering(text: CharSequence?, keyCode: Int) {
        if (enableFiltering) {
            super.performFiltering(text, keyCode)
        }
    }

    override fun showDropDown() {
        // Each call posts a new 450 ms delayed show on the main looper. cancelPendingShow drops
        // all pending posts. Failures while showing are logged instead of thrown.
        handler.postDelayed({
            try {
                super.showDropDown()
            } catch (e: Exception) {
                Logger.error("Unable to show drop down list forvExtendedAppCompatAutoCompleteTextView: ${e.localizedMessage}")
            }
        }, 450)
    }

    companion object
}
