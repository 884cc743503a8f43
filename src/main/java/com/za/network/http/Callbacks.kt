/*
 * Two one-method interfaces for actions run with no arguments.
 */
package com.za.network.http

class Callbacks {

    interface Listener {
        fun run()
    }

    interface LoadingListener {
        fun run()
    }

}
