/*
 * Fills rows of cell_menu from the current MhHome activity's menuData list, each row showing the
 * item's "title" string. Click listeners are attached only when a row is first inflated, on
 * lblTitle or on the whole row if it has no lblTitle, and they hand the tapped view's tag to
 * selectedMenu.
 */
package com.lorrolin.chelseanews247

import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import org.json.JSONException
import org.json.JSONObject

class CellMenu : ArrayAdapter<JSONObject?>(
    MhHome.currentActivity(), R.layout.cell_menu, MhHome.currentActivity().menuData!!
) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var cv = convertView
        if (cv == null) {
            cv = MhHome.currentActivity().layoutInflater.inflate(R.layout.cell_menu, parent, false)
            val tv = cv.findViewById<TextView>(R.id.lblTitle)
            if (tv == null) {
                cv.setOnClickListener { v -> MhHome.currentActivity().selectedMenu(v.tag) }
            } else {
                tv.setOnClickListener { v -> MhHome.currentActivity().selectedMenu(v.tag) }
            }
        }
        // The row and lblTitle are re-tagged with the position on every call, because a recycled
        // row keeps its first listener and only the tag tells selectedMenu which item was tapped.
        cv!!.tag = position
        if (MhHome.currentActivity().menuData == null) {
            return cv
        }
        if (position >= MhHome.currentActivity().menuData!!.size) {
            return cv
        }
        val tv = cv.findViewById<TextView>(R.id.lblTitle)
        tv.tag = position
        val data = MhHome.currentActivity().menuData!!.get(position)
        try {
            tv.text = data!!.getString("title")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return cv
    }
}
