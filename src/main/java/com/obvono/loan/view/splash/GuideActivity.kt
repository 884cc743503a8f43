/*
 * Shows a swipeable series of four full-screen guide images and then hands off to the main tab
 * screen. initView marks the guide as shown, asks for phone-state and storage permissions, builds
 * the page views, and only then attaches a PagerAdapter, because the adapter reads pageViews for
 * its count and items. The image set is picked by screen aspect ratio. A tap on the last page
 * launches MainTabActivity and finishes this activity.
 */
package com.obvono.loan.view.splash

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.github.dfqin.grantor.PermissionListener
import com.github.dfqin.grantor.PermissionsUtil
import com.za.common.util.PreferenceStore
import com.obvono.loan.MainTabActivity
import com.obvono.loan.R
import com.obvono.loan.tools.DeviceInfo
import com.obvono.ui.BaseActivity
import com.obvono.ui.utils.DisplayUtils

class GuideActivity : BaseActivity() {
    /**
     * Holds the page views in display order. setupPages fills it once, and the adapter reads it
     * directly, adding and removing these same instances rather than creating new ones.
     */
    val pageViews: ArrayList<View> = ArrayList()

    override fun initView() {
        // Set before anything else, so the flag is stored even if the user leaves the guide
        // without reaching the last page.
        PreferenceStore.putBoolean("has_show_introduce", true)
        requestPermissions()
        setupPages()

        val mViewPager = findViewById<ViewPager>(R.id.vp)
        mViewPager.adapter = object : PagerAdapter() {
            override fun isViewFromObject(v: View, `object`: Any): Boolean {
                return v == `object`
            }

            override fun getCount(): Int {
                return pageViews.size
            }

            // Adds the prebuilt view for this position and returns that same view as the page key,
            // which is why isViewFromObject can simply compare the two.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(pageViews[position])
                return pageViews[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(pageViews[position])
            }
        }
    }

    private fun requestPermissions() {
        val permissions = arrayOf(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // The request goes to PermissionsUtil with PermissionCallback as listener. setupPages runs
        // right after without waiting for a result.
        PermissionsUtil.requestPermission(this, PermissionCallback(), permissions, false, null)
    }

    internal class PermissionCallback : PermissionListener {

        override fun permissionGranted(permission: Array<String>) {

        }

        override fun permissionDenied(permission: Array<String>) {

        }
    }

    private fun setupPages() {
        val width = DisplayUtils.getScreenWidth()
        // Float division matters here. For a 1080x2340 screen the ratio is about 2.17 and picks
        // the long images, whereas integer division would give 2 and fail the test. A 1080x1920
        // screen gives about 1.78 and uses the regular set.
        val height = DeviceInfo.getScreenHeight()
        // Screens more than twice as tall as wide get the long images
        if (height.toFloat() / width > 2) {
            pageViews.add(createPageImage(R.drawable.img_guid_index_1_long))
            pageViews.add(createPageImage(R.drawable.img_guid_index_2_long))
            pageViews.add(createPageImage(R.drawable.img_guid_index_3_long))
            pageViews.add(createPageImage(R.drawable.img_guid_index_4_long))
        } else {
            pageViews.add(createPageImage(R.drawable.img_guid_index_1))
            pageViews.add(createPageImage(R.drawable.img_guid_index_2))
            pageViews.add(createPageImage(R.drawable.img_guid_index_3))
            pageViews.add(createPageImage(R.drawable.img_guid_index_4))
        }

        // Tapping the last page opens the main screen
        pageViews[3].setOnClickListener {
            // Both branches add exactly four pages, so index 3 is always the last page. Finishing
            // here removes the guide from the back stack.
            launchIntent(Intent(this, MainTabActivity::class.java))
            finish()
        }
    }

    private fun createPageImage(id: Int): View {
        var imageView = ImageView(this)
        // FIT_CENTER keeps each image's aspect ratio and fits it inside the page without cropping.
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.setImageResource(id)
        return imageView
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_guide
    }
}
