/*
 * Main screen with a toolbar, a navigation drawer and a content container; the drawer menu calls
 * show() to swap fragments by class name. On first creation it opens the Live fragment with the
 * launch intent's extras; after recreation the fragment manager restores the last one.
 */
package com.calravel.pma.feature.main.view

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.calravel.R
import com.calravel.app.BaseActivity
import com.calravel.pma.feature.main.view.live.LiveFragment
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseActivity::class)
class MainActivity : Hilt_MainActivity() {

    private lateinit var drawer: DrawerLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawer = findViewById(R.id.drawer)
        val toggle = ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close)
        drawer.addDrawerListener(toggle)
        // Matches the drawer icon to the drawer's current open state.
        toggle.syncState()
        if (savedInstanceState == null) {
            show(LiveFragment::class.java.name, intent.extras)
        }
    }

    fun setToolbarCustomView(view: View, lp: FrameLayout.LayoutParams) {
        // Only width, height and gravity are copied; margins of the frame params are dropped.
        supportActionBar!!.setCustomView(view, ActionBar.LayoutParams(lp.width, lp.height, lp.gravity))
    }

    // Replaces the content with the fragment of a menu key
    fun show(fragmentClassName: String, args: Bundle? = null) {
        supportActionBar!!.apply {
            // Clears any custom toolbar view an earlier fragment set, so the new fragment starts
            // with a plain title.
            setDisplayShowCustomEnabled(false)
            setDisplayShowTitleEnabled(true)
        }
        // Goes through the manager's fragment factory, so any custom factory creates it.
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, fragmentClassName)
        fragment.arguments = args
        supportFragmentManager.beginTransaction().replace(R.id.content, fragment).commit()
        drawer.closeDrawer(GravityCompat.START)
    }
}
