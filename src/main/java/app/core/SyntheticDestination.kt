package app.core

import android.os.Bundle

/**
 * One entry of a synthetic back stack: a navigation id and the arguments it is opened with
 * (see withSyntheticStack; BaseAppBarFragment opens the entries one after another).
 */
data class SyntheticDestination(val id: Int, val args: Bundle? = null)
