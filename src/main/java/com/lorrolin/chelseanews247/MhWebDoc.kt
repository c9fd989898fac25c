/*
 * Portrait-style screen reusing MhWeb with the mh_doc layout, following the required setup order.
 */
package com.lorrolin.chelseanews247

import android.os.Bundle

class MhWebDoc : MhWeb() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideActionBar()
        setContentView(R.layout.mh_doc)
        loadControls()
    }
}
