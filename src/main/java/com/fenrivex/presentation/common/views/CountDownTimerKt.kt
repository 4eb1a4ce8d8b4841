/*
 * Wraps CountDownTimer in an anonymous subclass that forwards ticks and finish to optional
 * lambdas, where a null lambda makes that event a no-op; the caller must still call start.
 */
package com.fenrivex.presentation.common.views

import android.os.CountDownTimer

fun createTimer(
    millisInFuture: Long,
    countDownInterval: Long,
    onTick: ((Long) -> Unit)?,
    onFinish: (() -> Unit)?
): CountDownTimer {
    return object : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            onTick?.invoke(millisUntilFinished)
        }

        override fun onFinish() {
            onFinish?.invoke()
        }
    }
}
