/*
 * Declares a Retrofit interface whose single call posts a Sender body to the fcm/send path and
 * returns a Call yielding MyResponse.
 */
package com.fenrodor.emergencyandsafety.Notifications;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface APIService {

    /**
     * These fixed headers go with every request: a JSON content type and a key-based Authorization
     * value.
     */
    @Headers(

            {
                    "Content-Type:application/json",
                    "Authorization:key=YOUR_SERVER_KEY"
            }

    )
    @POST("fcm/send")
    Call<MyResponse> sendNotification(@Body Sender body);
}
