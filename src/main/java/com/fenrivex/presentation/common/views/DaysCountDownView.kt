/*
 * Builds four equal columns in code, each holding a value above a translated unit title. The value
 * views are kept in the order days, hours, minutes, seconds, so showTimeLeft can write them by
 * index. start replaces any running timer. Detaching stops the timer, so no tick updates a view
 * that is off the window.
 */
package com.fenrivex.presentation.common.views

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import app.strings.StringKey
import app.strings.TranslationNames
import com.fenrivex.AppContainer
import com.fenrivex.R

/**
 * Counts the time left of the limited editions down in days, hours, minutes and seconds, each
 * over its translated title, once a second.
 */
class DaysCountDownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val localizer = AppContainer.instance.resources
    private val valueViews: List<TextView>
    private var timer: CountDownTimer? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        // The order of these keys must match the order of the values in showTimeLeft; each addUnit
        // call appends a column and returns its value view.
        valueViews = listOf(
            StringKey.limited_editions_days_title,
            StringKey.limited_editions_hours_title,
            StringKey.limited_editions_minutes_title,
            StringKey.limited_editions_seconds_title
        ).map { addUnit(localizer.getString(TranslationNames.getTranslationName(it))) }
        // Every column shows 00 until start is called.
        showTimeLeft(0)
    }

    private fun addUnit(title: String): TextView {
        val unit = LinearLayout(context).apply {
            orientation = VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        val value = TextView(context).apply {
            setTextColor(context.getColor(R.color.textPrimary))
            textSize = 20f
        }
        unit.addView(value)
        unit.addView(TextView(context).apply {
            setTextColor(context.getColor(R.color.gray))
            text = title
        })
        // Zero width with weight 1 splits the row evenly across the four columns.
        addView(unit, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        return value
    }

    private fun showTimeLeft(millis: Long) {
        // A negative time counts as zero, and milliseconds are cut to whole seconds. 93784000 ms
        // is 93784 s: 1 day, 93784 / 3600 = 26, and 26 % 24 = 2 hours, 1563 % 60 = 3 minutes and 4
        // seconds, shown as 01 02 03 04. %02d only pads, so 100 days or more shows three digits.
        val seconds = millis.coerceAtLeast(0) / 1000
        listOf(seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60)
            .forEachIndexed { index, value -> valueViews[index].text = String.format("%02d", value) }
    }

    /**
     * Counts down from timeLeft milliseconds; a time already past shows zeros at once.
     */
    fun start(timeLeft: Long) {
        // The earlier countdown is cancelled first, so two timers never write to the same views.
        stop()
        showTimeLeft(timeLeft)
        if (timeLeft > 0) {
            // createTimer gets a 1000 ms step, showTimeLeft for each tick and a final action that
            // shows zeros.
            timer = createTimer(timeLeft, 1000L, ::showTimeLeft) { showTimeLeft(0) }.also { it.start() }
        }
    }

    /**
     * Stops counting and keeps the time last shown.
     */
    fun stop() {
        timer?.cancel()
        timer = null
    }

    fun reset() {
        stop()
        showTimeLeft(0)
    }

    /**
     * stop rather than reset, so the last time shown stays in place if the view is attached again.
     */
    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }
}
