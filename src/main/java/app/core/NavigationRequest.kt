/*
 * Pairs a navigation destination id with its argument bundle.
 */
package app.core

import android.os.Bundle

class NavigationRequest(val id: Int, val args: Bundle = Bundle())
