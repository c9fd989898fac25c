/*
 * Counts app launches and decides whether to ask for a rating, keeping both the count and the
 * asked flag in "MySharedPreference" under keys suffixed with the version name, so each new
 * version starts from zero. moUngDung adds a launch, setRatedApp records the ask, and
 * checkToShowRate answers true at most once per process.
 */
package com.lorrolin.chelseanews247

import android.content.Context
import androidx.appcompat.app.AppCompatActivity

class CheckRateApp {
    companion object {

        private const val KeyAsked = "KeyAsked"
        private const val KeyNumberOfAccess = "KeyNumberOfAccess"
        private const val SoLanMoApp = 10
        /**
         * Set by the first checkToShowRate call whatever its outcome, so a destroyed activity at
         * that moment also uses up the check.
         */
        private var hoi = false
        fun laySoLan(context: Context): Int {
            return context.getSharedPreferences("MySharedPreference", Context.MODE_PRIVATE)
                .getInt(KeyNumberOfAccess + Utilities.getVersionName(context), 0)
        }

        fun moUngDung(context: Context) {
            var SoLan = laySoLan(context)
            SoLan += 1
            // The count is capped at 20000.
            if (SoLan > 20000) SoLan = 20000
            val prefs = context.getSharedPreferences("MySharedPreference", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putInt(KeyNumberOfAccess + Utilities.getVersionName(context), SoLan)
            editor.apply()
        }


        private fun hoiRoi(context: Context): Boolean {
            val prefs = context.getSharedPreferences("MySharedPreference", Context.MODE_PRIVATE)
            return prefs.getBoolean(KeyAsked + Utilities.getVersionName(context), false)
        }

        fun setRatedApp(i: AppCompatActivity) {
            val prefs = i.applicationContext.getSharedPreferences("MySharedPreference", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putBoolean(KeyAsked + Utilities.getVersionName(i.applicationContext), true)
            editor.apply()
        }

        fun checkToShowRate(i: AppCompatActivity): Boolean {
            if (hoi) return false
            hoi = true

            if (i.isDestroyed || i.isFinishing) return false
            if (hoiRoi(i.baseContext)) {
                return false
            }
            val SoLan: Int
            try {
                SoLan = laySoLan(i.baseContext)
            } catch (ex: Exception) {
                ex.printStackTrace()
                return false
            }

            // For example, a stored count of 10 or more returns true.
            return SoLan >= SoLanMoApp
        }
    }

}
