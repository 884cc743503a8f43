/*
 * Sets up a TLS-terminating proxy for the tests and restores the JVM's settings afterwards. init
 * copies the PKCS12 store to a temp file and builds one SSLContext both to serve and to trust. It
 * then starts the server, sets the default socket factory, the proxy and trust-store properties,
 * and replaces both SDK log clients. Tests enqueue replies and read each tunnel's target and
 * request with takeRequest. close must be the last call.
 */
package com.minofen

import com.obvono.loan.TestGateway
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import java.io.File
import java.security.KeyStore
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

/**
 * A MockWebServer in the place of the https hosts the SDK modules fix in code (ocrsdk.example,
 * oauth.sdk-auth.example): the JVM's https proxy settings send the connections to it, it opens each
 * tunnel to these hosts and answers as the host with the test certificate in tls/sdk-hosts.p12, which
 * the JVM's trust settings accept while it runs. Tunnels to other hosts (the app's analytics, sending
 * when it will) are refused, as offline, and take none of the answers.
 */
class HttpsHosts {

    val server = MockWebServer()
    private val answers = LinkedBlockingQueue<MockResponse>()
    private val properties = listOf("https.proxyHost", "https.proxyPort", "javax.net.ssl.trustStore",
        "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType")
    /**
     * Read before init changes anything, so close can put back each value or clear one that was
     * unset.
     */
    private val saved = properties.associateWith { System.getProperty(it) }
    private val savedFactory: SSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
    /**
     * A file copy of the resource, because javax.net.ssl.trustStore takes a path, not a stream.
     */
    private val store = File.createTempFile("sdk-hosts", ".p12")

    init {
        store.writeBytes(javaClass.getResourceAsStream("/tls/sdk-hosts.p12")!!.readBytes())
        // The same store gives the server its key and the client its trust, so clients accept
        // exactly the certificate the server presents.
        val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, PASSWORD) } }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keys, PASSWORD) }.keyManagers
        val trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(keys) }.trustManagers
        val tls = SSLContext.getInstance("TLS").apply { init(keyManagers, trustManagers, null) }
        // The true flag makes the server act as a tunnelling proxy: the TLS handshake follows the
        // CONNECT.
        server.useHttps(tls.socketFactory, true)
        server.setDispatcher(object : Dispatcher() {
            // Requests inside a tunnel take answers in order; a CONNECT to a listed host opens the
            // tunnel; any other CONNECT is refused with 403 without taking an answer.
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                request.method != "CONNECT" -> answers.poll() ?: MockResponse().setResponseCode(404)
                ours(request) -> MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
                else -> MockResponse().setResponseCode(403)
            }

            // each connection starts as a tunnel
            override fun peek(): MockResponse = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
        })
        server.start()
        // Connections through HttpsURLConnection use this default factory and so trust the test
        // certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.socketFactory)
        System.setProperty("https.proxyHost", server.hostName)
        System.setProperty("https.proxyPort", server.port.toString())
        System.setProperty("javax.net.ssl.trustStore", store.path)
        System.setProperty("javax.net.ssl.trustStorePassword", String(PASSWORD))
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        // the SDK modules' log client is built once a process, with the trust settings of then: one
        // from an earlier test would not know the test certificate
        for (helper in listOf(com.minofen.liveness.log.core.HttpHelper.getInstance(), minofen.com.idbankcard.log.core.HttpHelper.getInstance())) {
            // Replaces the private client field through reflection with a client made after the
            // properties above were set.
            helper.javaClass.getDeclaredField("client").apply { isAccessible = true }.set(helper, OkHttpClient())
        }
    }

    /**
     * The reply to the next request through a tunnel; one with none left is answered 404.
     */
    fun enqueue(response: MockResponse) {
        answers.add(response)
    }

    /**
     * The host:port of the next tunnel and the request sent through it; null after 30 s.
     */
    fun takeRequest(): Pair<String, RecordedRequest>? {
        // Skips the records of refused tunnels to other hosts, which would otherwise pair a
        // foreign CONNECT with one of our requests; the sequence ends when a 30-second wait yields
        // nothing.
        val next = { generateSequence { server.takeRequest(30, TimeUnit.SECONDS) }.firstOrNull { it.method != "CONNECT" || ours(it) } }
        val connect = next() ?: return null
        // A tunnel's CONNECT is recorded first, then the request sent through it.
        val request = next() ?: return null
        // A request line such as "CONNECT ocrsdk.example:443 HTTP/1.1" gives "ocrsdk.example:443"
        // as its second word.
        return connect.requestLine.split(" ")[1] to request
    }

    /**
     * The port is dropped, so "ocrsdk.example:443" is looked up as "ocrsdk.example".
     */
    private fun ours(connect: RecordedRequest) = connect.requestLine.split(" ")[1].substringBefore(':') in HOSTS

    /**
     * Once each answer was taken and no OkHttp call is under way (the liveness page sends its logs on
     * its own as it closes): OkHttp 3 can end a call whose tunnel closes under it
     * with an uncaught NoSuchElementException on its dispatcher thread.
     */
    fun close() {
        // All answers are taken first, then open calls are waited out, and only then does shutdown
        // close the tunnels.
        TestGateway.await { answers.isEmpty() }
        TestGateway.awaitNoCalls()
        server.shutdown()
        // A property that was unset before is cleared rather than set, since System.setProperty
        // rejects a null value.
        saved.forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }
        HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory)
        // Deleted only after the trust-store property no longer points at it.
        store.delete()
    }

    private companion object {
        val HOSTS = setOf("ocrsdk.example", "oauth.sdk-auth.example")
        val PASSWORD = "password".toCharArray()
    }
}
