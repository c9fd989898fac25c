/*
 * Runs the news list screen: it builds a side menu from fixed entries, locally stored archive and
 * favorite lists, and server-supplied extra entries and subcategories, then loads the list for the
 * selected entry. It can also archive a batch of stories, one request at a time. The selected menu
 * row is ixTin, an index into listMenuTitle. getTypeOfNews reads that row's type, which decides
 * the request link, whether the list comes from storage or the network, and what bMore shows and
 * does. taiLaiTin fetches the list, and from the same response it stores server time, extra menu
 * entries and subcategories, which khoiTaoListMenu adds when showMenu next rebuilds the menu. A
 * download walks dsDown using viTriDangTai, and taiBtnMore reflects its progress, while the
 * companion keeps the last created instance and the reading settings taken from the response.
 */
package com.lorrolin.chelseanews247

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ListView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Every view field is bound in onCreate, and every method that touches one runs only after that
 * point, from listeners or callbacks set up in loadControls.
 */
class MhHome : AppCompatActivity() {

    private lateinit var lblTitle: TextView
    private lateinit var bMore: Button
    lateinit var lvTin: ListView
    lateinit var pDangTai: RelativeLayout
    private lateinit var bMenu: Button
    private lateinit var vMenu: RelativeLayout
    private lateinit var listMenu: ListView
    private lateinit var keoTaiLai: SwipeRefreshLayout
    /**
     * Menu rows as JSON objects with title, type and ix. For More and CateCon rows, ix indexes
     * duLieuMenuMore or duLieuCateCon; every other row has ix 0.
     */
    private var listMenuTitle : ArrayList<JSONObject>? = null
    /**
     * Set to an empty list when the menu closes and to listMenuTitle when it opens, each time
     * followed by a new CellMenu adapter.
     */
    var menuData : ArrayList<JSONObject>? = null
    /**
     * Server time in milliseconds, read from the first list response that parses. 0 means not yet
     * read, so every later response tries again; demGio is the device clock taken at that moment.
     */
    var serverDatetime : Long = 0
    var demGio : Long = 0
    /**
     * Extra menu entries from Table2 of the list response; the More row with ix i opens entry i.
     */
    private var duLieuMenuMore : JSONArray? = null
    /**
     * Subcategories parsed from Table4; a CateCon row's ix picks the entry whose id createLink
     * sends.
     */
    private var duLieuCateCon : JSONArray? = null
    /**
     * Stories shown in lvTin. The list and its adapter are created on the first reload, and after
     * that the list is refilled in place.
     */
    var dsTin : ArrayList<JSONObject>? = null
    var saveViewAds : RelativeLayout? = null
    /**
     * Queue of stories to archive. When it is null, or viTriDangTai is outside it, no download is
     * running.
     */
    var dsDown: ArrayList<JSONObject>? = null
    private var tbDown: Toast? = null
    /**
     * Index in dsDown of the story being archived; -1 when idle.
     */
    var viTriDangTai = -1
    private var ixTin : Int = 0
    /**
     * Set once any response carries Table2; from then on createLink leaves out UserId and sends
     * uid=0.
     */
    private var daDungUid = false
    var adsTool: AdsTool? = null

    /**
     * Rereads the favorite list from storage each time the screen resumes, so it shows whatever is
     * stored at that moment.
     */
    override fun onResume() {
        super.onResume()
        if (getTypeOfNews() == getString(R.string.favorite)) {
            taiLaiTin()
        }
    }

    override fun onDestroy() {
        adsTool?.destroyed = true
        super.onDestroy()
    }

