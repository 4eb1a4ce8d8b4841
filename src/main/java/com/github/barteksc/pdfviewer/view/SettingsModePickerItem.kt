/*
 * A vertically stacked, centred icon-and-label item used to pick a mode, configured from XML
 * attributes. At construction it inflates its layout and reads the active flag, the icon and the
 * label from the SettingsModePickerItem styleable. It also gives the icon and the label color
 * state lists that change with the activated and enabled states. At runtime, setActivated,
 * setEnabled and the setters change the item. Bold text on activation is opt-in through
 * setBoldWhenActive.
 */
package com.github.barteksc.pdfviewer.view

import com.github.barteksc.pdfviewer.R
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.ui.getColorCompat

class SettingsModePickerItem(
    context: Context,
    attrs: AttributeSet,
) : LinearLayout(context, attrs) {

    private lateinit var iconView: AppCompatImageView
    private lateinit var labelView: AppCompatTextView

    /**
     * This flag is read only inside setActivated, so changing it does not restyle the label until
     * the next setActivated call.
     */
    private var boldWhenActive: Boolean = false

    init {
        initViews(context, attrs)
    }

    // Disabled states use the same colors at half alpha.
    private fun createTintList(
        context: Context,
        @ColorInt activatedColor: Int,
        @ColorInt deactivatedColor: Int,
    ) = ColorStateList(
        arrayOf(
            intArrayOf(
                android.R.attr.state_activated,
                -android.R.attr.state_enabled
            ),
            intArrayOf(android.R.attr.state_activated),
            intArrayOf(
                -android.R.attr.state_activated,
                -android.R.attr.state_enabled
            ),
            intArrayOf()
        ),
        intArrayOf(
            androidx.core.graphics.ColorUtils.setAlphaComponent(activatedColor, 50 * 255 / 100),
            activatedColor,
            androidx.core.graphics.ColorUtils.setAlphaComponent(deactivatedColor, 50 * 255 / 100),
            deactivatedColor
        )
    )

    private fun initViews(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) {
        LayoutInflater.from(context).inflate(R.layout.view_settings_mode_picker_item, this, true)
        iconView = findViewById(R.id.mode_icon)
        labelView = findViewById(R.id.mode_label)

        // The styleable is read with no default style resource, so any attribute missing from the
        // XML falls back to the default given to its getter: false, -1 or null.
        val attributes = attributeSet?.let {
            context.obtainStyledAttributes(it, R.styleable.SettingsModePickerItem, defStyleAttr, 0)
        }

        attributes?.let {
            configureViews(it)
        }

        // Recycled only after configureViews has finished, because a TypedArray must not be read
        // once it is recycled.
        attributes?.recycle()
    }

    private fun configureViews(it: TypedArray) {
        val isActive = it.getBoolean(R.styleable.SettingsModePickerItem_pickerActive, false)
        val iconId = it.getResourceId(R.styleable.SettingsModePickerItem_pickerIcon, -1)
        val textResId = it.getResourceId(R.styleable.SettingsModePickerItem_pickerLabel, -1)
        // The label may be a resource reference or a literal. For a literal, getResourceId returns
        // -1 and the raw string is read instead. So pickerLabel="@string/…" resolves through
        // resources, and pickerLabel="Light" is used as written.
        val text = if (textResId == -1) it.getString(R.styleable.SettingsModePickerItem_pickerLabel) else resources.getString(textResId)

        iconView.setImageResource(iconId)
        // The icon and the label each get their own ColorStateList, and each view resolves it
        // against its own state flags.
        iconView.imageTintList = createTintList(
            context,
            context.getColorCompat(R.color.mode_activated),
            context.getColorCompat(R.color.mode_deactivated)
        )
        labelView.text = text
        labelView.setTextColor(
            createTintList(
                context,
                context.getColorCompat(R.color.mode_activated),
                context.getColorCompat(R.color.mode_deactivated)
            )
        )

        // This goes through the setActivated override below, which touches labelView, so it has to
        // run after the findViewById calls. boldWhenActive is still false here, so the label
        // starts with a normal weight.
        isActivated = isActive

        // These are set after the LinearLayout constructor has read the XML, so they override any
        // orientation or gravity given in the layout.
        orientation = VERTICAL
        gravity = Gravity.CENTER
    }

    override fun setActivated(activated: Boolean) {
        // ViewGroup passes the activated state on to its children, so the icon and label tints
        // follow without being set here. Only the typeface needs explicit handling, and it is bold
        // only when both boldWhenActive and the activated state are true.
        super.setActivated(activated)
        labelView.setTypeface(
            Typeface.DEFAULT,
            if (boldWhenActive && isActivated) Typeface.BOLD else Typeface.NORMAL
        )
    }

    fun setBoldWhenActive(boldWhenActive: Boolean) {
        this.boldWhenActive = boldWhenActive
    }

    /**
     * Unlike the activated state, the enabled state is not passed to children. Both views are set
     * explicitly so their tint lists pick the half-alpha colors when the item is disabled.
     */
    override fun setEnabled(enabled: Boolean) {
        iconView.isEnabled = enabled
        labelView.isEnabled = enabled
        super.setEnabled(enabled)
    }

    fun setIcon(iconId: Int) {
        iconView.setImageResource(iconId)
    }

    fun setLabel(label: String) {
        labelView.text = label
    }

    companion object
}
