/*
 * Tests the app's upgrade flow against a local HTTPS server that serves a version JSON and a
 * 40,000-byte APK. UpgradeManager.check either reports no upgrade or shows a dialog, depending on
 * the served version, and UpgradeFileDownloader saves the APK into app files and returns a content
 * URI. Tests change version between checks, and the server reads it on every request, so one
 * server can answer several versions in turn. The server's TLS context is built once per JVM by
 * running keytool, and the same keystore becomes the JVM trust store, so client connections accept
 * the server.
 */
package info.myun.upgrade

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import info.myun.AppTest
import info.myun.deepaiapp.MainActivity
import info.myun.deepaiapp.upgrade.AppUpgradeStrategy
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The version server is a stand-in on this machine: the test hosts file points downloads.example
 * at it, and its certificate, made for the test, is trusted.
 */
class UpgradeTest : AppTest() {
  /**
   * Bytes 0, 1, 2 and so on, wrapping every 256, so a truncated or reordered download fails the
   * array comparisons.
   */
  private val apk = ByteArray(40_000) { it.toByte() }
  private var version = versionJson(4, force = false)
  private var server: HttpsServer? = null

  /**
   * In the tests below, code 3 gives no upgrade while codes 4 and 5 are offered.
   */
  private fun versionJson(code: Int, force: Boolean) =
    """{"versionCode":$code,"versionName":"1.0.$code","packageName":"com.luotianai",""" +
      """"downloadUrl":"https://downloads.example/app.apk","message":"修复已知问题","force":$force}"""

