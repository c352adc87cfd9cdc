package com.fenrilor.athana.push.firebase

import com.fenrilor.athana.core.service.errorRecord.ErrorRecorderServiceProvider
import java.util.concurrent.CopyOnWriteArrayList

/** An error recorder as an app would register one: keeps what it is given. */
class RecordingErrorRecorder : ErrorRecorderServiceProvider {
    override fun init() {}
    override fun setUserId(userId: String) {}
    override fun setCustomUserId(customUserId: String) {}
    override fun setCustomKey(key: String, value: String) {}
    override fun recordError(throwable: Throwable) = recordError(throwable, null)
    override fun recordError(throwable: Throwable, extra: Map<String, String>?) {
        errors += throwable
    }

    companion object {
        val errors = CopyOnWriteArrayList<Throwable>()
    }
}
