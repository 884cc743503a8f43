/*
 * Lets fragments and activities show a user message through their host.
 */
package com.obvono.ui

interface IViewControl {
    fun showMessage(message: String)
}
