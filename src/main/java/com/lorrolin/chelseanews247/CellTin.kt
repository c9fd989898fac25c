/*
 * An ArrayAdapter that renders each JSON news object in the activity's dsTin list as a row showing
 * an HTML title, the source domain with a relative age, a description and an image fetched by id.
 * Recycled rows keep the click listeners set when they were inflated and find their current row
 * through the position written into the tags on every bind. Binding the last row outside offline
 * mode requests the next page, adds items with unseen ids and refreshes the list. A tap stores the
 * row in selectedNews, may show an interstitial ad, then opens MhWebDoc, while the delete button
 * removes the row from storage and from the list.
 */
package com.lorrolin.chelseanews247

import android.content.Intent
import android.os.Build
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.squareup.picasso.Picasso
import java.net.URI
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject

/**
 * getView reads rows straight from dsTin by position.
 */
class CellTin :
    ArrayAdapter<JSONObject>(MhHome.currentActivity(), R.layout.view_tin, MhHome.currentActivity().dsTin!!) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // Assign the view we are converting to a local variable
        var view = convertView

        // First check to see if the view is null. if so, we have to inflate it.
        if (view == null) {
            view = MhHome.currentActivity().layoutInflater.inflate(R.layout.view_tin, parent, false)

            // Listeners are attached only at inflation, so they read the row from the tag rather
            // than capturing position; the bounds check covers a list that shrank after the row
            // was bound.
            view.findViewById<RelativeLayout>(R.id.vImg).setOnClickListener { view ->
                val row = view.tag.toString().toInt()
                if (row < MhHome.currentActivity().dsTin!!.size) {
                    selectedNews = MhHome.currentActivity().dsTin!![row]
                    showAdsAndDocTin()
                }
            }
            view.findViewById<Button>(R.id.bXoa).setOnClickListener { view2 ->
                val row = view2.tag.toString().toInt()
                if (row < MhHome.currentActivity().dsTin!!.size) {
                    xoaTin(MhHome.currentActivity().dsTin!![row])
                } }
        }
        // Tags are refreshed on every bind, before the early return below, so recycled views act
        // on their new row.
        view!!.findViewById<RelativeLayout>(R.id.vImg).tag = position
        view.tag = position

        val bXoa = view.findViewById<Button>(R.id.bXoa)
        // The delete button appears only when isOffNews() is true.
        bXoa.visibility = if (MhHome.currentActivity().isOffNews()) View.VISIBLE else View.GONE
        bXoa.tag = position


        // A position past the end of dsTin returns the view with only its tags and button updated.
        if (position >= MhHome.currentActivity().dsTin!!.size) return view

        val jsonObject = MhHome.currentActivity().dsTin!![position]

        // The ad container lives in the row at position 2, and loadAdsTool runs each time that row
        // is bound.
        if (position == 2) {
            MhHome.currentActivity().saveViewAds = view.findViewById(R.id.viewAd)
            MhHome.currentActivity().loadAdsTool()
        }

        val lblTitle = view.findViewById<TextView>(R.id.lblTitle)

        try {
            // API 24 and above take the flags overload of fromHtml, older versions the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) lblTitle.text = Html.fromHtml(jsonObject.getString("t"),
                Html.FROM_HTML_MODE_LEGACY)
            else lblTitle.text = Html.fromHtml(jsonObject.getString("t"))
            val mess = jsonObject.getString("m").trim()
            var domainName = getDomainName(jsonObject.getString("l"))
            val lbltime = view.findViewById<TextView>(R.id.lblTime)
            domainName = if (domainName.isNotEmpty()) "$domainName - ${layGio(jsonObject.getString("d"))}" else layGio(jsonObject.getString("d"))
            lbltime.text = domainName
            // A trimmed description shorter than 5 characters is blanked.
            view.findViewById<TextView>(R.id.lblDes).text = if (mess.length < 5) "" else mess
            Picasso.get().load("http://images.example/nimgs/" + jsonObject.getLong("i") + ".jpeg")
                .error(R.mipmap.lunch).placeholder(R.mipmap.lunch)
                .into(view.findViewById<ImageView>(R.id.img))

            // The last row can bind many times while scrolling, so curId makes each last id
            // trigger a single request, and it is set before the request, so a failed load is not
            // retried until the last id changes.
            if (position == MhHome.currentActivity().dsTin!!.size - 1 && !MhHome.currentActivity().isOffNews()) {
                val newsId = MhHome.currentActivity().dsTin!![position].getLong("i")

                val url = MhHome.currentActivity().createLink(newsId)
                if (newsId != curId) {
                    curId = newsId
                    MhHome.currentActivity().pDangTai.visibility = View.VISIBLE


                    HttpUtil().get(MhHome.currentActivity(), url, object : HttpUtil.TraVeHttp {
                        override fun traVe(value: String?) {
                            // The spinner is hidden on every reply, including failures, which
                            // arrive as null.
                            MhHome.currentActivity().pDangTai.visibility = View.GONE
                            if (value == null || value.isEmpty()) return

                            try {
                                val array = JSONObject(value).getJSONArray("Table")
                                val alNew = AppData.jaToAl(array)

                                // Items whose id is already in dsTin are skipped, so overlapping
                                // pages add no duplicate rows.
                                for (news in alNew) {
                                    if (MhHome.currentActivity().dsTin!!.none { it.getLong("i") == news.getLong("i") }) MhHome.currentActivity().dsTin!!.add(news)
                                }

                                // A page of only duplicates still triggers a refresh, because the
                                // check is on the page size.
                                if (alNew.size > 0) (MhHome.currentActivity().lvTin.adapter as CellTin).notifyDataSetChanged()
                            } catch (e: NullPointerException) {
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }

                        }
                    })
                }
            }
        } catch (e: JSONException) {
            // A missing key stops binding at that point, and fields not yet set keep whatever the
            // recycled view held.
            e.printStackTrace()
        }

        return view
    }

    private fun getDomainName(url: String): String {
        return try {
            var domain = URI(url.lowercase(Locale.getDefault())).host
            if (domain.startsWith("www.")) {
                domain = domain.substring(4)
            }
            domain
        } catch (ex: Exception) {
            ""
        }

    }

    /**
     * typeRead starts at MhHome.readType, becomes 2 when "c" is false and 0 in the archived list;
     * only type 0 with an adsTool shows an interstitial, and docTin runs after it whether or not
     * it showed.
     */
    private fun showAdsAndDocTin() {
        var typeRead = MhHome.readType
        if (!selectedNews.getBoolean("c")) typeRead = 2
        val isOffline = MhHome.currentActivity().getTypeOfNews() == MhHome.currentActivity().getString(R.string.archived)
        if (isOffline) typeRead = 0


        if (MhHome.currentActivity().adsTool != null && typeRead == 0) {
            MhHome.currentActivity().adsTool!!.showAdsInterstitial(object : AdsTool.BlockAdsInterstitial {
                override fun goiLai(show: Boolean) {
                    docTin()
                }
            })
        } else {
            docTin()
        }

    }

    /**
     * Here "c" false changes typeRead to 2 only when readType is 0, and the archived list still
     * forces 0; type 0 sends the whole JSON as "News", any other type sends only link "l" with ads
     * disabled.
     */
    private fun docTin() {
        var typeRead = MhHome.readType
        if (!selectedNews.getBoolean("c") && typeRead == 0) typeRead = 2
        val isOffline = MhHome.currentActivity().getTypeOfNews() == MhHome.currentActivity().getString(R.string.archived)
        if (isOffline) typeRead = 0
        MhHome.currentActivity().logEvent("Doc tin", "" + selectedNews.getLong("i"))
        if (typeRead == 0) {
            val i = Intent(MhHome.currentActivity(), MhWebDoc::class.java)
            i.putExtra("Data", selectedNews.toString())
            i.putExtra("Type", "News")
            MhHome.currentActivity().startActivity(i)
        } else {
            val i = Intent(MhHome.currentActivity(), MhWebDoc::class.java)
            i.putExtra("Data", selectedNews.getString("l"))
            i.putExtra("Type", "View Source News")
            i.putExtra("CanShowAds", false)
            MhHome.currentActivity().startActivity(i)
        }
    }

    /**
     * Parses dtStart with the date_format resource in Locale.US and returns "" if that fails.
     */
    private fun layGio(dtStart: String): String {
        var date: Date? = null
        var format = SimpleDateFormat(MhHome.currentActivity().getString(R.string.date_format), Locale.US)
        try {
            date = format.parse(dtStart)
        } catch (e: ParseException) {
            format = SimpleDateFormat(MhHome.currentActivity().getString(R.string.date_format), Locale.US)
            try {
                date = format.parse(dtStart)
            } catch (e1: ParseException) {

                return ""
            }

        }

        val calender = Calendar.getInstance()
        calender.time = date!!

        val seconds: Long
        if (MhHome.currentActivity().serverDatetime > 0) {
            // time elapsed since loading, plus the server time at loading, minus the news time
            seconds = (System.currentTimeMillis() - MhHome.currentActivity().demGio + MhHome.currentActivity().serverDatetime - calender.timeInMillis) / 1000
        } else {
            // Only whole hours of the raw offset are added, so a +5:30 zone adds 5.
            calender.add(Calendar.HOUR_OF_DAY, TimeZone.getDefault().rawOffset / (60 * 60 * 1000))
            seconds = (System.currentTimeMillis() - calender.timeInMillis) / 1000
        }

        // Integer division rounds down, so 5400 seconds is "1 hour ago", and a future time counts
        // as "Just now".
        return if (seconds < 60) {
            "Just now"
        } else if (seconds < 60 * 60) {
            val m = seconds / 60
            if (m == 1L) "$m minute ago" else "$m minutes ago"
        } else if (seconds < 60 * 60 * 24) {
            val m = seconds / 3600
            if (m == 1L) "$m hour ago" else "$m hours ago"
        } else {

            val m = seconds / (3600 * 24)
            if (m == 1L) "$m day ago" else "$m days ago"
        }

    }

    /**
     * The storage key depends on the list type, archived or favorite; a JSONException from reading
     * "i" skips all removal.
     */
    private fun xoaTin(newsObj: JSONObject) {
        try {
            val name = if (MhHome.currentActivity().getTypeOfNews() == MhHome.currentActivity().getString(R.string.archived)) AppData.KeyArchived else AppData.KeyFavorite
            AppData.xoaDl(MhHome.currentActivity().baseContext, name, newsObj.getLong("i"))

            MhHome.currentActivity().dsTin!!.remove(newsObj)
            (MhHome.currentActivity().lvTin.adapter as CellTin).remove(newsObj)

            (MhHome.currentActivity().lvTin.adapter as CellTin).notifyDataSetChanged()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * This state is shared by every adapter instance for the life of the process.
     */
    companion object {

        /**
         * Set by the image tap before showAdsAndDocTin and docTin read it, which they must not do
         * before it is set.
         */
        private lateinit var selectedNews: JSONObject

        private var curId: Long = 0//id cua tin cuoi cung de load tin cu
    }
}
