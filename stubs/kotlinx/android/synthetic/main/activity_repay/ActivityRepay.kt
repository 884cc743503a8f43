// Stands in for the Kotlin Android Extensions output of layout activity_repay (the compiler plugin can't run here).
package kotlinx.android.synthetic.main.activity_repay

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.obvono.loan.R

/**
 * Searched anew on each read; the plugin caches it.
 */
val Activity.tablayout: TabLayout get() = findViewById(R.id.tablayout)
val Activity.viewpager: ViewPager get() = findViewById(R.id.viewpager)
