/*
 * Appends tab-separated log lines to one file per day inside a directory the caller supplies. init
 * must run first: it picks or creates the file named after the current local date and opens a
 * writer, appending when the file already exists. writeToFile does nothing until that writer
 * exists, and it flushes after every entry so each one reaches the file at once.
 */
package com.fenrilor.athana.core.utils

import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object LogUtils {

    const val LEVEL_VERBOSE: String = "VERBOSE"
    const val LEVEL_DEBUG: String = "DEBUG"
    const val LEVEL_INFO: String = "INFO"
    const val LEVEL_WARN: String = "WARN"
    const val LEVEL_ERROR: String = "ERROR"

    /**
     * Set before any file work, so a failed init is never retried while this object lives.
     */
    private var initialized = false
    private var logFile: File? = null
    private var logFileWriter: FileWriter? = null

    @JvmStatic
    fun init(dir: File) {
        if (initialized) return
        initialized = true

        val today = Calendar.getInstance().time
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val filename = dateFormat.format(today)
        val file = File(dir, "$filename.log")
        val existing = file.exists()
        if(!existing) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
                // Leaves logFile and the writer null, so every later writeToFile returns early.
                return
            }
        }

        logFile = file
        try {
            logFileWriter = FileWriter(file, existing)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    @Throws(IOException::class)
    fun writeToFile(tag: String, level: String, message: String, tr: Throwable?) {
        if(logFile == null) return
        if (logFileWriter == null) return
        val date = System.currentTimeMillis()
        try {
            // The trailing "\n" is joined like a field, so each line ends with a tab before its
            // newline.
            logFileWriter?.write(
                arrayOf(
                    date.toString(),
                    level,
                    tag,
                    message,
                    "\n"
                ).joinToString("\t")
            )

            if (tr != null) {
                // A throwable adds two more lines: its message, or an empty line if it has none,
                // and then the full stack trace.
                logFileWriter?.write((tr.message?: "") + "\n")
                logFileWriter?.write(tr.stackTraceToString() + "\n")
            }

            logFileWriter?.flush()
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

}
