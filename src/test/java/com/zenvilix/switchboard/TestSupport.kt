package com.zenvilix.switchboard

import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.net.InetSocketAddress
import java.net.Socket
import java.time.Duration

/** Starts stubs/switchboard_stub.py as its own process, on the ports and host names the app uses. */
class StubServer(data: File = File("stubs/data.json")) : AutoCloseable {
    val uploads: File = File("target/stub/uploads-test").apply { deleteRecursively() }
    private val process = ProcessBuilder(
        "python3", "stubs/switchboard_stub.py", "--data", data.path, "--uploads", uploads.path
    ).redirectErrorStream(true).redirectOutput(File("target/stub/stub.log")).start()

    init {
        val deadline = System.currentTimeMillis() + 10_000
        while (!listening(443) || !listening(4096)) {
            check(process.isAlive && System.currentTimeMillis() < deadline) { "stub did not start" }
            Thread.sleep(50)
        }
    }

    private fun listening(port: Int) =
        runCatching { Socket().use { it.connect(InetSocketAddress("127.0.0.1", port), 200) } }.isSuccess

    override fun close() {
        process.destroy()
        process.waitFor()
    }
}

val appContext: Context get() = RuntimeEnvironment.getApplication()

/** The LAN IP setting points at this machine in every test; a token may be stored as Log In would. */
fun startMain(vaultToken: String? = null): ActivityController<MainActivity> {
    appContext.getSharedPreferences("switchboard_settings", Context.MODE_PRIVATE).edit()
        .putString("pc_lan_ip", "127.0.0.1").commit()
    if (vaultToken != null) {
        appContext.getSharedPreferences("switchboard_vault", Context.MODE_PRIVATE).edit()
            .putString("vault_email", "sam@example.com").putString("vault_token", vaultToken).commit()
    }
    return Robolectric.buildActivity(MainActivity::class.java).setup()
}

const val TOKEN = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef"

/** Runs the main looper (with a little clock for layout frames) until [done] holds. */
fun waitFor(what: String = "condition", timeoutMs: Long = 15_000, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (done()) return
        check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}

/** Posts JSON to the stand-in as another client would; returns the status. */
fun postJson(url: String, body: String): Int {
    val conn = java.net.URL(url).openConnection() as java.net.HttpURLConnection
    conn.requestMethod = "POST"
    conn.doOutput = true
    conn.outputStream.use { it.write(body.toByteArray()) }
    return conn.responseCode
}

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()
