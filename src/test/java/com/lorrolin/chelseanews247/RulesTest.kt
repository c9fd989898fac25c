/*
 * Checks rules of AppData, XoaTinDeTai and CheckRateApp directly, without the UI: stored-list
 * order, duplicates and size, skipping archived items, open counting and the rating flag. The last
 * test launches MhHome to check the time text of rows.
 */
package com.lorrolin.chelseanews247

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest : Harness() {
    @Test
    fun storedListsKeepDescendingUniqueIdsUpTo150() {
        // The repeated 7 is stored once, and ids are kept in descending order whatever the order
        // of adding.
        for (i in listOf(5L, 9L, 7L, 7L)) AppData.themDl(app, "Favorite", item(i))
        // An item with no "i" is not stored.
        AppData.themDl(app, "Favorite", JSONObject().put("t", "no id"))
        assertEquals(listOf(9L, 7L, 5L), ids("Favorite"))
        AppData.xoaDl(app, "Favorite", 7)
        assertEquals(listOf(9L, 5L), ids("Favorite"))
        // With 151 items the list keeps 150, the highest ids, so id 1 is dropped.
        for (i in 1L..151L) AppData.themDl(app, "Archived", JSONObject().put("i", i))
        assertEquals((151L downTo 2L).toList(), ids("Archived"))
        AppData.luuJs(app, "Archived", "not an array")
        // A stored value that isn't a JSON array reads as an empty list.
        assertEquals(0, AppData.layDl(app, "Archived").length())
    }

    @Test
    fun archivingSkipsWhatIsArchived() {
        var left: JSONArray? = null
        // Items of the second list whose ids are in the first are dropped; the result comes back
        // through the callback, off the test thread.
        XoaTinDeTai(JSONArray("""[{"i":1},{"i":3}]"""), AppData.jaToAl(JSONArray("""[{"i":1},{"i":2},{"i":3},{"i":4}]""")),
            object : XoaTinDeTai.TraVeTin { override fun traVe(arr: JSONArray) { left = arr } })
        waitFor { left != null }
        assertEquals("""[{"i":2},{"i":4}]""", left.toString())
    }

    @Test
    fun opensAreCountedPerVersionUpTo20000AndRatingAsksOnce() {
        val prefs = app.getSharedPreferences("MySharedPreference", 0)
        // The app's start in the test has already counted one open.
        assertEquals(1, prefs.getInt("KeyNumberOfAccess3.2", 0))
        prefs.edit().putInt("KeyNumberOfAccess3.2", 20000).commit()
        CheckRateApp.moUngDung(app)
        // 20000 is the ceiling, so one more open leaves the count there.
        assertEquals(20000, CheckRateApp.laySoLan(app))
        val activity = Robolectric.buildActivity(MhContact::class.java).setup().get()
        CheckRateApp.setRatedApp(activity)
        // Once setRatedApp has run, the rating prompt is not shown again.
        assertFalse(CheckRateApp.checkToShowRate(activity))
    }

    @Test
    fun timeTextStepsWithAndWithoutServerTime() {
        val ages = listOf(0L, 1L, 5L, 60L, 180L, 1440L, 4320L)
        val home = launch(data(ages.mapIndexed { k, age -> item(200L - k, age) } + item(1)))
        // Ages in minutes map to steps: 0 is "Just now", 60 is "1 hour ago", 1440 is "1 day ago".
        assertEquals(listOf("Just now", "1 minute ago", "5 minutes ago", "1 hour ago", "3 hours ago", "1 day ago", "3 days ago"),
            ages.indices.map { text(row(home, it), R.id.lblTime).substringAfter(" - ") })
        val zone = TimeZone.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"))
            // With serverDatetime 0 and a default zone two hours ahead of UTC, a date written in
            // UTC 3 hours 1 minute ago still shows 3 hours.
            home.serverDatetime = 0
            val utc = SimpleDateFormat(app.getString(R.string.date_format), Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            home.dsTin!![0].put("d", utc.format(Date(System.currentTimeMillis() - 3 * 3600000 - 60000)))
            assertEquals("sport.example - 3 hours ago", text(row(home, 0), R.id.lblTime))
        } finally {
            // The default zone is JVM-wide, so it is restored for the tests that follow.
            TimeZone.setDefault(zone)
        }
    }
}
