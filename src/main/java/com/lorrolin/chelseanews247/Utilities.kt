/*
 * Wraps everyday Android actions for the screens in one object: sharing text, copying to the
 * clipboard, OK and yes/no dialogs, a feedback e-mail, reading the app's version, and checking,
 * opening or finding another package in the store. Each method takes the caller's Activity or
 * Context, starts the work and returns at once. Dialog buttons and started activities act after
 * the call has returned. Popup menus all go through one Menu kept by the object.
 */
package com.lorrolin.chelseanews247

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View

object Utilities {
    /**
     * Built once, when the object is first used; every showPopupMenu call reuses this same
     * instance.
     */
    private val menu = Menu()

    fun shareText(activity: Activity, text: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, text)
        // createChooser makes the system show a picker titled with share_app, not jump straight to
        // a default app.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app)))
    }

    fun setClipboard(context: Context, text: String, label: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Replaces any primary clip already there; label is the clip's description, not its
        // content.
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
    }

    /**
     * A null listener leaves OK doing nothing but closing the dialog.
     */
    fun thongBao(activity: Activity, title: String, message: String, listener: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(activity).setTitle(title).setMessage(message)
            .setPositiveButton(android.R.string.ok, listener).show()
    }

    fun alertConfirm(activity: Activity, title: String, message: String, listener: DialogInterface.OnClickListener) {
        // Same as alertConfirm2, with the button texts taken from the yes and no string resources.
        alertConfirm2(activity, title, message, activity.getString(R.string.yes), activity.getString(R.string.no), listener)
    }

    fun alertConfirm2(activity: Activity, title: String, message: String, yesText: String, noText: String,
                      listener: DialogInterface.OnClickListener) {
        // The negative button has no listener, so the given listener runs only on the yes answer.
        AlertDialog.Builder(activity).setTitle(title).setMessage(message)
            .setPositiveButton(yesText, listener).setNegativeButton(noText, null).show()
    }

    fun feedbackEmail(activity: Activity) {
        // ACTION_SENDTO with a mailto: URI offers only e-mail apps; the subject joins two strings,
        // for example "Feedback - News Reader".
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.mail_addr)))
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback) + " - " + activity.getString(R.string.app_name))
        activity.startActivity(intent)
    }

    fun getVersionName(context: Context): String {
        // versionName can be null in PackageInfo; the empty string is returned then.
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    fun daCaiDat(activity: Activity, packageName: String): Boolean {
        // The exception thrown for a package that isn't installed is the way this check learns the
        // answer false.
        return try {
            activity.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun denChPlay(activity: Activity, packageName: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    }

    fun moUngDung(activity: Activity, packageName: String) {
        // getLaunchIntentForPackage gives null when the package has no launch activity, and then
        // nothing is started.
        activity.packageManager.getLaunchIntentForPackage(packageName)?.let { activity.startActivity(it) }
    }

    fun showPopupMenu(activity: Activity, fromView: View, titles: Array<String>, traVe: Menu.TraVe) {
        menu.showPopupMenu(activity, fromView, titles, traVe)
    }
}
