package com.za.network.http

class Options {

    /**
     * Starts as a new HttpConfig; setDebug returns this so calls can be chained.
     */
    private var httpConfig: HttpConfig? = HttpConfig()
    private var debug: Boolean = false

    fun getHttpConfig(): HttpConfig? {
        return httpConfig
    }

    fun isDebug(): Boolean {
        return debug
    }

    fun setDebug(debug: Boolean): Options {
        this.debug = debug
        return this
    }

}