    /**
     * requestFeature must run before setContentView. The menu must then be built before
     * loadControls, because the first taiLaiTin reads listMenuTitle[ixTin].
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.requestFeature(Window.FEATURE_ACTION_BAR)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        try { supportActionBar?.hide() } catch (e: NullPointerException) { e.printStackTrace() }
        try { actionBar?.hide() } catch (e: NullPointerException) { e.printStackTrace() }
        setContentView(R.layout.mh_home)

        lblTitle = findViewById(R.id.lblTitle)
        bMore = findViewById(R.id.bMore)
        lvTin = findViewById(R.id.lvTin)
        pDangTai = findViewById(R.id.pDangTai)
        bMenu = findViewById(R.id.bMenu)
        vMenu = findViewById(R.id.vMenu)
        listMenu = findViewById(R.id.listMenu)
        keoTaiLai = findViewById(R.id.keoTaiLai)

        // Published before the first load, so currentActivity returns this screen from here on.
        shared = this

        khoiTaoListMenu()
        loadControls()
    }

    /**
     * Archives dsDown one story at a time. Each call handles viTriDangTai, then advances the index
     * and calls itself, either at once or from the HTTP callback. For a queue of 3 the calls
     * handle 0, 1 and 2, and the call with index 3 takes the finishing branch.
     */
    internal fun taiTin() {
        val dmv = dsDown
        if (dmv != null && viTriDangTai < dmv.size) {
            taiBtnMore()
            val dt = dmv[viTriDangTai]
            try {
                // A story already in the archive (matched by its i id) is skipped without any
                // request.
                if (AppData.ktDl(baseContext, AppData.KeyArchived, dt.getLong("i"))) {
                    viTriDangTai++
                    taiTin()
                } else {
                    val link = "http://api.reader.example/ReadApi.aspx?key=" + AppData.getAccessKey() + "&Id="+ dt.getLong("i")
                    HttpUtil().get(this, link, object : HttpUtil.TraVeHttp {
                        override fun traVe(jsonStr: String?) {
                            // Rechecked because a cancel sets dsDown to null while a request is in
                            // flight. Nothing is stored then, but the index still advances and the
                            // next taiTin call reaches the finishing branch.
                            if (jsonStr != null && jsonStr.isNotEmpty() && dsDown != null && viTriDangTai >= 0 && viTriDangTai < dsDown!!.size) {
                                val dtTin = dsDown!![viTriDangTai]
                                try {
                                    // The raw response is put under Html on the queued story
                                    // object itself before that object is added to the archive.
                                    dtTin.put("Html", jsonStr)
                                    AppData.themDl(baseContext, AppData.KeyArchived, dtTin)
                                    tbDown?.cancel()
                                    // The earlier toast is cancelled so toasts don't queue up. The
                                    // count is 1-based: saving index 2 of 30 shows 3/30.
                                    tbDown = Toast.makeText(this@MhHome,
                                        getString(R.string.archiving_)+ (viTriDangTai + 1) + "/"+dsDown!!.size + ")",
                                        Toast.LENGTH_SHORT)
                                    tbDown?.show()
                                } catch (e: JSONException) { e.printStackTrace() }
                            }
                            viTriDangTai++
                            taiTin()
                        }
                    })
                }
            } catch (e: JSONException) {
                // A story without a readable i is skipped the same way as an archived one.
                e.printStackTrace()
                viTriDangTai++
                taiTin()
            }
        } else {
            // Reached at the end of the queue, and also after a cancel or when there is no queue,
            // so the completion toast shows in those cases too.
            if (dsDown != null) { dsDown!!.clear(); dsDown = null }
            viTriDangTai = -1
            tbDown?.cancel()
            tbDown = Toast.makeText(this@MhHome,
                getString(R.string.archive_complete), Toast.LENGTH_SHORT)
            tbDown?.show()
            taiBtnMore()
        }
    }

    fun getTypeOfNews(): String {
        // Returns "" when the selected row has no readable type.
        return try { listMenuTitle!![ixTin].getString("type") }
        catch (e: JSONException) { e.printStackTrace(); "" }
    }

    fun isOffNews(): Boolean {
        val t = getTypeOfNews()
        // True for the two lists read from local storage instead of the server.
        return  t == getString(R.string.archived) || t == getString(R.string.favorite) }

    private fun loadTitle() {
        taiBtnMore()
        try {
            // More rows open another screen, so the title keeps its previous text.
            if (getTypeOfNews() != "More") { lblTitle.text = listMenuTitle!![ixTin].getString("title") }
        } catch (e: JSONException) { e.printStackTrace() }
    }

