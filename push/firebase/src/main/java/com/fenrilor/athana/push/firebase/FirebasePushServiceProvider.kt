/*
 * Supplies the current FCM registration token to the core push layer through PushServiceProvider.
 * getToken starts FirebaseMessaging's asynchronous token task, and onTaskCompleted passes its
 * outcome to the callback.
 */
package com.fenrilor.athana.push.firebase

import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.fenrilor.athana.core.service.push.PushServiceProvider

internal class FirebasePushServiceProvider : PushServiceProvider {
    override fun getToken(callback: (String?, Throwable?) -> Unit) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            onTaskCompleted(callback, it)
        }
    }

    companion object {
        private fun onTaskCompleted(
            callback: (
                String?,
                Throwable?
            ) -> Unit, task: Task<String?>
        ) {
            // Success gives the result and a null error; failure or cancellation gives null and
            // the task's exception, which is null for a cancelled task.
            if (task.isSuccessful) {
                callback.invoke(task.result, null)
            } else {
                callback.invoke(null, task.exception)
            }
        }
    }
}
