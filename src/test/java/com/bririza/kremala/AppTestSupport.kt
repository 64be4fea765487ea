package com.bririza.kremala

import android.app.Activity
import android.app.Application
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingClient
import com.bririza.kremala.model.db.AppRoomDatabase
import com.facebook.login.LoginManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.squareup.picasso.PicassoProvider
import okhttp3.Protocol
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.net.InetAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * Stand-in for the game's functions server (https://functions.example, https://score-service.example): MockWebServer
 * over HTTPS on port 443, answering 200 and recording "host/path?query" of each request. The argLine's hosts file
 * points both names at this machine, and its trust store gets the server's certificate before the first request.
 */
object FunctionsServer {
    /**
     * Copy-on-write, because the server thread adds entries while the test thread reads them.
     */
    val requests: MutableList<String> = CopyOnWriteArrayList()
    private var server: MockWebServer? = null

    @Synchronized
    fun start() {
        // Port 443 can be bound once per process. Later calls keep the running server, and the
        // lock makes concurrent first calls start only one.
        if (server != null) return
        val certificate = HeldCertificate.Builder()
            .addSubjectAlternativeName("functions.example")
            .addSubjectAlternativeName("score-service.example")
            .build()
        val trustStore = KeyStore.getInstance("PKCS12")
        trustStore.load(null, null)
        trustStore.setCertificateEntry("functions", certificate.certificate())
        // Both javax.net.ssl properties must be set. The store is written before the server
        // starts, so the first request already trusts the certificate.
        val path = File(System.getProperty("javax.net.ssl.trustStore"))
        path.parentFile.mkdirs()
        FileOutputStream(path).use { trustStore.store(it, System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()) }
        server = MockWebServer().apply {
            useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
            setProtocols(listOf(Protocol.HTTP_1_1))
            setDispatcher(object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    // The Host header plus path is URL-decoded, so tests match plain text such as
                    // "score=150".
                    requests.add(URLDecoder.decode(request.getHeader("Host") + request.path, "UTF-8"))
                    // An empty MockResponse answers 200 with no body.
                    return MockResponse()
                }
            })
            start(InetAddress.getByName("127.0.0.1"), 443)
        }
    }
}

val app: Application get() = RuntimeEnvironment.getApplication()

/**
 * Fresh stand-ins, Room database, view-model factory (it keeps the first test's Application) and snackbar queue for
 * each test: these live as long as the process and would carry one test's state into the next.
 */
fun resetApp() {
    FunctionsServer.start()
    // The server outlives each test. Clearing its requests means each test sees only its own.
    FunctionsServer.requests.clear()
    // These private static field names must match the libraries. Otherwise getDeclaredField throws
    // NoSuchFieldException.
    FirebaseDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    AppRoomDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
        .apply { isAccessible = true }.set(null, null)
    // Each test starts signed out and with no Facebook account held.
    FirebaseAuth.getInstance().signOut()
    LoginManager.getInstance().holdAccount(null, null, null)
    BillingClient.setItemOwned("noads", false)
    // Picasso is set up again for each test.
    Robolectric.setupContentProvider(PicassoProvider::class.java)
}

val database get() = FirebaseDatabase.getInstance().reference

fun goOffline() {
    shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
}

/** Signs in through the app's own login screen with the Facebook stand-in holding this account. */
fun signIn(uid: String, name: String) {
    LoginManager.getInstance().holdAccount(uid, name, "https://photos.example/$uid.png")
    Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        .findViewById<Button>(R.id.login_facebook_button).performClick()
    waitFor("sign-in") { FirebaseAuth.getInstance().currentUser != null }
}

/** Runs the main looper (its clock moving on) until the condition holds, while Room, coroutines and OkHttp work. */
fun waitFor(what: String, condition: () -> Boolean) {
    // There are at most 500 rounds, each moving looper time on by 100 ms and sleeping 20 ms of
    // real time. That is up to 50 s of looper time before the wait fails.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (condition()) return
        // The real sleep lets Room, coroutine and OkHttp threads move on between looper steps.
        Thread.sleep(20)
    }
    throw AssertionError("timed out waiting for $what")
}

/** The texts of the shown TextViews and buttons under a view, in layout order. */
fun texts(view: View): List<String> = when {
    // A hidden view drops its whole subtree, even children marked visible.
    view.visibility != View.VISIBLE -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    // Buttons are TextViews, so their labels are included. Empty texts are skipped.
    view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
    else -> emptyList()
}

fun screen(activity: Activity) = texts(activity.window.decorView)

/**
 * Gives null while no snackbar is shown.
 */
fun snackbarText(activity: Activity) =
    activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun FragmentActivity.shownFragment(containerId: Int) = supportFragmentManager.findFragmentById(containerId)

/** Taps the letter buttons, which carry their letter as tag. */
fun Activity.tap(vararg letters: Char) =
    letters.forEach { window.decorView.findViewWithTag<Button>(it.toString()).performClick() }

/** Starts MainActivity and selects a bottom-navigation item, waiting for its fragment. */
fun openTab(itemId: Int, fragmentClass: Class<*>): MainActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Setting the selected item runs the navigation listener, as a tap would.
    main.findViewById<BottomNavigationView>(R.id.main_bottom_navigation).selectedItemId = itemId
    waitFor(fragmentClass.simpleName) { fragmentClass.isInstance(main.shownFragment(R.id.main_fragment_container)) }
    return main
}

/** The rows of a Room table, read off the main thread as Room requires. */
fun storedRows(table: String): Int {
    var count = 0
    // Room throws on main-thread queries. join waits for the thread, so count is set and visible
    // before it is returned.
    thread { count = AppRoomDatabase.getDatabase(app).query("SELECT * FROM $table", null).use { it.count } }.join()
    return count
}
