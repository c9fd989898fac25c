/*
 * Shows a news item or any URL in a WebView, as a base activity whose subclasses call
 * hideActionBar before setContentView and loadControls after it. loadControls reads the "Type",
 * "Data" and "CanShowAds" intent extras. For type "News", Data is parsed as a JSON item whose
 * stored "Html" is shown, or fetched and cached first, and the favourite, share and source buttons
 * are wired to that item. Any other type loads Data as a URL with those buttons hidden.
 * openSourcePage reopens the item's "l" link in MhWebDoc with ads turned off.
 */
package com.lorrolin.chelseanews247

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

open class MhWeb : AppCompatActivity() {
    private lateinit var webView: WebView
    var duLieu: JSONObject? = null
    private lateinit var pDangTai: RelativeLayout
    private lateinit var bFavorite: Button
    private lateinit var bSource: Button
    private lateinit var bShare: Button
    private var adsTool: AdsTool? = null
    private lateinit var bTroVe: Button
    /**
     * Starts true but is replaced by the "CanShowAds" extra in loadControls before any page is
     * loaded, so onPageFinished always sees the intent's value.
     */
    private var canShowAds: Boolean = true

    override fun getAssets(): AssetManager {
        return resources.assets
    }

    protected fun hideActionBar() {
        // requestFeature only takes effect before content is set, which is why the subclasses call
        // this method ahead of setContentView.
        window.requestFeature(Window.FEATURE_ACTION_BAR)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The support and framework action bars are hidden in separate try blocks so a failure on
        // one does not skip the other.
        try {
            if (supportActionBar != null) {
                supportActionBar!!.hide()
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        try {
            if (actionBar != null) {
                actionBar!!.hide()
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    protected fun loadControls() {
        webView = findViewById(R.id.webView)
        pDangTai = findViewById(R.id.pDangTai)
        bFavorite = findViewById(R.id.btnFavorite)
        bSource = findViewById(R.id.bSource)
        bShare = findViewById(R.id.btnShare)
        bTroVe = findViewById(R.id.bTroVe)

        val wSetting = webView.settings
        wSetting.javaScriptEnabled = true

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                pDangTai.visibility = View.GONE
                // onPageFinished fires on every page load, and the null check makes the banner ad
                // load only once per activity.
                if (canShowAds && adsTool == null) {
                    adsTool = AdsTool()
                    adsTool!!.loadAdsBanner(this@MhWeb, findViewById<RelativeLayout>(R.id.adsBannerView), getString(R.string.qc_bn))
                }
                if (!canShowAds) {
                    findViewById<RelativeLayout>(R.id.adsBannerView).visibility = View.GONE
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                pDangTai.visibility = View.VISIBLE
            }
        }

        val lblTitle = findViewById<TextView>(R.id.lblTitle)
        // Both extras are required, because a missing one makes the non-null assertion throw.
        val strType = intent.getStringExtra("Type")!!
        val strData = intent.getStringExtra("Data")!!
        canShowAds = intent.getBooleanExtra("CanShowAds", true)
        if (!canShowAds) {
            findViewById<RelativeLayout>(R.id.adsBannerView).visibility = View.GONE
        }

        bTroVe.setOnClickListener {
            webView.loadData("", null, null)
            finish()
        }
        if (strType == "News") {
            lblTitle.text = getString(R.string.read_news)

            // The toggle removes the item if its "i" id is already stored as a favourite,
            // otherwise it adds the whole item. The selected state is then re-read from storage
            // rather than flipped. duLieu is only read on click, after the parse below has run.
            bFavorite.setOnClickListener {
                if (AppData.ktDl(baseContext, AppData.KeyFavorite, duLieu!!.getLong("i"))) {
                    AppData.xoaDl(baseContext, AppData.KeyFavorite, duLieu!!.getLong("i"))
                } else {
                    AppData.themDl(baseContext, AppData.KeyFavorite, duLieu!!)
                }
                bFavorite.isSelected = AppData.ktDl(baseContext, AppData.KeyFavorite, duLieu!!.getLong("i"))
            }
            try {
                duLieu = JSONObject(strData)
                bFavorite.isSelected = AppData.ktDl(baseContext, AppData.KeyFavorite, duLieu!!.getLong("i"))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val surl = duLieu!!.getString("l").lowercase(Locale.ROOT)
            if (surl.contains("readerhub.example")) {
                bSource.visibility = View.GONE
                bShare.visibility = View.GONE
            } else {
                bShare.setOnClickListener { Utilities.shareText(this@MhWeb, "https://readerhub.example/n/" + duLieu!!.getLong("i")) }
                bSource.setOnClickListener {
                    // When the home activity has an AdsTool, an interstitial is shown first and
                    // the source page opens from its callback whether or not the ad appeared. With
                    // no AdsTool, or on any exception, it opens directly.
                    try {
                        if (MhHome.currentActivity().adsTool != null) {
                            MhHome.currentActivity().adsTool!!.showAdsInterstitial(object : AdsTool.BlockAdsInterstitial {
                                override fun goiLai(hienThi: Boolean) {
                                    openSourcePage()
                                }
                            })
                        } else {
                            openSourcePage()
                        }
                    } catch (e: Exception) {
                        openSourcePage()
                    }
                }
            }
            try {
                // A non-empty cached "Html" avoids a network request. Otherwise the response is
                // stored into duLieu under "Html" before loadWebView, which reads it from there. A
                // null or empty response loads nothing.
                if (duLieu!!.has("Html") && duLieu!!.getString("Html").length > 0) {
                    loadWebView()
                } else {
                    val strLink = "http://api.readerhub.example/ReadApi.aspx?key=" + AppData.getAccessKey() + "&Id=" + duLieu!!.getLong("i")
                    HttpUtil().get(this, strLink, object : HttpUtil.TraVeHttp {
                        override fun traVe(html: String?) {
                            if (html != null && html.length > 0) {
                                try {
                                    duLieu!!.put("Html", html)
                                    loadWebView()
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }

                            }
                        }
                    })
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        } else {
            webView.loadUrl(strData)
            lblTitle.text = strType
            bSource.visibility = View.GONE
            bFavorite.visibility = View.GONE
            bShare.visibility = View.GONE
        }
    }

    /**
     * The link is passed with a non-"News" type, so MhWebDoc takes the plain-URL branch of
     * loadControls. The clipboard copy and toast only happen if startActivity did not throw.
     */
    internal fun openSourcePage() {
        try {
            val webDoc = Intent(this@MhWeb, MhWebDoc::class.java)
            webDoc.putExtra("Data", duLieu!!.getString("l"))
            webDoc.putExtra("Type", getString(R.string.view_source_news))
            webDoc.putExtra("CanShowAds", false)
            startActivity(webDoc)
            val url = duLieu!!.getString("l")
            Utilities.setClipboard(this@MhWeb, url, "Copied link to clipboard")
            Toast.makeText(this@MhWeb, "Copied link to clipboard", Toast.LENGTH_SHORT).show()
        } catch (anfe: ActivityNotFoundException) {
            Utilities.thongBao(this@MhWeb, "Something went wrong", "We're sorry about that!", null)
        }

    }

    private fun loadWebView() {
        try {
            // The API address serves as the base URL, so relative links and resources in the
            // stored HTML resolve against it. A missing "i" or "Html" is caught and printed,
            // leaving the page unchanged.
            val strLink = "http://api.readerhub.example/ReadApi.aspx?key=" + AppData.getAccessKey() + "&Id=" + duLieu!!.getLong("i")
            webView.loadDataWithBaseURL(strLink, duLieu!!.getString("Html"), "text/html", "utf-8", null)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }
}
