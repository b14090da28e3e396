/*
 * Declares the Retrofit calls that fetch, add and delete the current user's stored signatures, all
 * on the api/users/signatures path and told apart by HTTP method.
 */
package com.ralnozo.bondle.service;

import com.ralnozo.bondle.model.AddSignatureRequest;
import com.ralnozo.bondle.model.AddSignatureResponse;
import com.ralnozo.bondle.model.ClearSignatureRequest;
import com.ralnozo.bondle.model.GetUserSignatureResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;

public interface SignatureStorageService {

    @GET("api/users/signatures")
    Call<GetUserSignatureResponse> getSignatures();

    @POST("api/users/signatures")
    Call<AddSignatureResponse> addSignatures(@Body AddSignatureRequest request);

    /**
     * Retrofit's plain DELETE annotation cannot carry a body, so the generic HTTP annotation with
     * hasBody = true is used to send the request as JSON.
     */
    @HTTP(method = "DELETE", path = "api/users/signatures", hasBody = true)
    Call<Void> deleteSignature(@Body ClearSignatureRequest clearSignatureRequest);

}