    /**
     * bMore mirrors the current state. During a download it shows the cancel icon. For archived
     * and favorite it shows the delete icon, hidden when the stored array is empty. Every other
     * type gets the download icon.
     */
    internal fun taiBtnMore() {
        val type = getTypeOfNews()
        if (dsDown != null && dsDown!!.size > 0 && viTriDangTai >= 0
            && viTriDangTai < dsDown!!.size) {
            bMore.setBackgroundResource(R.drawable.i_huy); bMore.visibility = View.VISIBLE
        } else {
            if (type == getString(R.string.archived)) {
                bMore.setBackgroundResource(R.drawable.i_xoa)
                bMore.visibility = if (AppData.layDl(baseContext, AppData.KeyArchived).length()
                        == 0) View.GONE else View.VISIBLE
            } else if (type == getString(R.string.favorite)) {
                bMore.setBackgroundResource(R.drawable.i_xoa)
                bMore.visibility = if (AppData.layDl(baseContext, AppData.KeyFavorite).length()
                        == 0) View.GONE else View.VISIBLE
            } else {
                bMore.setBackgroundResource(R.drawable.i_tai); bMore.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Builds the list request. CateCon rows send the id of the subcategory chosen by the row's ix.
     * Other rows send the user id and update id until daDungUid is set, and hot news adds IsTop=1.
     * taiLaiTin passes 0 as idTin.
     */
    fun createLink(idTin : Long) : String {
        val typeOfNews = getTypeOfNews()
        return if (typeOfNews == "CateCon") {
            "http://api.reader.example/?apptintuc=1&key=" + AppData.getAccessKey() +
                    "&CateId=" + getString(R.string.id_app) + "&Id=" + idTin + "&type=v6newscc" +
                    "&CateCon=" + duLieuCateCon!!.getJSONObject(listMenuTitle!![ixTin].getInt("ix")).getInt("id")
        } else "http://api.reader.example/?apptintuc=1&key=" + AppData.getAccessKey() +
               (if (daDungUid) "" else "&UserId=" + AppData.getUserId(this)) + "&Id=" + idTin +
               "&type=v6news&uid=" + (if (daDungUid) 0 else getString(R.string.id_update)) +
               "&CateId=" + getString(R.string.id_app) +
               (if (typeOfNews == getString(R.string.hot_news)) "&IsTop=1" else "")
    }

    /**
     * Copies listData into dsTin instead of keeping the caller's list, then refreshes the adapter
     * and scrolls back to the top.
     */
    private fun reloadListViewTin(listData : ArrayList<JSONObject>) {
        if (dsTin == null) {
            dsTin = ArrayList()
            lvTin.adapter = CellTin()
        }
        dsTin!!.clear()
        for (i in listData) { dsTin!!.add(i) }
        (lvTin.adapter as CellTin).notifyDataSetChanged()
        lvTin.setSelectionAfterHeaderView()
    }

    /**
     * Stored lists load synchronously and stop the refresh spinner at once. Any other type shows
     * the loading panel until the HTTP callback, which also stores settings and menu data from the
     * response.
     */
    private fun taiLaiTin() {
        val typeOfNews = getTypeOfNews()
        keoTaiLai.visibility = View.VISIBLE
        keoTaiLai.isEnabled = true
        logEvent("Xem tin tuc", typeOfNews)
        bMore.visibility = View.VISIBLE

        if (typeOfNews == getString(R.string.archived)) {
            reloadListViewTin(AppData.jaToAl(AppData.layDl(baseContext, AppData.KeyArchived)))
            pDangTai.visibility = View.GONE; keoTaiLai.isRefreshing = false
        } else if (typeOfNews == getString(R.string.favorite)) {
            reloadListViewTin(AppData.jaToAl(AppData.layDl(baseContext, AppData.KeyFavorite)))
            pDangTai.visibility = View.GONE; keoTaiLai.isRefreshing = false
        } else {
            pDangTai.visibility = View.VISIBLE
            val link = createLink(0)
            HttpUtil().get(this@MhHome, link, object : HttpUtil.TraVeHttp {
                override fun traVe(jsonStr: String?) {
                    pDangTai.visibility = View.GONE
                    keoTaiLai.isRefreshing = false
                    // If the user has switched to a stored list while the request ran, the late
                    // response is dropped so it can't replace that list.
                    if (isOffNews()) { return }
                    if (jsonStr != null && jsonStr.isNotEmpty()) {
                        try {
                            val jo = JSONObject(jsonStr)
                            // Table1[0].Column1 is parsed with the date_format pattern in the US
                            // locale, and only until a parse succeeds.
                            if (serverDatetime == 0L) {
                                var ngayGio = jo.getJSONArray("Table1").getJSONObject(0)
                                    .getString("Column1")
                                val sdfMau = SimpleDateFormat(getString(R.string.date_format),
                                    Locale.US)
                                val upDateTime : Date? = try {
                                    sdfMau.parse(ngayGio)
                                } catch (e: ParseException) {
                                    ngayGio = jo.getJSONArray("Table1").getJSONObject(0)
                                        .getString("Column1")
                                    val sdfMau = SimpleDateFormat(getString(R.string.date_format),
                                        Locale.US)
                                    try {
                                        sdfMau.parse(ngayGio)
                                    } catch (e: ParseException) {
                                        serverDatetime = 0
                                        null
                                    }
                                }
                                if (upDateTime != null) {
                                    val cal = Calendar.getInstance()
                                    cal.time = upDateTime
                                    serverDatetime = cal.timeInMillis
                                }
                                // demGio is set even when parsing failed and serverDatetime stayed
                                // 0.
                                demGio = System.currentTimeMillis()
                            }
                            // Handled before the list is refilled. A JSONException thrown from
                            // checkUpdateApp or loadCustomApp jumps to the catch below, so the
                            // list isn't updated for that response.
                            if (jo.has("Table3")) {
                                val duLieuUpdate = jo.getJSONArray("Table3")
                                checkUpdateApp(duLieuUpdate)
                            }
                            reloadListViewTin(AppData.jaToAl(jo.getJSONArray("Table")))
                            // The rating panel opens only when CheckRateApp allows it, and rateApp
                            // records it as shown.
                            if (CheckRateApp.checkToShowRate(this@MhHome)) {
                                rateApp()
                            }
                            // Having Table2 changes how later links are built, and its rows become
                            // More entries the next time the menu opens.
                            if (jo.has("Table2")) {
                                daDungUid = true
                                duLieuMenuMore = jo.getJSONArray("Table2")
                            }
                            // Table4[0].CateCon is a JSON array encoded as a string. A parse
                            // failure sets duLieuCateCon to null, which drops subcategories from
                            // the next menu.
                            if (jo.has("Table4")) {
                                val duLieu = jo.getJSONArray("Table4")
                                val datacate = duLieu.getJSONObject(0)
                                if (datacate.has("CateCon") && !datacate.isNull("CateCon")) {
                                    val menus = try {
                                        JSONArray(datacate.getString("CateCon"))
                                    } catch (e: JSONException) { e.printStackTrace(); null }
                                    duLieuCateCon = menus
                                }
                            }
                        } catch (e: NullPointerException) { e.printStackTrace()
                        } catch (e: JSONException) { e.printStackTrace() }
                    } else {
                        // No response: bMore and pull-to-refresh are hidden until a later load
                        // makes them visible again.
                        bMore.visibility = View.GONE; keoTaiLai.visibility = View.GONE
                        Utilities.thongBao(this@MhHome,
                            getString(R.string.app_name), getString(R.string.cant_connect_server), null)
                    }
                }
            })
        }
    }

    /**
     * The ad helper is created once, and only when saveViewAds is set and at least one story is
     * listed. Later calls only move the native ad into the current saveViewAds.
     */
    fun loadAdsTool() {
        if (saveViewAds != null) {
            if (adsTool == null) {
                if (dsTin!!.size > 0) {
                    adsTool = AdsTool()
                    adsTool!!.taiQcGoc(this, saveViewAds!!, getString(R.string.qc_na),
                        object : AdsTool.BlockAdsInterstitial {
                            // The native ad container is made visible whatever result the load
                            // reports.
                            override fun goiLai(kq: Boolean) { saveViewAds!!.visibility = View.VISIBLE } })
                    adsTool!!.loadAdsInterstitial(this, getString(R.string.qc_tg))
                    adsTool!!.loadAdsBanner(this, findViewById(R.id.adsBannerView), getString(R.string.qc_bn))
                }
            } else { adsTool!!.changeViewAdsNative(saveViewAds!!) }
        }
    }

    /**
     * isFirstFull, showBanner, randomFull, showFull, showGoc, scriptCont, readType and linkRead
     * are required, and a missing one throws JSONException to the caller. countFull and countGoc
     * keep their old values when absent.
     */
    private fun loadCustomApp(jsonStr: String) {
        val jo = JSONObject(jsonStr)
        AdsTool.firstFull = jo.getBoolean("isFirstFull"); AdsTool.showBanner = jo.getBoolean("showBanner")
        AdsTool.randomFull = jo.getInt("randomFull"); AdsTool.showFull = jo.getBoolean("showFull")
        AdsTool.showGoc = jo.getBoolean("showGoc")
        AdsTool.soLanMoApp = CheckRateApp.laySoLan(applicationContext)
        if (jo.has("countFull")) { AdsTool.countFull = jo.getInt("countFull") }
        if (jo.has("countGoc")) { AdsTool.countGoc = jo.getInt("countGoc") }
        scriptCont = AppData.jaToAl(jo.getJSONArray("scriptCont"))
        readType = jo.getInt("readType"); linkRead = jo.getString("linkRead")
    }

    /**
     * Uses only the first row, in a fixed order of checks. First, a replacement app in PackageNew
     * wins and returns. Next comes a promoted app in PackageAds, only if it isn't installed. Last,
     * an update prompt appears when the installed version code is below CodeVersion.
     */
    private fun checkUpdateApp(duLieuUpdate: JSONArray) {
        if (duLieuUpdate.length() > 0) {
            val dt = duLieuUpdate.getJSONObject(0)
            val versionCodeUpdate = dt.getLong("CodeVersion")
            val linkUpdate = dt.getString("PackageNew") // package !d! message
            val appPackageAds = dt.getString("PackageAds") // package !d! message
            // Overwritten right away by readType from ScriptCont, because loadCustomApp runs next.
            readType = dt.getInt("ReadType")
            val scriptCont = dt.getString("ScriptCont"); loadCustomApp(scriptCont)
            if (linkUpdate.trim().isNotEmpty()) {
                // Format is package!d!message, so "pkg!d!Hello" gives package pkg and message
                // Hello; with no message part, a default text naming the app is used.
                val li = linkUpdate.split("!d!")
                val packageNew = li[0]
                val msg = if (li.size > 1) li[1] else
                    "We developed a new " + getString(R.string.app_name)+ " app. Please install it!"
                // If the app isn't installed, the dialog button opens its store page; if it is
                // installed, it is opened at once, with no dialog.
                if (!Utilities.daCaiDat(this@MhHome, packageNew)) {
                    Utilities.thongBao(this@MhHome, getString(R.string.app_name), msg) { _, _ ->
                        Utilities.denChPlay(this@MhHome, packageNew) }
                } else { Utilities.moUngDung(this@MhHome, packageNew) }
                return
            }
            if (appPackageAds.trim().isNotEmpty()) {
                val li = appPackageAds.split("!d!")
                // Only a value with exactly one separator is used. The early return skips the
                // version check only when the promoted app is missing.
                if (li.size == 2) {
                    val msg = li[1]; val packageNew = li[0]
                    if (!Utilities.daCaiDat(this@MhHome, packageNew)) {
                        Utilities.alertConfirm(this@MhHome, getString(R.string.app_name), msg) { _, _ ->
                            Utilities.denChPlay(this@MhHome, packageNew)
                        }
                        return
                    }
                }
            }
            // The flags overload of getPackageInfo is needed from API 33 and longVersionCode from
            // API 28; older versions use the int forms.
            try {
                val packageInfo =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        packageManager.getPackageInfo(
                            packageName, PackageManager.PackageInfoFlags.of(0)
                        )
                    } else { packageManager.getPackageInfo(packageName, 0) }
                val currentVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo.longVersionCode
                } else { packageInfo.versionCode.toLong() }
                if (currentVersionCode < versionCodeUpdate) {
                    Utilities.alertConfirm(this@MhHome, getString(R.string.app_name),
                        getString(R.string.ask_update)) { _, _ ->
                        Utilities.denChPlay(this@MhHome, packageName) }
                }
            } catch (e: PackageManager.NameNotFoundException) { e.printStackTrace() }
        }
    }

    private fun loadControls() {
        // Pull-to-refresh, the reload button and this first call all run the same full reload.
        keoTaiLai.setOnRefreshListener { taiLaiTin() }
        taiLaiTin()

        bMenu.setOnClickListener { showMenu() }
        vMenu.setOnClickListener { anMenu() }

        findViewById<Button>(R.id.btnReload).setOnClickListener { taiLaiTin() }
        // One button with three roles, matching the icon taiBtnMore shows: cancel a running
        // download, clear the stored list after confirmation, or offer a Top 30/60/100 download.
        bMore.setOnClickListener {
            val typeOfNews = getTypeOfNews()
            if (dsDown != null && dsDown!!.size > 0 && viTriDangTai >= 0
                && viTriDangTai < dsDown!!.size
            ) {
                // Cancelling only drops the queue. A request already in flight still calls back
                // and ends in taiTin's finishing branch.
                viTriDangTai = -1
                dsDown!!.clear(); dsDown = null; taiBtnMore()
                logEvent("BtnMore", "Cancel download news")
            } else {
                if (typeOfNews == getString(R.string.archived)) {
                    Utilities.alertConfirm(this@MhHome, getString(R.string.app_name),
                        getString(R.string.ask_remove_down)) { _, _ ->
                        AppData.luuJs(baseContext, AppData.KeyArchived, "[]")
                        // Checked again inside the dialog callback, because the selected entry may
                        // have changed while the dialog was open.
                        if (getTypeOfNews() == getString(R.string.archived)) { taiLaiTin() }
                        taiBtnMore(); logEvent("BtnMore", "remove archived")
                    }
                } else if (typeOfNews == getString(R.string.favorite)) {
                    Utilities.alertConfirm(this@MhHome, getString(R.string.app_name),
                        getString(R.string.ask_remove_favorite)) { _, _ ->
                        AppData.luuJs(baseContext, AppData.KeyFavorite, "[]")
                        if (getTypeOfNews() == getString(R.string.favorite)) { taiLaiTin() }
                        taiBtnMore(); logEvent("BtnMore", "remove favorite")
                    }
                } else {
                    Utilities.showPopupMenu(this@MhHome, bMore, arrayOf("Top 30", "Top 60", "Top 100"),
                        object : Menu.TraVe {
                            override fun ketQua(title: String) {
                                if (dsTin != null && dsTin!!.size > 0) {
                                    logEvent("BtnMore", "download news")
                                    // The queue starts as a copy of the visible list and is passed
                                    // to XoaTinDeTai together with the archive. The returned array
                                    // replaces the queue and is trimmed from the end, so Top 30 on
                                    // 45 returned stories keeps the first 30.
                                    dsDown = ArrayList()
                                    dsDown!!.addAll(dsTin!!)
                                    // Any title other than Top 60 or Top 100 counts as 30.
                                    val soLuong = if (title == "Top 60") 60 else if (title == "Top 100") 100 else 30
                                    XoaTinDeTai(AppData.layDl(baseContext, AppData.KeyArchived), dsDown!!, object : XoaTinDeTai.TraVeTin {
                                        override fun traVe(duLieuJa: JSONArray) {
                                            dsDown = AppData.jaToAl(duLieuJa)
                                            while (dsDown!!.size > soLuong) { dsDown!!.removeAt(dsDown!!.size - 1) }
                                            viTriDangTai = 0; taiTin()
                                        }
                                    })
                                }
                                taiBtnMore()
                            }
                        })
                }
            }
        }

        findViewById<Button>(R.id.btnCloseRate).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rateView).visibility = View.GONE }
        findViewById<Button>(R.id.btnConfirmRate).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rateView).visibility = View.GONE; confirmRate() }
        // Confirm starts disabled (see rateApp) and is enabled once any rating above 0.1 is
        // chosen.
        findViewById<RatingBar>(R.id.ratingBar).onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { ratingBar, _, _ ->
            if (ratingBar.rating > 0.1) { findViewById<Button>(R.id.btnConfirmRate).isEnabled = true }
        }
    }

    private fun confirmRate() {
        // A rating of 4 stars or more (above 3.95) leads to the store page; anything lower leads
        // to a feedback email.
        if (findViewById<RatingBar>(R.id.ratingBar).rating > 3.95) {
            Utilities.alertConfirm2(this@MhHome, getString(R.string.thank_for_support),
                getString(R.string.rating_dialog_store_message),
                getString(R.string.rate_now), getString(R.string.later)) { _, _ ->
                Utilities.denChPlay(this@MhHome, packageName) }
        } else {
            Utilities.alertConfirm2(this@MhHome, getString(R.string.thank_for_support),
                getString(R.string.rating_dialog_feedback_mail_message),
                getString(R.string.send), getString(R.string.later)) { _, _ ->
                Utilities.feedbackEmail(this@MhHome) }
        }
    }

    /**
     * The menu rows are emptied as well as hidden, so the list holds nothing while closed.
     */
    private fun anMenu() {
        menuData = ArrayList()
        listMenu.adapter = CellMenu()
        vMenu.visibility = View.INVISIBLE
    }

    /**
     * Rows go in this order: five fixed entries, then Archived and Favorite only when their stored
     * arrays aren't empty, then server More entries, then subcategories. So the position of any
     * later row moves when a stored list becomes empty or non-empty.
     */
    private fun khoiTaoListMenu() {
        if (listMenuTitle == null) { listMenuTitle = ArrayList() }
        listMenuTitle!!.clear()
        addMenuItem(getString(R.string.latest_news), getString(R.string.latest_news), 0)
        addMenuItem(getString(R.string.hot_news), getString(R.string.hot_news), 0)
        addMenuItem(getString(R.string.rate_app), getString(R.string.rate_app), 0)
        addMenuItem(getString(R.string.share_app), getString(R.string.share_app), 0)
        addMenuItem(getString(R.string.contact_us), getString(R.string.contact_us), 0)
        if (AppData.layDl(baseContext, AppData.KeyArchived).length() > 0) {
            addMenuItem(getString(R.string.archived), getString(R.string.archived), 0)
        }
        if (AppData.layDl(baseContext, AppData.KeyFavorite).length() > 0) {
            addMenuItem(getString(R.string.favorite), getString(R.string.favorite), 0)
        }
        if (duLieuMenuMore != null) {
            try {
                val duLieu = duLieuMenuMore!!
                for (i in 0..< duLieu.length()) {
                    val title = duLieu.getJSONObject(i).getString("Ten")
                    addMenuItem(title, "More", i)
                }
            } catch (e: NullPointerException) { e.printStackTrace()
            } catch (e: JSONException) { e.printStackTrace() }
        }
        if (duLieuCateCon != null) {
            try {
                val duLieu = duLieuCateCon!!
                // Indentation of the first category with a level > 0, stripped from every title that
                // starts with it
                var coDemKhoangTrang = ""
                for (i in 0..< duLieu.length()) {
                    val datacate = duLieu.getJSONObject(i)
                    val lv = datacate.getInt("lv")
                    var spxt = datacate.getString("ten")
                    var khoangTrang = ""
                    // Each level adds four spaces to the title, so lv 2 gives eight. khoangTrang
                    // counts them only until a prefix has been found.
                    for (j in 0..< lv) {
                        spxt = "    $spxt"
                        if (coDemKhoangTrang.isEmpty()) { khoangTrang = "    "+ khoangTrang }
                    }
                    if (coDemKhoangTrang.isEmpty()) { coDemKhoangTrang = khoangTrang }
                    // For rows at lv 1, 2, 1 the prefix is four spaces, so the titles end up with
                    // 0, 4 and 0 leading spaces.
                    spxt = spxt.removePrefix(coDemKhoangTrang)
                    addMenuItem(spxt, "CateCon", i)
                }
            } catch (e: NullPointerException) { e.printStackTrace()
            } catch (e: JSONException) { e.printStackTrace() }
        }
    }

    private fun addMenuItem(title: String, type: String, viTri: Int) {
        val dt = JSONObject()
        dt.put("title", title); dt.put("type", type); dt.put("ix", viTri)
        if (listMenuTitle == null) { listMenuTitle = ArrayList() }
        listMenuTitle!!.add(dt)
    }

    private fun showMenu() {
        // The rebuilt menu may gain or lose Archived and Favorite, so the shown entry is found again
        // by its type and ix; one that is gone falls back to the first entry.
        val dangXem = listMenuTitle!![ixTin]
        menuData = ArrayList()
        listMenu.adapter = CellMenu()
        khoiTaoListMenu()
        ixTin = maxOf(0, listMenuTitle!!.indexOfFirst {
            it.getString("type") == dangXem.getString("type") && it.getInt("ix") == dangXem.getInt("ix") })
        menuData = listMenuTitle
        listMenu.adapter = CellMenu()
        vMenu.visibility = View.VISIBLE
    }

    /**
     * The app is marked as rated as soon as the panel opens, before any star is chosen.
     */
    private fun rateApp() {
        findViewById<RelativeLayout>(R.id.rateView).visibility = View.VISIBLE
        findViewById<RatingBar>(R.id.ratingBar).rating = 0f
        CheckRateApp.setRatedApp(this)
        findViewById<Button>(R.id.btnConfirmRate).isEnabled = false
    }

    private fun goToContact() { startActivity(Intent(this, MhContact::class.java)) }

    private fun shareApp() {
        Utilities.shareText(this@MhHome, "https://play.google.com/store/apps/details?id="+ packageName) }

    /**
     * Handles rows that are actions rather than lists. Returning true tells selectedMenu to
     * restore the previous selection.
     */
    private fun selectedIsNotNewsCate(typeNews : String): Boolean {
        if (typeNews == getString(R.string.contact_us)) {
            goToContact()
            return true
        } else if (typeNews == getString(R.string.rate_app)) {
            rateApp()
            return true
        } else {
            if (typeNews == getString(R.string.share_app)) {
                shareApp()
                return true
            }
        }
        return false
    }

    /**
     * tv holds the menu position in string form. An action row restores the previous ixTin. A More
     * row opens a web screen, after an interstitial when the ad helper exists, and every other row
     * reloads the list before loadTitle updates the title and bMore.
     */
    fun selectedMenu(tv: Any) {
        val ix = ixTin
        ixTin = tv.toString().toInt()
        val typeOfNews = getTypeOfNews()
        anMenu()

        if (selectedIsNotNewsCate(typeOfNews)) {
            ixTin = ix
            return
        }

        if (typeOfNews == "More") {
            val datacate = duLieuMenuMore!!.getJSONObject(listMenuTitle!![ixTin].getInt("ix"))
            logEvent("Chon More Menu", datacate.getString("Ten"))
            if (adsTool != null) { adsTool?.showAdsInterstitial(object : AdsTool.BlockAdsInterstitial {
                override fun goiLai(kq: Boolean) { moMoreMenu(datacate) } })
            } else { moMoreMenu(datacate) }
        } else { taiLaiTin() }
        loadTitle()
    }

    private fun moMoreMenu(dt: JSONObject) {
        // The ngang flag chooses MhWebNgang or MhWebDoc; both receive the same Data link built
        // from Id, with Ten as Type.
        if (dt.getBoolean("ngang")) {
            val intent = Intent(this, MhWebNgang::class.java)
            intent.putExtra("Data", "http://api.reader.example/datacate.aspx?apptintuc=1&id=" + dt.getLong("Id"))
            intent.putExtra("Type", dt.getString("Ten")); startActivity(intent)
        } else {
            val intent = Intent(this, MhWebDoc::class.java)
            intent.putExtra("Data", "http://api.reader.example/datacate.aspx?apptintuc=1&id=" + dt.getLong("Id"))
            intent.putExtra("Type", dt.getString("Ten")); startActivity(intent)
        }
    }

    fun logEvent (ten : String, param : String) { }

    /**
     * shared is set in onCreate, so currentActivity throws UninitializedPropertyAccessException
     * before any MhHome has been created; reading scriptCont throws the same way until
     * loadCustomApp has run.
     */
    companion object {
        private lateinit var shared : MhHome
        fun currentActivity():MhHome { return shared }

        var readType : Int = 0
        var linkRead = ""
        lateinit var scriptCont : ArrayList<JSONObject>

    }

}
