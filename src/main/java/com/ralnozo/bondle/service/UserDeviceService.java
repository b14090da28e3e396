/*
 * Declares one Retrofit call that POSTs a CreateUserDeviceRequest as JSON to api/users/devices and
 * parses a CreateUserDeviceResponse.
 */
package com.ralnozo.bondle.service;

import com.ralnozo.bondle.model.CreateUserDeviceRequest;
import com.ralnozo.bondle.model.CreateUserDeviceResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UserDeviceService {

    @POST("api/users/devices")
    Call<CreateUserDeviceResponse> create(@Body CreateUserDeviceRequest request);

}
