package com.belledex.euromaster.WebService;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the API clients. The system property "euromaster.backend", when set, is a base address
 * that every request goes to instead of the code's host, with the same path and query.
 */
final class ApiClient {

	private static final String BACKEND = "euromaster.backend";

	private ApiClient() {
	}

	static <T> T create(Class<T> api, String baseUrl) {
		OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
			Request request = chain.request();
			// An unset or unparsable property makes HttpUrl.parse return null, and the request
			// keeps its own address.
			HttpUrl backend = HttpUrl.parse(System.getProperty(BACKEND, ""));
			if (backend != null) {
				// Only the scheme, host and port are swapped; a path in the backend address is not
				// used.
				request = request.newBuilder().url(request.url().newBuilder().scheme(backend.scheme())
						.host(backend.host()).port(backend.port()).build()).build();
			}
			return chain.proceed(request);
		}).build();
		return new Retrofit.Builder().baseUrl(baseUrl).client(client)
				.addConverterFactory(GsonConverterFactory.create()).build().create(api);
	}
}
