/*
 * Contact screen: it hides any action bar, keeps the screen on, and wires three controls. The back
 * button finishes the activity, the email row copies the mail address to the clipboard and shows a
 * toast, and the feedback button hands off to Utilities.feedbackEmail.
 */
package com.lorrolin.chelseanews247

import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

class MhContact : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this call comes before the
        // layout is set.
        window.requestFeature(Window.FEATURE_ACTION_BAR)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        try {
            supportActionBar?.hide()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        try {
            actionBar?.hide()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        setContentView(R.layout.mh_contact)
        loadControls()
    }

    private fun loadControls() {
        findViewById<Button>(R.id.bTroVe).setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.email).setOnClickListener {
            // The copied address and the toast text both come from string resources; the label
            // string is used both as the clipboard label and as the toast message.
            Utilities.setClipboard(this, getString(R.string.mail_addr), getString(R.string.copied_mail_label))
            Toast.makeText(this, getString(R.string.copied_mail_label), Toast.LENGTH_SHORT).show()
        }
        findViewById<Button>(R.id.btnFeedback).setOnClickListener {
            Utilities.feedbackEmail(this)
        }
    }
}
