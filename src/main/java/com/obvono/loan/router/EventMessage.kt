/*
 * Carries an event id and an optional payload, both settable only through the constructors.
 */
package com.obvono.loan.router

class EventMessage {
    var eventId: String? = ""
        private set
    var data: Any? = null
        private set

    constructor(eventId: String) {
        this.eventId = eventId
        this.data = null
    }

    constructor(eventId: String, data: Any) {
        this.eventId = eventId
        this.data = data
    }

    companion object
}
