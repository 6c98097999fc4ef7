/*
 * Retrofit interface for the user back end, usually called with a Constants address. Each method
 * takes its full address at call time, so the base address here only satisfies Retrofit's builder.
 * Plate and DNI travel as query parameters on reads and as form fields on writes.
 */
package com.belledex.euromaster.WebService;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The Ceinor service (Constants' addresses), and the version check.
 */
public interface CeinorApi {

	CeinorApi CLIENT = ApiClient.create(CeinorApi.class, "https://ws.ceinor.example/");

	static CeinorApi getApiClient() {
		return CLIENT;
	}

	@GET
	Call<ResponseBody> getUser(@Url String url, @Query("matricula") String matricula, @Query("dni") String dni);

	@GET
	Call<ResponseBody> getCar(@Url String url, @Query("matricula") String matricula, @Query("dni") String dni);

	/**
	 * The form field names are the service's own. SearchWorkshopFragment fills platform with
	 * "android" and version with the package's versionName.
	 */
	@FormUrlEncoded
	@POST
	Call<ResponseBody> editUser(@Url String url, @Field("matricula") String enrollment, @Field("dni") String dni,
								@Field("nombre") String firstName, @Field("apellidos") String lastName,
								@Field("email") String email, @Field("telefono") String businessPhone,
								@Field("movil") String mobilePhone, @Field("plataforma") String platform,
								@Field("version") String version, @Field("tallerFavorito") String favoriteShop,
								@Field("token") String token);

	@FormUrlEncoded
	@POST
	Call<ResponseBody> editKm(@Url String url, @Field("matricula") String enrollment, @Field("dni") String dni,
							  @Field("km") int km, @Field("kmAnuales") int annualKm);

	@GET
	Call<ResponseBody> getPois(@Url String url);

	@GET
	Call<ResponseBody> getPoi(@Url String url);

	/**
	 * Platform and version go in the query, and the version here is an int, unlike the versionName
	 * string that editUser sends.
	 */
	@GET
	Call<ResponseBody> getForceUpdate(@Url String url, @Query("platform") String platform, @Query("version") int version);
}
