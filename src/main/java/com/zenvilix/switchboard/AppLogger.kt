package com.zenvilix.switchboard

import android.content.Context
import android.os.Build
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Local rolling event log for troubleshooting.
 *
 * Writes timestamped entries to `switchboard_events.log` in app-internal storage.
 * No permissions needed. Ring-buffer style: trims when file exceeds [MAX_BYTES].
 *
 * Usage:
 *   AppLogger.i(context, "BRIDGE", "Connected to Mac")
 *   AppLogger.e(context, "TERMINAL", "PTY crash", exception)
 */
object AppLogger {

    /**
     * Tag for logcat only; the on-disk lines carry the caller's tag instead.
     */
    private const val TAG = "SwitchBoardLog"
    private const val LOG_FILE = "switchboard_events.log"
    /**
     * Size cap checked before each append, so the file can exceed it by one line before rolling.
     */
    private const val MAX_BYTES = 256 * 1024L   // 256KB rolling

    /**
     * SimpleDateFormat is not thread-safe, so log() formats under the formatter's own lock.
     */
    private val fmt = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US)
    private val lock = Any()

    private fun file(ctx: Context) = File(ctx.filesDir, LOG_FILE)

    // ── Core write ────────────────────────────────────────────────────────────

    fun log(ctx: Context, tag: String, msg: String) {
        // Line is formatted before taking the lock, so entries from racing threads may land
        // slightly out of timestamp order.
        val line = "${synchronized(fmt) { fmt.format(Date()) }} [$tag] $msg\n"
        // File errors are swallowed so logging never throws into the caller; logcat output below
        // still happens.
        runCatching {
            synchronized(lock) {
                val f = file(ctx)
                // Rolling happens inside the lock so no append can interleave with the rewrite.
                if (f.exists() && f.length() > MAX_BYTES) roll(f)
                f.appendText(line)
            }
        }
        Log.d(TAG, "[$tag] $msg")
    }

    fun i(ctx: Context, tag: String, msg: String)  = log(ctx, tag, "INFO: $msg")
    fun d(ctx: Context, tag: String, msg: String)  = log(ctx, tag, "DEBUG: $msg")
    fun w(ctx: Context, tag: String, msg: String)  = log(ctx, tag, "WARN: $msg")
    fun e(ctx: Context, tag: String, msg: String, t: Throwable? = null) {
        val detail = if (t != null) "$msg (${t.javaClass.simpleName}: ${t.message})" else msg
        log(ctx, tag, "ERROR: $detail")
    }

    /** Keep the most recent half when log grows too large. */
    private fun roll(f: File) {
        runCatching {
            val lines = f.readBytes()
            // Keeps the last MAX_BYTES/2 bytes (128KB); the cut may fall mid-line or mid UTF-8
            // sequence. A file under that size is kept whole.
            val tail = lines.copyOfRange(
                (lines.size - (MAX_BYTES / 2).toInt()).coerceAtLeast(0),
                lines.size
            )
            val tmp = File(f.parentFile, "$LOG_FILE.tmp")
            tmp.writeBytes("...(rolled)...\n".toByteArray() + tail)
            // If the rename fails, the tail is written in place without the "(rolled)" marker.
            if (!tmp.renameTo(f)) { f.writeBytes(tail); tmp.delete() }
        }
    }

    // ── Read / clear ─────────────────────────────────────────────────────────

    fun read(ctx: Context): String = runCatching { file(ctx).readText() }.getOrDefault("")

    fun clear(ctx: Context) {
        runCatching {
            // Delete and the following log call take the lock separately, so another write may
            // slip in between.
            synchronized(lock) { file(ctx).let { if (it.exists()) it.delete() } }
            log(ctx, "LOG", "Log buffer cleared")
        }
    }

    // ── Upload ───────────────────────────────────────────────────────────────

    private const val UPLOAD_HOST   = "https://relay.example/switchboard"
    private const val UPLOAD_API_HOST = "https://api.relay.example"  // fallback

    // Device header prepended to every upload.
    fun header(ctx: Context): String {
        // Missing package info falls back to "unknown" rather than failing the header.
        val pkg   = runCatching { ctx.packageManager.getPackageInfo(ctx.packageName, 0) }.getOrNull()
        val ver   = pkg?.let { "${it.versionName} (${it.longVersionCode})" } ?: "unknown"
        val model = "${Build.MANUFACTURER} ${Build.MODEL}"
        val sdk   = Build.VERSION.SDK_INT
        val rel   = Build.VERSION.RELEASE
        return "----- device $model, Android $rel (SDK $sdk), app $ver -----\n"
    }

    /**
     * Upload the current log as plain text to the log endpoint.
     * [onComplete] may be called from a background thread.
     */
    fun upload(ctx: Context, onComplete: (success: Boolean, message: String) -> Unit) {
        val app = ctx.applicationContext
        // Header is never blank, so the empty check below does not trigger on an empty log file.
        val content = header(app) + read(app)
        if (content.isBlank()) { onComplete(false, "Log is empty"); return }
        kotlin.concurrent.thread {
            // Read token at upload time
            val token = app.getSharedPreferences("switchboard_vault", Context.MODE_PRIVATE)
                .getString("vault_token", "") ?: ""
            // Try the primary URL first, then the fallback
            val urls = listOf(
                "$UPLOAD_HOST/api/log",
                "$UPLOAD_API_HOST/log_upload"
            )
            // Written from inside runCatching and read after the loop; all on this one worker
            // thread.
            var success = false
            var resultMsg = "Upload failed"
            for (urlStr in urls) {
                // Keep any query string out of the log
                val shownUrl = urlStr.substringBefore('?')
                // Each URL is tried in its own runCatching so a network error falls through to the
                // next URL.
                runCatching {
                    val url = java.net.URL(urlStr)
                    val conn = url.openConnection() as java.net.HttpURLConnection
                    conn.requestMethod = "POST"
                    conn.connectTimeout = 10_000
                    conn.readTimeout = 10_000
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8")
                    if (token.isNotBlank()) {
                        conn.setRequestProperty("Authorization", "Bearer $token")
                    }
                    val bytes = content.toByteArray(Charsets.UTF_8)
                    conn.outputStream.use { it.write(bytes) }
                    val code = conn.responseCode
                    conn.disconnect()
                    if (code in 200..299) {
                        success = true
                        resultMsg = "Uploaded (${bytes.size} bytes, HTTP $code)"
                        log(app, "UPLOAD", "Log upload succeeded: HTTP $code")
                        // Leaves only the runCatching block; the break below then stops the loop.
                        return@runCatching
                    }
                    // Non-2xx — try next URL
                    log(app, "UPLOAD", "Upload to $shownUrl returned HTTP $code")
                }.onFailure {
                    log(app, "UPLOAD", "Upload to $shownUrl error: ${it.message}")
                    // Only exceptions overwrite the result message, so a final non-2xx reply
                    // reports the last exception or "Upload failed".
                    resultMsg = "Error: ${it.message}"
                }
                if (success) break
            }
            // Called on the worker thread; callers must post to the main thread for UI work.
            onComplete(success, resultMsg)
        }
    }
}
