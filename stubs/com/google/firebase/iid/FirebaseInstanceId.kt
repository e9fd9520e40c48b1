// Stand-in for Firebase Instance ID (com.google.firebase.iid), whose servers can't be reached here.
// This install's push token is made once on the device and kept for the life of the process; the
// answer comes as a real play-services-tasks Task.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseInstanceId private constructor() {
    private val token = UUID.randomUUID().toString()

    /**
     * Always already complete, while the real Task completes only after Firebase answers.
     */
    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(InstanceIdResult(token))

    companion object {
        private val instance = FirebaseInstanceId()

        fun getInstance() = instance
    }
}

class InstanceIdResult(val token: String)
