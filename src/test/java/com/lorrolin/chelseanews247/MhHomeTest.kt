/*
 * Drives MhHome against NewsServer data and checks what the user would see and what the app asks
 * for. The tests cover the first page and its row text, reload and paging requests, the side menu
 * and categories, opening articles, the Favorite and Archived lists, bulk archiving, the wide
 * "more" pages, rating, sharing, update prompts and a failed connection. Each test builds its
 * data, launches, acts through views, then checks dsTin, rendered rows, the request URIs in
 * asked(), stored lists, started intents or the latest dialog or toast.
 */
package com.lorrolin.chelseanews247

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RatingBar
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MhHomeTest : Harness() {
    @Test
    fun startShowsNewestPage() {
        // Twelve items: ids 101 to 111 at 5 minutes old, and id 200 at 90 minutes with the
        // description " abc ".
        val home = launch(data(items(11) + item(200, 90, m = " abc ")))
        // The server sorts by id descending and sends 10, so the page is 200 and 111 down to 103.
        assertEquals(10, home.dsTin!!.size)
        val first = row(home, 0)
        // The bold tags of the title don't reach the row.
        assertEquals("Title 200", text(first, R.id.lblTitle))
        assertEquals("sport.example - 1 hour ago", text(first, R.id.lblTime))
        // A description of " abc " is shown empty, while a normal description is shown as given.
        assertEquals("", text(first, R.id.lblDes))
        val second = row(home, 1)
        assertEquals("sport.example - 5 minutes ago", text(second, R.id.lblTime))
        assertEquals("Description of 111", text(second, R.id.lblDes))
        // bXoa is hidden on news rows; the Favorite and Archived tests show it visible on stored
        // lists.
        assertEquals(View.GONE, second.findViewById<View>(R.id.bXoa).visibility)
    }

    @Test
    fun reloadAsksAgainWithoutUserIdOnceMenuCameAndLastRowLoadsOlderPage() {
        val home = launch(data(items(15)))
        // The first request sends an empty UserId and uid=3.
        assertTrue(asked()[0].contains("key=&UserId=&Id=0&type=v6news&uid=3&CateId=7"))
        home.findViewById<View>(R.id.btnReload).performClick()
        waitFor { asked().size == 2 }
        // Once the first answer brought the menu data, a reload drops UserId and sends uid=0.
        assertTrue(asked()[1].contains("key=&Id=0&type=v6news&uid=0&CateId=7"))
        // A row that the next page repeats is not added twice.
        home.dsTin!!.add(9, item(103))
        // Rendering row 10, the last one, makes MhHome ask for the next page.
        row(home, 10)
        waitFor { home.dsTin!!.size == 15 }
        // Id is the last row's id, 106, and the server answers with 105 down to 101.
        assertTrue(asked()[2].contains("&Id=106&"))
        // 103 is skipped, so 4 rows are added: 11 + 4 = 15, ending with 101.
        assertEquals(101L, home.dsTin!![14].getLong("i"))
    }

    @Test
    fun sideMenuListsEntriesAndSelectsCategories() {
        // Archived and Favorite appear in the menu because they hold entries; an empty list is
        // left out.
        AppData.themDl(app, "Archived", item(1))
        AppData.themDl(app, "Favorite", item(2))
        val home = launch(data(items(12)))
        home.findViewById<View>(R.id.bMenu).performClick()
        // Order: fixed entries, non-empty stored lists, "more" entries, then categories, where lv
        // 2 is indented by four spaces and lv 0 and 1 are not.
        assertEquals(listOf("Latest News", "Hot News", "Rate App", "Share App", "Contact Us", "Archived", "Favorite",
            "Fixtures", "Table", "Transfers", "    Rumours", "Cup"), home.menuData!!.map { it.getString("title") })
        // Tapping vMenu closes the menu and hides it as INVISIBLE.
        home.findViewById<View>(R.id.vMenu).performClick()
        assertEquals(View.INVISIBLE, home.findViewById<View>(R.id.vMenu).visibility)
        selectMenu(home, "Hot News")
        // Top items are the even ids, and 102 to 112 make 6.
        waitFor { asked().size == 2 && home.dsTin!!.size == 6 }
        assertTrue(asked()[1].endsWith("&IsTop=1"))
        assertEquals("Hot News", text(home.window.decorView, R.id.lblTitle))
        selectMenu(home, "    Rumours")
        // Category 12 holds the odd ids 101 to 111, 6 rows, asked for with type v6newscc.
        waitFor { asked().size == 3 && home.dsTin!!.size == 6 }
        assertTrue(asked()[2].endsWith("&Id=0&type=v6newscc&CateCon=12"))
        // The menu opened and closed after Favorite left it keeps the chosen category.
        AppData.luuJs(app, "Favorite", "[]")
        home.findViewById<View>(R.id.bMenu).performClick()
        home.findViewById<View>(R.id.vMenu).performClick()
        home.findViewById<View>(R.id.btnReload).performClick()
        waitFor { asked().size == 4 }
        // The reload still asks for category 12.
        assertTrue(asked()[3].endsWith("&CateCon=12"))
        // A tap at the left of the first entry reaches the open menu, not the top buttons below it.
        home.findViewById<View>(R.id.bMenu).performClick()
        val listMenu = home.findViewById<ListView>(R.id.listMenu)
        waitFor { listMenu.childCount > 0 }
        // Window position of the first entry's top-left; the taps land 10 pixels inside it.
        val entry = IntArray(2).also { listMenu.getChildAt(0).getLocationInWindow(it) }
        val now = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // The events go through the decor view, so the view drawn on top at that point
            // receives them.
            home.window.decorView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, entry[0] + 10f, entry[1] + 10f, 0))
        }
        // The first entry is Latest News, so the title changes back to it.
        waitFor { text(home.window.decorView, R.id.lblTitle) == "Latest News" }
    }

    @Test
    fun rowsOpenTheArticleOrItsSourceLink() {
        // Rows are ordered by id descending, so row 0 is item 8 (c true) and row 1 is item 7 (c
        // false).
        val home = launch(data(listOf(item(7, c = false), item(8))))
        row(home, 0).findViewById<View>(R.id.vImg).performClick()
        // With c true, the row starts an intent with Type "News" and the whole item JSON in Data.
        val article = started(home)
        assertEquals("News", article.getStringExtra("Type"))
        assertEquals(8L, JSONObject(article.getStringExtra("Data")!!).getLong("i"))
        row(home, 1).findViewById<View>(R.id.vImg).performClick()
        // With c false, the row opens MhWebDoc on the item's own link.
        val source = started(home)
        assertEquals(MhWebDoc::class.java.name, source.component!!.className)
        assertEquals("https://www.sport.example/n/7", source.getStringExtra("Data"))
    }

    @Test
    fun favouritesListRemovesOneThenAll() {
        // themDl stores ids in descending order, so the list reads 3, 2, 1.
        listOf(item(1), item(2), item(3)).forEach { AppData.themDl(app, "Favorite", it) }
        val home = launch(data(items(3)))
        selectMenu(home, "Favorite")
        assertEquals(3, home.dsTin!!.size)
        val first = row(home, 0)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.bXoa).visibility)
        first.findViewById<View>(R.id.bXoa).performClick()
        // Removing row 0, id 3, changes both the stored list and dsTin.
        assertEquals(listOf(2L, 1L), ids("Favorite"))
        assertEquals(2, home.dsTin!!.size)
        home.findViewById<View>(R.id.bMore).performClick()
        // On a stored list bMore asks whether to remove everything; yes empties the store and the
        // rows.
        answer(BUTTON_POSITIVE)
        assertEquals(0, AppData.layDl(app, "Favorite").length())
        assertEquals(0, home.dsTin!!.size)
        // Favorite is gone from the rebuilt menu, so closing it without a choice falls back to the first entry.
        home.findViewById<View>(R.id.bMenu).performClick()
        home.findViewById<View>(R.id.vMenu).performClick()
        assertEquals("Latest News", home.getTypeOfNews())
    }

    @Test
    fun topThirtyArchivesWhatIsNotArchivedAndCanBeCancelled() {
        // The page shows 112 down to 103, and 112 is put in Archived after launch.
        val home = launch(data(items(12)))
        AppData.themDl(app, "Archived", item(112))
        val bMore = home.findViewById<View>(R.id.bMore)
        // Its first vCont entry starts archiving the shown rows.
        bMore.performClick()
        (home.findViewById<LinearLayout>(R.id.vCont).getChildAt(0)).performClick()
        // Only rows not yet archived are fetched: 103 to 111, nine in all, so the toasts count up
        // to 9/9.
        waitFor { ShadowToast.getTextOfLatestToast() == "Archiving complete" }
        assertTrue(ShadowToast.showedToast("Archiving (9/9)"))
        // The nine new ids join 112 in descending order.
        assertEquals((112L downTo 103L).toList(), ids("Archived"))
        // Each archived item keeps its fetched article under "Html"; index 9 is id 103.
        assertEquals("<p>Article 103</p>", AppData.layDl(app, "Archived").getJSONObject(9).getString("Html"))

        AppData.luuJs(app, "Archived", "[]")
        ShadowToast.reset()
        // The second vCont entry starts archiving again.
        bMore.performClick()
        (home.findViewById<LinearLayout>(R.id.vCont).getChildAt(1)).performClick()
        // The wait ends while the run is underway: dsDown is set and viTriDangTai is one of the
        // nine positions.
        waitFor { home.dsDown != null && home.viTriDangTai in 0..8 }
        // Pressing bMore mid-run stops it, which clears dsDown.
        bMore.performClick()
        assertEquals(null, home.dsDown)
        waitFor { ShadowToast.getTextOfLatestToast() == "Archiving complete" }
        // The completion toast still comes, but fewer than nine items were stored.
        assertTrue(AppData.layDl(app, "Archived").length() < 9)
    }

    @Test
    fun archivedListOpensStoredHtmlAndRemoves() {
        // Both items carry stored Html, and item 2 has c false.
        listOf(item(1).put("Html", "<p>Stored 1</p>"), item(2, c = false).put("Html", "<p>Stored 2</p>"))
            .forEach { AppData.themDl(app, "Archived", it) }
        val home = launch(data(items(3)))
        selectMenu(home, "Archived")
        row(home, 0).findViewById<View>(R.id.vImg).performClick()
        val reader = Robolectric.buildActivity(MhWebDoc::class.java, started(home)).setup().get()
        val web = shadowOf(reader.findViewById<WebView>(R.id.webView))
        // Row 0 is id 2, and the reader shows its stored Html although c is false.
        assertEquals("<p>Stored 2</p>", web.lastLoadDataWithBaseURL.data)
        // Reading from the archive sends no ReadApi request.
        assertTrue(asked().none { it.contains("ReadApi") })
        row(home, 1).findViewById<View>(R.id.bXoa).performClick()
        // Row 1 is id 1, so only id 2 is left.
        assertEquals(listOf(2L), ids("Archived"))
        home.findViewById<View>(R.id.bMore).performClick()
        answer(BUTTON_POSITIVE)
        assertEquals(0, AppData.layDl(app, "Archived").length())
    }

    @Test
    fun moreEntriesOpenTheirPage() {
        val home = launch(data(items(3)))
        // Table has ngang true and opens MhWebNgang, with its Id 502 in the page address.
        selectMenu(home, "Table")
        val wide = started(home)
        assertEquals(MhWebNgang::class.java.name, wide.component!!.className)
        val page = Robolectric.buildActivity(MhWebNgang::class.java, wide).setup().get()
        assertEquals("http://api.reader.example/datacate.aspx?apptintuc=1&id=502",
            shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertEquals("Table", text(page.window.decorView, R.id.lblTitle))
        // The favourite button is hidden on these pages.
        assertEquals(View.GONE, page.findViewById<View>(R.id.btnFavorite).visibility)
        selectMenu(home, "Fixtures")
        // Fixtures has ngang false and opens MhWebDoc.
        assertEquals(MhWebDoc::class.java.name, started(home).component!!.className)
    }

    @Test
    fun ratingShowsAfterTenOpensAndLeadsToStoreOrMail() {
        // Ten opens stored for this version make the rating view show at start.
        app.getSharedPreferences("MySharedPreference", 0).edit().putInt("KeyNumberOfAccess3.2", 10).commit()
        val home = launch(data(items(3)))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.rateView).visibility)
        val confirm = home.findViewById<Button>(R.id.btnConfirmRate)
        // Confirm stays disabled until a rating is set.
        assertFalse(confirm.isEnabled)
        home.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        confirm.performClick()
        answer(BUTTON_POSITIVE)
        // Four stars lead, after yes, to this app's store page.
        assertEquals("market://details?id=com.lorrolin.chelseanews247", started(home).dataString)
        selectMenu(home, "Rate App")
        home.findViewById<RatingBar>(R.id.ratingBar).rating = 3f
        confirm.performClick()
        answer(BUTTON_POSITIVE)
        // Three stars lead, after yes, to the feedback e-mail.
        assertEquals("mailto:feedback@mail.example", started(home).dataString)
    }

    @Test
    fun shareAppSendsStoreLink() {
        val home = launch(data(items(3)))
        selectMenu(home, "Share App")
        // The chooser intent carries the share intent in EXTRA_INTENT.
        val share = started(home).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://play.google.com/store/apps/details?id=com.lorrolin.chelseanews247",
            share.getStringExtra(Intent.EXTRA_TEXT))
    }

    /**
     * Builds the update row; the top-level ReadType is 0, and the readType that is varied sits
     * inside ScriptCont.
     */
    private fun update(codeVersion: Int, packageNew: String, readType: Int) = JSONObject()
        .put("CodeVersion", codeVersion).put("PackageNew", packageNew).put("PackageAds", "").put("ReadType", 0)
        .put("ScriptCont", JSONObject("""{"isFirstFull":false,"showBanner":true,"randomFull":3,"showFull":true,
            "showGoc":true,"scriptCont":[],"readType":$readType,"linkRead":""}"""))

    @Test
    fun updateInfoPromptsAndSetsReadType() {
        // CodeVersion 21 brings a prompt whose yes opens this app's store page.
        var home = launch(data(items(3), update(21, "", 0)))
        answer(BUTTON_POSITIVE)
        assertEquals("market://details?id=com.lorrolin.chelseanews247", started(home).dataString)
        // launch replaces the server field, so the earlier server is stopped here.
        server!!.stop()
        // PackageNew is split at "!d!": the package goes to the store link and the rest becomes
        // the dialog message.
        home = launch(data(items(3), update(20, "com.other.reader!d!Try our other reader", 0)))
        assertEquals("Try our other reader", shadowOf(dialog()).message)
        answer(BUTTON_POSITIVE)
        assertEquals("market://details?id=com.other.reader", started(home).dataString)
        server!!.stop()
        // readType 1 makes a row with c true open its source link; row 0 here is item 103.
        home = launch(data(items(3), update(20, "", 1)))
        row(home, 0).findViewById<View>(R.id.vImg).performClick()
        assertEquals("https://www.sport.example/n/103", started(home).getStringExtra("Data"))
    }

    @Test
    fun serverErrorShowsCannotConnect() {
        // null data leaves no running server, so the first request fails.
        val home = launch(null)
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("Cannot connect to the server. Please try again later.",
            shadowOf(dialog()).message)
        // bMore stays hidden when nothing has loaded.
        assertEquals(View.GONE, home.findViewById<View>(R.id.bMore).visibility)
    }
}
