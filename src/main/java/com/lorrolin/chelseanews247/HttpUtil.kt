/*
 * Wraps OkHttp GET requests: the raw overload enqueues on a new client and returns the Call, and
 * the activity overload turns the reply into a TraVeHttp call on the UI thread. Only status 200
 * passes the body; other statuses, network failures and read errors pass null. The callback and
 * activity are kept in fields that the OkHttp callback reads later.
 */
package com.lorrolin.chelseanews247

import androidx.appcompat.app.AppCompatActivity
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class HttpUtil {

    private var saveHtml: String? = null
    private lateinit var saveTraVe: TraVeHttp
    private lateinit var saveContext: AppCompatActivity

    /**
     * The call runs asynchronously, and the callback runs on an OkHttp thread.
     */
    operator fun get(url: String, callback: Callback): Call {

        val request = Request.Builder()
            .url(url)
            .build()

        val client = OkHttpClient()
        val call = client.newCall(request)
        call.enqueue(callback)
        return call
    }

    fun get(ct: AppCompatActivity, url: String, traVeHttp: TraVeHttp) {
        saveTraVe = traVeHttp
        saveContext = ct
        get(url, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                saveContext.runOnUiThread { saveTraVe.traVe(null) }
            }

            override fun onResponse(call: Call, response: Response) {
                saveHtml = try {
                    // Non-200 responses are closed without reading the body.
                    if (response.code == 200) {
                        response.body?.string()
                    } else {
                        response.close()
                        null
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                }

                saveContext.runOnUiThread { saveTraVe.traVe(saveHtml) }
            }
        }
        )
    }


    /**
     * Receives null for any failure or non-200 status, otherwise the body, which may be empty.
     */
    interface TraVeHttp {
        fun traVe(value: String?)
    }
}
