// Stand-in for Firebase Cloud Messaging's RemoteMessage (the Firebase SDK is not served): only the
// members the app calls. A message is built from a Bundle of string extras, as the SDK does.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(private val bundle: Bundle) {

    /** The message's data payload: every string extra of the bundle. */
    val data: Map<String, String>
        get() = bundle.keySet()
            .mapNotNull { key -> bundle.getString(key)?.let { key to it } }
            .toMap()
}