  private fun startServer() {
    // The port is fixed at 443 because the served downloadUrl carries no port.
    server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
      httpsConfigurator = HttpsConfigurator(serverContext)
      createContext("/") { exchange ->
        val body = when (exchange.requestURI.path) {
          "/driver/android/version_info_v2.json" -> version.toByteArray()
          "/app.apk" -> apk
          else -> null
        }
        // A length of -1 means no body, which is what a 404 sends. The body stream is still closed
        // below to end the exchange.
        exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
        exchange.responseBody.use { if (body != null) it.write(body) }
      }
      start()
    }
  }

  @After
  fun stopServer() = server?.stop(0) ?: Unit

  private class Checked : VersionCheckCallback {
    /**
     * Null until a callback fires, then names the callback.
     */
    var result: String? = null
    override fun onUpgradeNone() { result = "none" }
    override fun onUpgradeCancel() { result = "cancel" }
  }

  private fun check(): Pair<Checked, AlertDialog?> {
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    val checked = Checked()
    UpgradeManager.check(activity, AppUpgradeStrategy, checked)
    // Returns on whichever comes first, a callback or a dialog. The latest dialog carries over
    // between checks, so a dialog left from an earlier check also ends the wait.
    await { checked.result != null || ShadowDialog.getLatestDialog() != null }
    return checked to ShadowDialog.getLatestDialog() as AlertDialog?
  }

  @Test
  fun mainActivityOffersNewerVersionAndInstallsIt() {
    startServer()
    Robolectric.buildActivity(MainActivity::class.java).setup()
    // MainActivity runs the version check by itself at setup, and the served code 4 brings up the
    // dialog.
    await { ShadowDialog.getLatestDialog() != null }
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    assertEquals("修复已知问题", dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
    var installer: Intent? = null
    // The view intent is started on the application, not the activity, and only after the
    // download, so it is captured inside the wait.
    await { shadowOf(app).nextStartedActivity?.also { installer = it } != null }
    assertEquals(Intent.ACTION_VIEW, installer!!.action)
    assertEquals("application/vnd.android.package-archive", installer!!.type)
    assertTrue(installer!!.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    // Reading through the granted content URI must return exactly the served bytes.
    assertArrayEquals(apk, app.contentResolver.openInputStream(installer!!.data!!)!!.use { it.readBytes() })
  }

  @Test
  fun sameVersionCancelForcedAndUnreachableServer() {
    startServer()
    version = versionJson(3, force = false)
    assertEquals("none", check().first.result)

    version = versionJson(5, force = false)
    val (cancelled, dialog) = check()
    dialog!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
    idle()
    assertEquals("cancel", cancelled.result)

    version = versionJson(5, force = true)
    // A forced upgrade hides the cancel button.
    assertFalse(check().second!!.getButton(DialogInterface.BUTTON_NEGATIVE).isShown)

    server!!.stop(0)
    server = null
    // Clears the dialog left by the earlier checks, which would otherwise end check's wait at
    // once.
    ShadowDialog.reset()
    // An unreachable server also ends in no upgrade.
    assertEquals("none", check().first.result)
  }

  private class Download : UpgradeFileDownloadListener {
    val progress = mutableListOf<Long>()
    var uri: Uri? = null
    var failure: String? = null
    /**
     * Every progress call must report the full 40,000 bytes as the total.
     */
    override fun onProgress(currentByteSize: Long, totalByteSize: Long) { progress.add(currentByteSize); assertEquals(40_000L, totalByteSize) }
    override fun onSuccess(uri: Uri) { this.uri = uri }
    override fun onFailure(msg: String) { failure = msg }
  }

  private fun download(url: String, cancel: Boolean = false): Download {
    val download = Download()
    val cancelable = UpgradeFileDownloader().download(app, url, download)
    // Cancelling right after the start must stop the download before any progress or outcome is
    // reported.
    if (cancel) cancelable.cancel()
    await { download.uri != null || download.failure != null }
    return download
  }

  @Test
  fun downloaderReportsProgressFailuresAndCancel() {
    startServer()
    val done = download("https://downloads.example/app.apk")
    assertEquals(40_000L, done.progress.last())
    // Progress ends at the full size and never goes backwards.
    assertEquals(done.progress.sorted(), done.progress)
    assertEquals(Uri.parse("content://com.luotianai.upgradeFileProvider/upgrade/upgrade.apk"), done.uri)
    assertArrayEquals(apk, File(app.filesDir, "upgrade.apk").readBytes())

    // A non-HTTPS scheme fails with its own message, and a 404 fails with the response-error
    // message.
    assertEquals("不支持的下载协议", download("ftp://downloads.example/app.apk").failure)
    assertEquals("服务响应异常", download("https://downloads.example/missing.apk").failure)
    val cancelled = download("https://downloads.example/app.apk", cancel = true)
    assertTrue(cancelled.progress.isEmpty())
    assertNull(cancelled.uri ?: cancelled.failure)
  }

  companion object {
    /** The server's TLS context, with a certificate for downloads.example that the JVM trusts. */
    private val serverContext: SSLContext by lazy {
      // Only the unique path is kept. The empty temp file is deleted so keytool creates the store
      // there, and the path is removed when the JVM exits.
      val keystore = File.createTempFile("downloads", ".p12").apply { delete(); deleteOnExit() }
      val keytool = File(System.getProperty("java.home"), "bin/keytool").path
      // The certificate's CN and DNS SAN name the host the client requests, so hostname checks
      // pass.
      val made = ProcessBuilder(
        keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=downloads.example",
        "-ext", "SAN=dns:downloads.example", "-validity", "2", "-storetype", "PKCS12",
        "-keystore", keystore.path, "-storepass", "changeit"
      ).inheritIO().start().waitFor()
      // This is the standard library check, not the test's check(). A nonzero keytool exit stops
      // setup here.
      check(made == 0) { "keytool failed" }
      // JVM-wide trust settings point at the same store, so the self-signed server certificate is
      // trusted by SSL contexts created after this point.
      System.setProperty("javax.net.ssl.trustStore", keystore.path)
      System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
      System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
      val keys = KeyStore.getInstance("PKCS12").apply { keystore.inputStream().use { load(it, "changeit".toCharArray()) } }
      val managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, "changeit".toCharArray()) }
      // Supplies only key managers. The null trust managers and random source fall back to the
      // defaults.
      SSLContext.getInstance("TLS").apply { init(managers.keyManagers, null, null) }
    }
  }
}
