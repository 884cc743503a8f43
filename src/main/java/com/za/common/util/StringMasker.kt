/*
 * Masks phone and ID card numbers for display by replacing their middle digits with asterisks.
 */
package com.za.common.util

object StringMasker {

    fun maskPhone(phone: String?): String? {
        if (phone.isNullOrEmpty())
            return ""
        // Only 11-character input is masked, for example 12345678901 becomes 123****8901; other
        // lengths come back unchanged.
        if (phone.length != 11)
            return phone

        return StringBuffer()
            .append(phone.substring(0, 3))
            .append("****")
            .append(phone.substring(phone.length - 4))
            .toString()
    }

    fun maskIdCard(idCard: String?): String? {
        if (idCard.isNullOrEmpty())
            return ""
        // An 18-character run keeps its first five digits and its last digit or X, and the 12
        // digits between them become asterisks.
        return idCard.replace("(\\d{5})\\d{12}([\\dXx])".toRegex(), "$1************$2")
    }
}
