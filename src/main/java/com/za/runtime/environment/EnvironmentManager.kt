/*
 * Supplies the current EnvironmentSettings from a lazily built singleton and falls back to
 * DefaultEnvironmentSettings at PRD with caching off. The default settings keep the environment,
 * url and tag in memory and mirror them into the application's default SharedPreferences. Url and
 * tag keys carry the environment value, so each environment keeps its own pair. Building the
 * defaults reads RuntimeManager.application, so RuntimeManager.init must have run first or the
 * constructor throws.
 */
package com.za.runtime.environment

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.za.runtime.RuntimeManager

/**
 * @description: 环境器
 */

class EnvironmentManager private constructor() {
    private var environment: EnvironmentSettings? = null

    fun setEnvironment(environment: EnvironmentSettings?) {
        if (environment != null) {
            this.environment = environment
        }
    }

    fun getEnvironment(): EnvironmentSettings {
        // With nothing set, each call builds a fresh instance with caching off, so it starts at
        // PRD with no url or tag and does not see changes made through an earlier returned
        // instance.
        return environment ?: DefaultEnvironmentSettings(Environment.PRD, false)
    }

    companion object {
        internal val instance: EnvironmentManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { EnvironmentManager() }
    }

    class DefaultEnvironmentSettings(initType: Environment, cacheEnabled: Boolean) : EnvironmentSettings {
        private var mEnv: Environment? = Environment.PRD

        /**
         * 当前的环境
         */
        override var env: Environment
            get() = mEnv ?: Environment.PRD
            set(type) {
                mEnv = type
                // The new env is persisted whenever an application exists, whether or not caching
                // was enabled at construction.
                context?.let {
                    val editor = PreferenceManager.getDefaultSharedPreferences(it).edit()
                    editor.putString(CACHE_ENV, mEnv?.getValue()).apply()
                }
                val sp: SharedPreferences? = context?.let { PreferenceManager.getDefaultSharedPreferences(it) }
                // Replaces the in-memory url and tag with those stored for the new environment, or
                // null if none (or no application). For example, UAT reads "cache_urlUAT".
                mUrl = sp?.getString("$CACHE_URL${mEnv?.getValue()}", null)
                mTag = sp?.getString("$CACHE_TAG${mEnv?.getValue()}", null)
            }
        private var mTag: String? = null
        private var mUrl: String? = null
        private var context: Context? = null
        private var cacheEnabled = true

        /**
         * Property initializers and init blocks run in declaration order, so this block must stay
         * below the fields it assigns; if it were moved above them, their initializers would reset
         * context to null and cacheEnabled to true.
         */
        init {
            context = RuntimeManager.application
            this.cacheEnabled = cacheEnabled
            mEnv = initType

            if (this.cacheEnabled) {
                context?.let {
                    var sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(it)
                    val storedEnv = sp.getString(CACHE_ENV, "")

                    // A missing or empty stored value keeps initType, while a stored value that
                    // fails to parse falls back to PRD rather than initType.
                    if (storedEnv != null && storedEnv.isNotEmpty()) {
                        mEnv = try {
                            Environment.fromValue(storedEnv)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Environment.PRD
                        }
                    }

                    // Url and tag are restored only for non-PRD environments, which matches setUrl
                    // and setTag never writing values while in PRD.
                    if (mEnv != Environment.PRD) {
                        mUrl = sp.getString("$CACHE_URL${mEnv?.getValue()}", null)
                        mTag = sp.getString("$CACHE_TAG${mEnv?.getValue()}", null)
                    }
                }
            }
        }

        override fun setUrl(url: String) {
            // In PRD the call does nothing, so no url is ever stored under the PRD key from here.
            if (mEnv == Environment.PRD) {
                return
            }
            mUrl = url
            context?.let {
                val key = "$CACHE_URL${mEnv?.getValue()}"
                PreferenceManager.getDefaultSharedPreferences(it).edit().putString(key, url).apply()
            }
        }

        override fun getUrl(): String? {
            // An empty url is reported as null, so callers see a single "no url" value; getTag
            // applies the same rule.
            return if (mUrl.isNullOrEmpty()) {
                null
            } else {
                mUrl
            }
        }

        override fun setTag(tag: String) {
            if (mEnv == Environment.PRD) {
                return
            }
            mTag = tag
            context?.let {
                val key = "$CACHE_TAG${mEnv?.getValue()}"
                PreferenceManager.getDefaultSharedPreferences(it).edit().putString(key, tag).apply()
            }
        }

        override fun getTag(): String? {
            return if (mTag.isNullOrEmpty()) {
                null
            } else {
                mTag
            }
        }

        companion object {
            private const val CACHE_ENV = "cache_env"
            private const val CACHE_URL = "cache_url"
            private const val CACHE_TAG = "cache_tag"
        }
    }
}
