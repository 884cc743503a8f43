/*
 * Holds a paging command's outcome: error code, message and whether it is done.
 */
package com.obvono.ui.state

data class CommandState(var code: String? = "", var message: String? = "", var done: Boolean = true)
