/*
 * Shows a popup list of text buttons over an activity, anchored to a given view, and reports the
 * tapped title through a TraVe callback. showPopupMenu removes any earlier popup, inflates a
 * full-screen overlay, adds one TextView per non-empty title to its container and attaches the
 * overlay hidden with addContentView. After the first layout pass, autoCorrectPosition puts the
 * container above or below the anchor, keeps it inside the overlay horizontally and moves the
 * arrow image under the anchor's centre. The fields hold the open popup's state and are set back
 * to null when it closes, by a tap on the overlay or on an item.
 */
package com.lorrolin.chelseanews247

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import kotlin.math.roundToInt

class Menu {
    /**
     * Root overlay of the open popup; null means no popup is open, which the layout listener and
     * showPopupMenu both check.
     */
    private var viewChin: RelativeLayout? = null
    private var saveTraVe: TraVe? = null
    private var saveMh: Activity? = null
    private var saveButton: View? = null
    /**
     * Chosen once per popup on the first positioning pass and then reused, so later passes do not
     * flip the menu to the other side.
     */
    private var savedMenuDirection: MenuDirection? = null
    private val tagMenu: String = "TagViewMenu"

    /**
     * Receives the text of the tapped item; it is not called when the popup is closed by tapping
     * outside the items.
     */
    interface TraVe {
        fun ketQua(title: String)
    }

    enum class MenuDirection {
        Top,
        Bottom
    }

    /**
     * Runs only after layout, because it reads the measured width and height of the container and
     * the overlay; it returns early if the popup was already closed.
     */
    private fun autoCorrectPosition() {
        val chin = viewChin ?: return
        val activity = saveMh ?: return
        val button = saveButton ?: return
        val location = IntArray(2)

        val vCont = chin.findViewById<LinearLayout>(R.id.vCont).parent as LinearLayout
        val vWidth = vCont.width
        val vHeight = vCont.height
        // getLocationInWindow fills location, and the status bar height is subtracted so viewTop
        // matches the overlay's coordinates.
        val viewTop = button.getLocationInWindow(location).let {
            location[1] - getHeightSb(activity)
        }
        val viewLeft = location[0]
        val viewWidth = button.width
        val viewHeight = button.height
        // An anchor in the upper half of the screen opens the menu downward (Bottom), otherwise
        // upward; for example, on a 2000px screen, viewTop 700 gives Bottom and 1200 gives Top.
        if (savedMenuDirection == null) {
            val screenHeight = if (Build.VERSION.SDK_INT >= 30) {
                activity.getSystemService(WindowManager::class.java)
                    .currentWindowMetrics
                    .bounds
                    .height()
            } else {
                val defaultDisplay = activity.windowManager.defaultDisplay
                val point = Point()
                defaultDisplay.getSize(point)
                point.y
            }
            savedMenuDirection =
                if (viewTop < screenHeight / 2) MenuDirection.Bottom else MenuDirection.Top
        }
        val imgLen = chin.findViewById<ImageView>(R.id.imgLen)
        val imgTop = chin.findViewById<ImageView>(R.id.imgTop)
        // Only one arrow image is shown: imgLen when the menu sits above the anchor, imgTop when
        // it sits below.
        imgLen.visibility =
            if (savedMenuDirection == MenuDirection.Top) View.VISIBLE else View.GONE
        imgTop.visibility =
            if (savedMenuDirection == MenuDirection.Bottom) View.VISIBLE else View.GONE
        val triangleView = if (savedMenuDirection == MenuDirection.Bottom) imgTop else imgLen
        // think result from viewTop to vCont.topMargin.
        // Example: result needed = 10, viewTop = 50, vHeight = 40. vCont.topMargin = 50 + 10 (- 40)
        val vTopMargin = viewTop + viewHeight / 2 + if (savedMenuDirection == MenuDirection.Bottom ) 0 else -vHeight
        // left padding offset = 5
        val viewCenterX = viewLeft + viewWidth/2
        val chinWidth = vWidth/2
        // Anchor too close to the left edge to centre the menu: pin the container at 0 and move
        // the arrow to the anchor. With vWidth 476 and anchor centre 100, chinWidth is 238, so the
        // arrow margin is 95.
        if (chinWidth > viewCenterX) {
            val params = triangleView.layoutParams as LinearLayout.LayoutParams
            params.leftMargin = viewCenterX - 5
            imgTop.layoutParams = params
            val vContParams = vCont.layoutParams as RelativeLayout.LayoutParams
            vContParams.leftMargin = 0
            vContParams.topMargin = vTopMargin
            vCont.layoutParams = vContParams
        } else if (chin.width - chinWidth > viewCenterX) {
            val params = triangleView.layoutParams as LinearLayout.LayoutParams
            params.leftMargin = chinWidth - 5
            imgTop.layoutParams = params
            val vContParams = vCont.layoutParams as RelativeLayout.LayoutParams
            vContParams.leftMargin = viewLeft - vWidth/2 + viewWidth/2
            vContParams.topMargin = vTopMargin
            vCont.layoutParams = vContParams
        } else {
            val params = triangleView.layoutParams as LinearLayout.LayoutParams
            params.leftMargin = viewLeft  - (chin.width - vWidth) + viewWidth/2 - 5
            imgTop.layoutParams = params
            val vContParams = vCont.layoutParams as RelativeLayout.LayoutParams
            vContParams.leftMargin = chin.width - vWidth
            vContParams.topMargin = vTopMargin
            vCont.layoutParams = vContParams
        }
    }

