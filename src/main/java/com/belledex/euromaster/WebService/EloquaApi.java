/*
 * Retrofit interface whose calls all take an absolute address, so the base address is only what
 * Retrofit requires. Gson turns the request bodies into JSON.
 */
package com.belledex.euromaster.WebService;

import com.belledex.euromaster.model.User;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/**
 * Eloqua's REST API: contacts and the vehicles custom object; the callers give whole addresses.
 */
public interface EloquaApi {

	EloquaApi CLIENT = ApiClient.create(EloquaApi.class, "https://secure.p06.eloqua.com/");

	static EloquaApi getApiClient() {
		return CLIENT;
	}

	@GET
	Call<ResponseBody> getUsers(@Url String url);

	@GET
	Call<ResponseBody> getCars(@Url String url);

	@GET
	Call<ResponseBody> getKm(@Url String url);

	@GET
	Call<ResponseBody> getType(@Url String url);

	@PUT
	Call<ResponseBody> putUser(@Url String url, @Body JsonObject contact);

	/**
	 * Same kind of PUT as the overload above, but Gson serializes the whole User rather than a
	 * hand-built contact object.
	 */
	@PUT
	Call<ResponseBody> putUser(@Url String url, @Body User user);

	@PUT
	Call<ResponseBody> editKm(@Url String url, @Body VehicleUpdateBody vehicle);
}
