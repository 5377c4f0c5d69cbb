/*
 * Lets Spring's Gson converter read and write Joda DateTime and Period values through custom type
 * adapters.
 */
package com.syvatro.ezdo.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syvatro.ezdo.net.typeadapter.DateTimeTypeAdapter;
import com.syvatro.ezdo.net.typeadapter.PeriodTypeAdapter;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

public class CustomGsonHttpMessageConverter extends GsonHttpMessageConverter {

	public CustomGsonHttpMessageConverter() {
		super(getGson());				
	}

	/**
	 * Builds a new Gson on each call; it is public so other code can serialize with the same
	 * adapters.
	 */
	public static Gson getGson() {
		GsonBuilder gsonBuilder = new GsonBuilder()
				.registerTypeAdapter(DateTime.class, new DateTimeTypeAdapter())
				.registerTypeAdapter(Period.class, new PeriodTypeAdapter());
		
		return gsonBuilder.create();
	}	

}
