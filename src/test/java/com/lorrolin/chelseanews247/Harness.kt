/*
 * Sets up each Robolectric test of the app. Before each test it resets static state the app keeps
 * across activities. It builds news JSON with item, items and data, serves it from a NewsServer
 * and launches MhHome against it. Helpers then wait on the main looper, render list rows, read
 * stored lists, open side-menu entries and answer dialogs. launch has to run before asked, and the
 * server of the last launch is stopped after each test.
 */
package com.lorrolin.chelseanews247

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Shared set-up of the app tests: the stand-in server with the test's data, and MhHome. */
abstract class Harness {
    /**
     * Only the latest launch's server is held, so a test that launches twice stops the earlier one
     * itself.
     */
    var server: NewsServer? = null
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun resetStatics() {
        // These statics live on between tests in one JVM, so a value set by one test would change
        // the next.
        MhHome.readType = 0
        // Reflection with isAccessible reaches the fields whatever their visibility; set(null,
        // ...) works because they are static.
        for ((cls, name, value) in listOf(Triple(CellTin::class.java, "curId", 0L), Triple(CheckRateApp::class.java, "hoi", false))) {
            cls.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
    }

    @After
    fun stopServer() { server?.stop() }

    /**
     * A date in the app's own date_format, minutesAgo before now; 90 gives a row that shows "1
     * hour ago".
     */
    fun date(minutesAgo: Long) =
        SimpleDateFormat(app.getString(R.string.date_format), Locale.US).format(Date(System.currentTimeMillis() - minutesAgo * 60000))

    /**
     * Even ids are top and in category 11, odd ids are not top and in category 12: item(103) gives
     * top false, cate 12.
     */
    fun item(i: Long, minutesAgo: Long = 5, c: Boolean = true, m: String = "Description of $i") = JSONObject()
        .put("i", i).put("t", "<b>Title $i</b>").put("m", m).put("l", "https://www.sport.example/n/$i")
        .put("d", date(minutesAgo)).put("c", c).put("top", i % 2 == 0L).put("cate", 11 + i % 2)
        .put("html", "<p>Article $i</p>")

    /**
     * items(3) gives ids 101, 102 and 103, each 5 minutes old.
     */
    fun items(n: Int) = (1..n).map { item(100L + it) }

    /**
     * putOpt leaves out update when it is null, so the server then sends no update table.
     */
    fun data(items: List<JSONObject>, update: JSONObject? = null): JSONObject = JSONObject()
        .put("items", JSONArray(items))
        .put("more", JSONArray("""[{"Ten":"Fixtures","Id":501,"ngang":false},{"Ten":"Table","Id":502,"ngang":true}]"""))
        .put("cates", JSONArray("""[{"id":11,"lv":1,"ten":"Transfers"},{"id":12,"lv":2,"ten":"Rumours"},{"id":13,"lv":0,"ten":"Cup"}]"""))
        .putOpt("update", update)

    /** With no data, the proxy points at a server that has stopped, so no request is answered. */
    fun launch(data: JSONObject?): MhHome {
        // start sets the JVM proxy to this server, so it has to run before the activity sends its
        // first request.
        server = NewsServer(data ?: JSONObject()).start()
        if (data == null) server!!.stop()
        // Picasso gets its context from this provider, and the test registers it itself before any
        // row loads an image.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val home = Robolectric.buildActivity(MhHome::class.java).setup().get()
        // dsTin being set is taken as the first page having arrived.
        if (data != null) waitFor { home.dsTin != null }
        return home
    }

    /** The list and article requests the server got; Picasso's image requests are left out. */
    fun asked() = server!!.requests.filter { !it.contains("/nimgs/") }

    fun waitFor(condition: () -> Boolean) {
        // 500 rounds of 20 ms sleep give a condition about 10 seconds before the test fails.
        for (i in 0 until 500) {
            // Running the looper's queued tasks delivers results handed to the main thread before
            // each check.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not met in time")
    }

    /**
     * Each call builds a new row with no view to reuse; asking for the last row is also how tests
     * make MhHome load the next page.
     */
    fun row(home: MhHome, position: Int): View = home.lvTin.adapter.getView(position, null, home.lvTin)

    /** The ids of a stored list, in stored order. */
    fun ids(key: String) = AppData.jaToAl(AppData.layDl(app, key)).map { it.getLong("i") }

    fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    fun selectMenu(home: MhHome, title: String) {
        home.findViewById<View>(R.id.bMenu).performClick()
        // Titles must match exactly, including the four leading spaces of a level-2 category such
        // as "    Rumours".
        val position = home.menuData!!.indexOfFirst { it.getString("title") == title }
        val listMenu = home.findViewById<ListView>(R.id.listMenu)
        listMenu.adapter.getView(position, null, listMenu).performClick()
    }

    /**
     * Only the most recent dialog is reachable; the cast fails if no AlertDialog has been shown.
     */
    fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    fun answer(which: Int) {
        dialog().getButton(which).performClick()
        // Idling runs what the button's click posted, so its effects are visible on return.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * nextStartedActivity takes the intent off Robolectric's queue, so each call gives the next
     * started activity.
     */
    fun started(activity: Activity): Intent = shadowOf(activity).nextStartedActivity
}
