/*
 * Runs APIService against a local MockWebServer holding one canned reply. It then checks both the
 * parsed reply and the request the server recorded.
 */
package com.fenrodor.emergencyandsafety.Notifications

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** A push notification is posted as JSON and its reply read back. */
class APIServiceTest {
    @Test
    fun postsTheSenderAndReadsTheReply() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("{\"multicast_id\":7,\"success\":1,\"failure\":0}"))
            val api = Retrofit.Builder().baseUrl(server.url("/")).addConverterFactory(GsonConverterFactory.create())
                .build().create(APIService::class.java)

            val reply = api.sendNotification(Sender(mapOf("title" to "SOS"), "device-token")).execute()

            // Gson skips the reply's multicast_id and failure, which MyResponse lacks, and maps
            // success 1 through.
            assertEquals(1, reply.body()!!.success)
            val request = server.takeRequest()
            assertEquals("POST /fcm/send", request.method + " " + request.path)
            // substringBefore drops a charset parameter such as "; charset=UTF-8".
            assertEquals("application/json", request.getHeader("Content-Type").substringBefore(";"))
            assertEquals("key=YOUR_SERVER_KEY", request.getHeader("Authorization"))
            // Fields are serialised in declaration order, data before to.
            assertEquals("{\"data\":{\"title\":\"SOS\"},\"to\":\"device-token\"}", request.body.readUtf8())
        }
    }
}
