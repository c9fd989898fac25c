/*
 * Filters a list of JSON news items on a background task, dropping those whose "i" id already
 * appears in an archive array. The surviving items are handed to a TraVeTin callback from
 * onPostExecute. The task starts itself in its init block, so constructing it is enough to run it,
 * and the callback receives the result once.
 */
package com.lorrolin.chelseanews247

import com.lorrolin.chelseanews247.async.AsyncTask

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class XoaTinDeTai(private val archived: JSONArray, private val list: ArrayList<JSONObject>, private val traVeTin: TraVeTin) : AsyncTask<Void, Void, JSONArray>() {

    override fun onBackgroundError(e: Exception?) {

    }

    // Keeps only the items of list whose "i" is not already in archived
    override fun doInBackground(params: Void?): JSONArray {
        val result = JSONArray()
        for (obj in list) {
            // The check compares each list item against every archive entry. With list ids 1, 2, 3
            // and archive ids 2, the result is [1, 3]. A JSONException ends the scan with daCo
            // still false, so an item without a readable "i" is kept. Duplicate ids within the
            // list are all kept.
            var daCo = false
            try {
                val idTin = obj.getLong("i")
                for (i in 0 until archived.length()) {
                    if (archived.getJSONObject(i).getLong("i") == idTin) {
                        daCo = true
                        break
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            if (!daCo) {
                result.put(obj)
            }
        }
        return result
    }

    override fun onPostExecute(res: JSONArray) {
        super.onPostExecute(res)
        // The array passed on may be empty when every item was archived.
        traVeTin.traVe(res)
    }

    init {
        execute()
    }

    interface TraVeTin {
        fun traVe(arr: JSONArray)
    }
}
