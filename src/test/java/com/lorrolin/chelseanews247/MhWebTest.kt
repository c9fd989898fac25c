/*
 * Checks the article reader MhWebDoc and the contact screen MhContact, each built from the intent
 * that MhHome started. The tests then press their buttons and check the results: the favourite
 * toggle, share text, source link, clipboard copies, the feedback e-mail and going back.
 */
package com.lorrolin.chelseanews247

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MhWebTest : Harness() {
    /**
     * Text of the first item of the clipboard's primary clip; it throws if nothing has been
     * copied.
     */
    private fun clipboard() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text

    @Test
    fun readerFetchesArticleAndItsButtonsWork() {
        val home = launch(data(listOf(item(8))))
        row(home, 0).findViewById<View>(R.id.vImg).performClick()
        val reader = Robolectric.buildActivity(MhWebDoc::class.java, started(home)).setup().get()
        val web = shadowOf(reader.findViewById<WebView>(R.id.webView))
        // The article is fetched in the background, so the test waits until the WebView has been
        // given data.
        waitFor { web.lastLoadDataWithBaseURL != null }
        assertEquals("<p>Article 8</p>", web.lastLoadDataWithBaseURL.data)
        // The reader asks ReadApi for the item by its id, 8.
        assertTrue(asked().contains("http://api.readerhub.example/ReadApi.aspx?key=&Id=8"))
        assertEquals("Read News", text(reader.window.decorView, R.id.lblTitle))
        // A positive width shows the title got room in the laid-out bar.
        assertTrue(reader.findViewById<View>(R.id.lblTitle).width > 0)

        val favorite = reader.findViewById<View>(R.id.btnFavorite)
        favorite.performClick()
        // One press selects the button and stores id 8 in Favorite; a second press undoes both.
        assertTrue(favorite.isSelected && AppData.ktDl(app, "Favorite", 8))
        favorite.performClick()
        assertFalse(favorite.isSelected || AppData.ktDl(app, "Favorite", 8))

        reader.findViewById<View>(R.id.btnShare).performClick()
        // The shared link is built from the item id on another host, not taken from the item's own
        // link.
        assertEquals("https://readerhub.example/n/8",
            started(reader).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        reader.findViewById<View>(R.id.bSource).performClick()
        val source = started(reader)
        assertEquals("https://www.sport.example/n/8", source.getStringExtra("Data"))
        // The source page is opened with ads turned off and its link copied to the clipboard.
        assertFalse(source.getBooleanExtra("CanShowAds", true))
        assertEquals("https://www.sport.example/n/8", clipboard())
        reader.findViewById<View>(R.id.bTroVe).performClick()
        // bTroVe finishes the reader.
        assertTrue(reader.isFinishing)
    }

    @Test
    fun contactCopiesAddressAndSendsFeedback() {
        val home = launch(data(items(3)))
        selectMenu(home, "Contact Us")
        val contact = Robolectric.buildActivity(MhContact::class.java, started(home)).setup().get()
        contact.findViewById<View>(R.id.email).performClick()
        // Tapping the address copies it and shows a toast.
        assertEquals("feedback@mail.example", clipboard())
        assertEquals("Copied e-mail address", ShadowToast.getTextOfLatestToast())
        contact.findViewById<View>(R.id.btnFeedback).performClick()
        val mail = started(contact)
        assertEquals("mailto:feedback@mail.example", mail.dataString)
        // The subject joins the feedback string and app_name.
        assertEquals("Feedback - News Reader", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        contact.findViewById<View>(R.id.bTroVe).performClick()
        assertTrue(contact.isFinishing)
    }
}
