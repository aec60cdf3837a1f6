/*
 * Writes error entries into one log file per day under the app's external cache directory and
 * deletes daily files that are at least 30 days old. Each call to error appends a timestamped line
 * with a tag. It then adds the throwable's message and stack trace when one is given, and finally
 * runs the cleanup over the folder.
 */
package info.myun.webapp

import android.content.Context
import android.text.format.DateFormat
import android.util.Log
import androidx.core.os.ConfigurationCompat
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar

internal class HybridLogManager {
    companion object {
        private const val LOG_DIR_NAME = "WebAppLog"
        private const val LOG_FILE_NAME = "%s.log"

        /**
         * 记录异常Log
         */
        fun error(context: Context, tag: String, message: String, throwable: Throwable? = null) {
            val cacheDir = context.externalCacheDir
            val logDir = File(cacheDir, LOG_DIR_NAME)
            // If the folder is missing and cannot be created, the error only goes to Logcat, and
            // no cleanup runs.
            if (!logDir.exists() && !logDir.mkdirs()) Log.e("HybridLogManager", "WebApp日志文件夹创建失败")
            else {
                // The file is named after the current day in yyyy-MM-dd form plus .log, so every
                // entry from the same day lands in one file.
                val logFile = File(logDir, String.format(LOG_FILE_NAME, DateFormat.format("yyyy-MM-dd", Calendar.getInstance())))
                if (!logFile.exists() && !logFile.createNewFile()) Log.e("HybridLogManager", "WebApp日志文件创建失败")
                else {
                    // The file is opened in append mode, so entries already written earlier that
                    // day are kept.
                    val writer = FileWriter(logFile, true)
                    writer.append(DateFormat.format("yyyy-MM-dd hh:mm:ss", Calendar.getInstance()).toString() + " [${tag}]: " + message).append('\n')
                    // The stack trace is printed through a PrintWriter that wraps the same writer,
                    // so it follows the message line.
                    if (throwable != null) writer.append("throwable: ${throwable.message}").append('\n').also { throwable.printStackTrace(PrintWriter(writer)) }
                    writer.close()
                }
                clearInvalidLog(context, logDir)
            }
        }

        private fun clearInvalidLog(context: Context, logDir: File) {
            @Suppress("SpellCheckingInspection")
            val sdf = SimpleDateFormat("yyyy-MM-dd", ConfigurationCompat.getLocales(context.resources.configuration)[0])
            logDir.list()?.filter {
                // parse reads only the leading yyyy-MM-dd part of the file name and ignores the
                // .log suffix.
                val date = sdf.parse(it)
                if (date != null) {
                    val c = GregorianCalendar()
                    c.time = date
                    (GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)).let { logDay ->
                        (GregorianCalendar().let { now -> GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE)) }.timeInMillis
                                - logDay.timeInMillis) / 1000 / 60 / 60 / 24
                    } >= 30)
                } else false
            }?.map { File(logDir, it) }?.onEach { file -> println(file.delete()) }
        }
    }
}