    /**
     * Reads the platform status_bar_height dimension; if it cannot be found, falls back to 24dp
     * (API 23 and up) or 25dp, rounded up to whole pixels.
     */
    @SuppressLint("DiscouragedApi")
    private fun getHeightSb(container: Context): Int {
        val resources = container.resources
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            Math.ceil(((if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 24 else 25) * resources.displayMetrics.density).toDouble()).toInt()
        }
    }

    /**
     * Any popup already open is removed first, so at most one popup belongs to this Menu at a
     * time; the callback of the replaced popup is dropped without being called.
     */
    fun showPopupMenu(activity: Activity, fromView: View, buttonTitles: Array<String>, traVe: TraVe) {
        if (viewChin != null) {
            val wParent = viewChin!!.parent as ViewGroup
            wParent.removeView(viewChin)
            saveTraVe = null
            viewChin = null
            saveMh = null
            saveButton = null
            savedMenuDirection = null
        }
        // Also removes any view with id vCont that is already attached to the activity, for
        // example one left over from an earlier popup.
        anMenu(activity)

        viewChin = activity.layoutInflater.inflate(R.layout.gd_menu, null) as RelativeLayout
        viewChin!!.tag = tagMenu
        saveTraVe = traVe
        saveMh = activity
        saveButton = fromView
        savedMenuDirection = null
        // A tap on the overlay outside the items closes the popup and clears all state without
        // calling the callback.
        viewChin!!.setOnClickListener {
            viewChin!!.removeAllViews()
            val wParent = viewChin!!.parent as ViewGroup
            wParent.removeView(viewChin)
            saveTraVe = null
            viewChin = null
            saveMh = null
            saveButton = null
            savedMenuDirection = null
        }
        val density = activity.resources.displayMetrics.density
        val vCont = viewChin!!.findViewById<LinearLayout>(R.id.vCont)
        var tv: TextView? = null
        for (s in buttonTitles) {
            // Empty titles are skipped, so they add no row.
            if (s.isNotEmpty()) {
                tv = TextView(activity)
                tv.text = s
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    tv.setBackgroundColor(activity.resources.getColor(R.color.titleBgColor, activity.theme))
                else
                    @Suppress("DEPRECATION")
                    tv.setBackgroundColor(activity.resources.getColor(R.color.titleBgColor))
                tv.setPadding(
                    (10 * density).roundToInt(),
                    (10 * density).roundToInt(),
                    (10 * density).roundToInt(),
                    (10 * density).roundToInt()
                )
                tv.setTextColor(Color.parseColor("#FFFFFF"))
                tv.gravity = Gravity.CENTER
                tv.textAlignment = View.TEXT_ALIGNMENT_GRAVITY
                // Closes the popup and then calls back with the tapped row's own text.
                tv.setOnClickListener { v: View ->
                    viewChin!!.removeAllViews()
                    val wParent = viewChin!!.parent as ViewGroup
                    wParent.removeView(viewChin)
                    viewChin = null
                    saveMh = null
                    saveButton = null
                    savedMenuDirection = null
                    saveTraVe!!.ketQua((v as TextView).text.toString())
                    saveTraVe = null
                }
                val params1 = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                params1.setMargins(
                    (2 * density).roundToInt(),
                    (2 * density).roundToInt(),
                    (2 * density).roundToInt(),
                    0
                )
                tv.layoutParams = params1
                vCont.addView(tv)
            }
        }
        // Only the last row gets a bottom margin, so rows are spaced by 2dp and the list ends with
        // a 2dp gap.
        if (tv != null) {
            val params1 = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params1.setMargins(
                (2 * density).roundToInt(),
                (2 * density).roundToInt(),
                (2 * density).roundToInt(),
                (2 * density).roundToInt()
            )
            tv.layoutParams = params1
        }
        val vContParams = vCont.layoutParams as LinearLayout.LayoutParams

        // Fixed 170dp width; the horizontal placement in autoCorrectPosition depends on this
        // measured width.
        vContParams.width = (170 * density).roundToInt()
        vCont.layoutParams = vContParams
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        activity.addContentView(viewChin, params)
        // Kept invisible until the first layout, so the menu is never drawn at its unpositioned
        // spot.
        viewChin!!.visibility = View.INVISIBLE
        vCont.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (viewChin != null) {
                    // The listener removes itself after the first pass, so positioning runs once
                    // per popup; it does nothing if the popup was closed before layout.
                    vCont.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    viewChin!!.visibility = View.VISIBLE
                    autoCorrectPosition()
                }
            }
        })
    }
    private fun anMenu(activity: Activity) {
        val vCont = activity.findViewById<LinearLayout>(R.id.vCont)
        if (vCont != null) {
            if (vCont.parent != null) {
                val wParent = vCont.parent as ViewGroup
                wParent.removeView(vCont)
            }
        }
    }
}
