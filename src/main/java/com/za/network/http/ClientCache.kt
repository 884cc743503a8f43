/*
 * Keeps one RetrofitClient per base URL behind synchronized get and put, so builders sharing this
 * cache reuse the same client.
 */
package com.za.network.http

class ClientCache {

    @Volatile
    private var clients: MutableMap<String, RetrofitClient> = LinkedHashMap()

    @Synchronized
    fun getClient(baseUrl: String): RetrofitClient? {
        return clients[baseUrl]
    }

    @Synchronized
    fun putClient(baseUrl: String, client: RetrofitClient) {
        clients[baseUrl] = client
    }

}
