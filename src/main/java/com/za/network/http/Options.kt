package com.za.network.http

class Options {

    /**
     * Starts as a new HttpConfig; setFlag returns this so calls can be chained.
     */
    private var result: HttpConfig? = HttpConfig()
    private var flag: Boolean = false

    fun getResult(): HttpConfig? {
        return result
    }

    fun isFlag(): Boolean {
        return flag
    }

    fun setFlag(flag: Boolean): Options {
        this.flag = flag
        return this
    }

}
