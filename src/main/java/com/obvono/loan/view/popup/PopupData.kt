/*
 * Holds a parsed popup response: an optional list of items, each carrying optional title,
 * subtitle, message and button text.
 */
package com.obvono.loan.view.popup

class PopupData {
    var items: List<PopupItem>? = null
        private set

    class PopupItem {
        var buttonText: String? = null
            private set
        var message: String? = null
            private set
        var title: String? = null
            private set
        var subTitle: String? = null
            private set
    }
}
