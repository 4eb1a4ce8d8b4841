// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (the Firebase SDK is not served): only
// the member the app calls. There is no messaging service to register with, so the token is made
// here once per process (a random id) and handed out as an already completed Task.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {

    private val localToken: String = "local-" + UUID.randomUUID().toString()

    val token: Task<String>
        get() = Tasks.forResult(localToken)

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
