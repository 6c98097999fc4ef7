/*
 * Retrofit interface for the workshop locator. getPois resolves its path against the base address,
 * while the other two calls take a full address each time.
 */
package com.belledex.euromaster.WebService;

import com.belledex.euromaster.model.Pois;
import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * The network's workshop locator.
 */
public interface ApiMap {

	/**
	 * One client, shared by every caller.
	 */
	ApiMap CLIENT = ApiClient.create(ApiMap.class, "https://api.leadformance.com/");

	static ApiMap getApiClient() {
		return CLIENT;
	}

	@GET("point_of_sales.json")
	Call<List<Pois.Poi>> getPois();

	@GET
	Call<ResponseBody> getInfoPoi(@Url String url);

	@GET
	Call<JsonObject> getUrlPoi(@Url String url);
}
