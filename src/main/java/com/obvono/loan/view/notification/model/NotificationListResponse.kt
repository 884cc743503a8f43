/*
 * Holds one page of notification messages with its paging counts, and defines MessageDto, a
 * message record Android can pass between components through a Parcel. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, and the CREATOR companion rebuilds
 * single records and arrays from that data. hasRead and setRead read and set the read flag, which
 * is kept as a string.
 */
package com.obvono.loan.view.notification.model

import android.os.Parcel
import android.os.Parcelable

class NotificationListResponse {
    var totalSize: Int = 0
        private set
    var totalPage: Int = 0
        private set
    var currentPage: Int = 0
        private set
    var size: Int = 0
        private set
    /**
     * Null until assigned; this list and the page counts above can be set only from inside this
     * class.
     */
    var messageDtos: List<MessageDto>? = null
        private set

    data class MessageDto constructor(
        var recordId: Int = 0,
        var partnerNo: String? = null,
        var messageType: String? = null,
        var msgShowType: String? = null,
        var isRead: String? = null,
        var label: String? = null,
        var title: String? = null,
        var businessType: String? = null,
        var content: String? = null,
        var labelCode: String? = null,
        var sendTime: String? = null
    ) : Parcelable {
        /**
         * Must read the same types in the same order as writeToParcel: one int, then ten strings.
         * Reordering either side shifts every later field.
         */
        constructor(parcel: Parcel) : this(
            recordId = parcel.readInt(),
            partnerNo = parcel.readString(),
            messageType = parcel.readString(),
            msgShowType = parcel.readString(),
            isRead = parcel.readString(),
            label = parcel.readString(),
            title = parcel.readString(),
            businessType = parcel.readString(),
            content = parcel.readString(),
            labelCode = parcel.readString(),
            sendTime = parcel.readString()
        ) {

        }

        /**
         * With a null parcel every write is skipped and nothing is stored.
         */
        override fun writeToParcel(parcel: Parcel?, flags: Int) {
            parcel?.writeInt(recordId)
            parcel?.writeString(partnerNo)
            parcel?.writeString(messageType)
            parcel?.writeString(msgShowType)
            parcel?.writeString(isRead)
            parcel?.writeString(label)
            parcel?.writeString(title)
            parcel?.writeString(businessType)
            parcel?.writeString(content)
            parcel?.writeString(labelCode)
            parcel?.writeString(sendTime)

        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Only the exact string "1" counts as read; null or any other value gives false.
         */
        fun hasRead(): Boolean {
            return "1" == isRead
        }

        fun setRead() {
            this.isRead = "1"
        }

        /**
         * Named CREATOR so the Android runtime can find it when unparcelling; newArray returns an
         * array of nulls for the runtime to fill.
         */
        companion object CREATOR : Parcelable.Creator<MessageDto> {
            override fun createFromParcel(parcel: Parcel): MessageDto {
                return MessageDto(parcel)
            }

            override fun newArray(size: Int): Array<MessageDto?> {
                return arrayOfNulls(size)
            }
        }
    }
}
