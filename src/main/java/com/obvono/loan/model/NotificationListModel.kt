/*
 * Holds a nullable list of notification messages and turns it into a list of their labels.
 */
package com.obvono.loan.model

class NotificationListModel {
    var messageDtos: List<MessageItem>? = null

    /**
     * Returns a new list of non-null labels in message order. A null messageDtos gives an empty
     * list, and entries that are null or have no label are skipped, so labels A and null give [A].
     */
    fun convertStrs(): List<String> {
        val labels = mutableListOf<String>()

        if (messageDtos != null) {
            for (item in messageDtos!!) {
                if (item == null) {
                    continue
                }
                item.label?.let {
                    labels.add(it)
                }
            }
        }
        return labels
    }

    class MessageItem {
        var recordId: Int = 0
        var partnerNo: String? = null
        var messageType: String? = null
        var msgShowType: String? = null
        var isRead: String? = null
        var labelCode: String? = null
        var businessType: String? = null
        var content: String? = null
        var title: String? = null
        var label: String? = null
        var sendTime: String? = null
    }
}
