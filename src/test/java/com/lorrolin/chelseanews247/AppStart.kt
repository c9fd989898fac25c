package com.lorrolin.chelseanews247

import java.io.File
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts the app in Robolectric against the stand-in news server and prints the home screen. */
@RunWith(RobolectricTestRunner::class)
class AppStart : Harness() {
    @Test
    fun start() {
        // The path is resolved against the test's working directory.
        val home = launch(JSONObject(File("stubs/news.json").readText()))
        println(text(home.window.decorView, R.id.lblTitle))
        // Prints every row the adapter holds after the first load.
        for (i in 0 until home.lvTin.adapter.count) {
            val row = row(home, i)
            println("- " + text(row, R.id.lblTitle))
            println("  " + text(row, R.id.lblTime))
            println("  " + text(row, R.id.lblDes))
        }
    }
}
