package com.lorrolin.chelseanews247

import android.content.Context

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AppData {

    companion object {
        /**
         * The native library must load before getAccessKey() is first called; loading in the
         * companion init ties it to first use of AppData.
         */
        init {
            System.loadLibrary("GetAccessKey")
        }

        /**
         * Chạy trên C++.
         *
         * @return Khóa truy cập
         */
        external fun getAccessKey(): String

        // Địa chỉ máy chủ, địa chỉ API sẽ chính bằng dc này sau đó nối thêm lệnh tới.
        const val rootServer = "http://server.example"
        // Địa chỉ webservice. Khi dùng nối tham số theo kiểu &id=...
        const val DiaChiMayChu = "$rootServer/?apptintuc=1&"
        const val DcDataCate = "$rootServer/datacate.aspx?apptintuc=1&id="

        private const val KeyUserId = "UserId"

        /**
         * Lấy id người dùng.
         *
         * Nếu chuỗi đã lưu ngắn hơn 10 ký tự thì lấy từ getAccessKey(), rồi lưu lại.
         */
        fun getUserId(c: Context): String {
            // layJs returns "[]" when nothing is stored, which is shorter than 10 characters, so
            // the first call always falls back to getAccessKey().
            var r = layJs(c, KeyUserId)
            if (r.length < 10)
                r = getAccessKey()
            // Saves even when the value was already stored, so the key from native code is kept
            // for later calls.
            luuJs(c, KeyUserId, r)
            return r
        }

        /**
         * Lưu giá trị vào SharedPreferences
         */
        fun luuJs(c: Context, key: String, s: String) {
            val sp = c.getSharedPreferences("MySharedPreference",
                    Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putString(key, s)
            editor.apply()
        }

        /**
         * Lấy ra giá trị lưu cài đặt
         *
         * @return Giá trị tìm được, hoặc rỗng []
         */
        private fun layJs(c: Context, key: String): String {
            val sp = c.getSharedPreferences("MySharedPreference",
                    Context.MODE_PRIVATE)
            // The "[]" default lets layDl parse a missing key as an empty array.
            return sp.getString(key, "[]")!!
        }

        const val KeyArchived = "Archived"
        /**
         * Thêm 1 tin vào mảng cụ thể, giữ thứ tự id giảm dần, tối đa 150 tin.
         * Tin được thêm nếu chưa có trong này.
         * @param key Khóa lưu
         */
        fun themDl(c: Context, key: String, tin: JSONObject) {
            // Any item or stored entry without a numeric "i" throws here, and then nothing is
            // saved.
            try {
                val id = tin.getLong("i")
                val mang = layDl(c, key)
                val kq = JSONArray()
                var i = 0
                // Copies items with a larger id than the new one; the stored array is kept in
                // descending id order, so the first id not larger marks the insert point.
                while (i < mang.length() && kq.length() < 150) {
                    val t = mang.getJSONObject(i)
                    val idT = t.getLong("i")
                    if (idT > id) {
                        kq.put(t)
                    } else {
                        break
                    }
                    i++
                }
                // Reached when no newer id was found or the walk stopped at an older or equal id;
                // an equal id means the item is already stored, so it is not added twice, and a
                // full array of newer items leaves no room for it.
                if (kq.length() < 150 && (i == mang.length() || id != mang.getJSONObject(i).getLong("i"))) {
                    kq.put(tin)
                }
                // Copies the rest after the insert point; the 150 cap applies here too, so when
                // full the oldest (smallest id) items are dropped.
                while (i < mang.length() && kq.length() < 150) {
                    kq.put(mang.getJSONObject(i))
                    i++
                }
                luuJs(c, key, kq.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

        /**
         * Kiểm tra tin có ở trong mảng quy định chưa
         * @param id Mã id tin
         */
        fun ktDl(c: Context, key: String, id: Long): Boolean {
            return layDl(c, key, id) != null
        }

        fun jaToAl(arr: JSONArray): ArrayList<JSONObject> {
            val al = ArrayList<JSONObject>()
            // Elements that are not objects are skipped, so the list can be shorter than the
            // array.
            for (i in 0 until arr.length()) {
                try {
                    al.add(arr.getJSONObject(i))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
            return al
        }

        /**
         * Xóa 1 tin khỏi mảng chỉ định
         * @param key Khóa lưu
         */
        fun xoaDl(c: Context, key: String, id: Long) {
            val mang = layDl(c, key)
            val kq = JSONArray()
            // Entries that fail to parse are skipped, so one bad entry is dropped from the saved
            // result instead of stopping the removal.
            for (i in 0 until mang.length()) {
                try {
                    val t = mang.getJSONObject(i)
                    val idT = t.getLong("i")
                    if (idT != id) {
                        kq.put(t)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
            luuJs(c, key, kq.toString())
        }

        /**
         * Lấy mảng tin đã lưu theo khóa
         */
        fun layDl(c: Context, key: String): JSONArray {
            val s = layJs(c, key)
            // An empty stored string would fail JSONArray parsing, so it is treated as no items.
            if (s.isEmpty()) {
                return JSONArray()
            }
            val arr: JSONArray
            try {
                // Stored text that is not a JSON array, such as a user id saved under the same
                // file, yields an empty array instead of throwing.
                arr = JSONArray(s)
            } catch (e: JSONException) {
                e.printStackTrace()
                return JSONArray()
            }

            return arr
        }

        /**
         * Lấy JSON tin theo id
         *
         * @param id ID tin
         * @return Null nếu không có
         */
        private fun layDl(c: Context, key: String, id: Long): JSONObject? {
            val mang = layDl(c, key)
            for (i in 0 until mang.length()) {
                try {
                    if (mang.getJSONObject(i).getLong("i") == id) {
                        return mang.getJSONObject(i)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
            return null
        }

        const val KeyFavorite = "Favorite"
    }
}
