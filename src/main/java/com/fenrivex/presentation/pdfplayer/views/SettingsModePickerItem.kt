/*
 * Builds a centred, vertically stacked icon-and-label picker item from a merged layout and the
 * SettingsModePickerItem styleable attributes. Construction inflates the children, then applies
 * the icon, label and activated flag. setEnabled and setIcon act on the lateinit children, so they
 * depend on init having run first.
 */
package com.fenrivex.presentation.pdfplayer.views

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.fenrivex.news.R

class SettingsModePickerItem : LinearLayout {

    private lateinit var iconView: AppCompatImageView
    private lateinit var labelView: AppCompatTextView

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Inflate layout
        val inflater = LayoutInflater.from(getContext())
        inflater.inflate(R.layout.merge_pdf_settings_picker_item, this, true)
        iconView = findViewById(R.id.iconView)
        labelView = findViewById(R.id.labelView)
        // The styled attributes are only read when attrs is non-null, and the array is recycled
        // after it has been applied.
        val typedArray =
            attrs?.let { context.obtainStyledAttributes(it, R.styleable.SettingsModePickerItem, defStyleAttr, 0) }
                ?: null
        typedArray?.let { applyAttributes(it) }
        typedArray?.recycle()
    }

    private fun applyAttributes(it: TypedArray) {

        // Attribute indices: 0 = activated, 1 = icon, 2 = label
        val iconRes = it.getResourceId(1, -1)
        val labelRes = it.getResourceId(2, -1)
        val activated = it.getBoolean(0, false)

        iconView.setImageResource(iconRes)
        // A missing label attribute yields -1, in which case the text from the inflated layout is
        // kept.
        if (labelRes != -1) labelView.setText(labelRes)
        setActivated(activated)

        orientation = VERTICAL
        gravity = Gravity.CENTER
    }

    /**
     * Passes the enabled state to both children as well as to the layout itself.
     */
    override fun setEnabled(enabled: Boolean) {
        iconView.isEnabled = enabled
        labelView.isEnabled = enabled
        super.setEnabled(enabled)
    }

    fun setIcon(drawableRes: Int) {
        iconView.setImageResource(drawableRes)
    }
}
