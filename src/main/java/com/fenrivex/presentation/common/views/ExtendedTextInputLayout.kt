/*
 * Keeps the last error string set on a TextInputLayout in errorText and carries it through
 * instance state, so a shown error survives recreation. onSaveInstanceState wraps the superclass
 * state in a SavedState holding errorText, and onRestoreInstanceState unpacks it and calls
 * setError again. The String and CharSequence setError overloads call each other to keep errorText
 * in step with the displayed error.
 */
package com.fenrivex.presentation.common.views

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import androidx.customview.view.AbsSavedState
import com.google.android.material.textfield.TextInputLayout

class ExtendedTextInputLayout(context: Context, attrs: AttributeSet) : TextInputLayout(context, attrs) {

    var errorText: String? = null
        private set

    /**
     * Expects the SavedState built by onSaveInstanceState. The superclass state is restored first
     * so that it cannot overwrite the error applied after it.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        val savedState = state as SavedState
        super.onRestoreInstanceState(savedState.superState)
        savedState.errorText?.let {
            setError(it)
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        val superStateSaved = super.onSaveInstanceState()
        // Falls back to EMPTY_STATE when the superclass returns null, because the SavedState
        // constructor takes a non-null Parcelable.
        val savedState = superStateSaved?.let { SavedState(it) } ?: SavedState(AbsSavedState.EMPTY_STATE)
        savedState.errorText = errorText
        return savedState
    }

    /**
     * A null value only clears errorText and does not call the CharSequence overload. A non-null
     * value is recorded first and then shown.
     */
    fun setError(value: String?) {
        errorText = value
        value?.let{setError(value as CharSequence) }
    }

    override fun setError(error: CharSequence?) {
        super.setError(error)
        // A null or empty error resets errorText to null through the String overload. That call
        // stops there because its argument is null.
        if (error.isNullOrEmpty()) {
            setError(null as String?)
        }
    }


    class SavedState : AbsSavedState {

        var errorText: String? = null


        /**
         * Constructor called from [ExtendedTextInputLayout.onSaveInstanceState]
         */
        constructor(superState: Parcelable) : super(superState)

        /**
         * Constructor called from [CREATOR]
         */
        constructor(`in`: Parcel, loader: ClassLoader?) : super(`in`, loader) {
            // Reads errorText after the superclass fields, in the same order writeToParcel writes
            // them.
            errorText = `in`.readString()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeString(errorText)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.ClassLoaderCreator<SavedState> {
                override fun createFromParcel(`in`: Parcel, loader: ClassLoader): SavedState {
                    return SavedState(
                        `in`,
                        loader
                    )
                }

                override fun createFromParcel(`in`: Parcel): SavedState {
                    return SavedState(
                        `in`,
                        null
                    )
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
