/*
 * Holds process-wide runtime state behind static accessors. init stores the Application and tag
 * and raises a flag, and every other accessor and setter checks that flag first, throwing
 * RuntimeException until init has run. The account, analytics and environment accessors delegate
 * to the AccountManager, AnalyticsManager and EnvironmentManager singletons, so a setter here
 * changes what all later getter calls return.
 */
package com.za.runtime

import android.app.Application
import com.za.runtime.account.AccountManager
import com.za.runtime.account.AccountWrapper
import com.za.runtime.analytics.AnalyticsManager
import com.za.runtime.analytics.AnalyticsTracker
import com.za.runtime.environment.EnvironmentManager
import com.za.runtime.environment.EnvironmentSettings

class RuntimeManager {

    companion object {
        /**
         * init may be called more than once, and each call overwrites the application and tag;
         * nothing ever sets the flag back to false.
         */
        private var isInitialized: Boolean = false
        private var mApplication: Application? = null
        private var mTag: String? = ""

        fun init(app: Application, tag: String?) {
            mApplication = app
            // A null tag is stored as the empty string, so after init the tag getter never returns
            // null.
            mTag = tag ?: ""
            isInitialized = true
        }

        val application: Application?
            get() {
                checkInitialized()
                return mApplication
            }

        val tag: String?
            get() {
                checkInitialized()
                return mTag
            }

        val account : AccountWrapper
            get() {
                checkInitialized()
                return AccountManager.instance.getImpl()
            }

        val analytics: AnalyticsTracker
            get() {
                checkInitialized()
                return AnalyticsManager.instance.getTracker()
            }

        val environment: EnvironmentSettings
            get() {
                checkInitialized()
                return EnvironmentManager.instance.getEnvironment()
            }

        /**
         * A null argument passes the initialization check and is then ignored, so the current
         * implementation stays in place; setAnalytics and setEnvironment follow the same rule.
         */
        fun setAccount(impl: AccountWrapper?) {
            checkInitialized()
            if (impl != null) {
                AccountManager.instance.setImpl(impl)
            }
        }

        fun setAnalytics(tracker : AnalyticsTracker?) {
            checkInitialized()
            if (tracker != null) {
                AnalyticsManager.instance.setTracker(tracker)
            }
        }
        fun setEnvironment(environment: EnvironmentSettings?) {
            checkInitialized()
            if (environment != null) {
                EnvironmentManager.instance.setEnvironment(environment)
            }
        }

        /**
         * 校验是否初始化了
         */
        private fun checkInitialized() {
            if (!isInitialized) {
                throw RuntimeException("must be call RuntimeManager.init()")
            }
        }
    }
}
