package com.lorrolin.chelseanews247

import android.os.Looper
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import java.io.File
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starts the app in Robolectric against the stand-in news server and prints the home screen. */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        NewsServer(JSONObject(File("stubs/news.json").readText())).start()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val home = Robolectric.buildActivity(MhHome::class.java).setup().get()
        for (i in 0 until 100) {
            if (home.dsTin != null) break
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        println(home.findViewById<TextView>(R.id.lblTitle).text)
        val adapter = home.lvTin.adapter ?: return println("(no list)")
        for (i in 0 until adapter.count) {
            val row = adapter.getView(i, null, home.lvTin)
            println("- " + row.findViewById<TextView>(R.id.lblTitle).text)
            println("  " + row.findViewById<TextView>(R.id.lblTime).text)
            println("  " + row.findViewById<TextView>(R.id.lblDes).text)
        }
    }
}
