package com.fenrivex.presentation.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import com.google.android.material.textfield.TextInputEditText

class ExtendedTextInputEditText(context: Context, attrs: AttributeSet) :
    TextInputEditText(context, attrs) {

    private var keyboardBackListener: OnClickListener? = null

    fun setKeyboardBackListener(listener: OnClickListener?) {
        keyboardBackListener = listener
    }

    /**
     * Fires the listener for the up event of the back key; the down event is consumed too.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK && keyboardBackListener != null) {
            if (event?.action == KeyEvent.ACTION_UP) keyboardBackListener?.onClick(this)
            // Consuming the key here keeps the IME from handling back on its own.
            return true
        }

        return super.onKeyPreIme(keyCode, event)
    }
}
