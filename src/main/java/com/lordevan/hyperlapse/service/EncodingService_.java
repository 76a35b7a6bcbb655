/*
 * Subclass of EncodingService with a static builder that prepares an explicit Intent naming this
 * subclass. Callers read the public intent field to start the service.
 */
package com.lordevan.hyperlapse.service;

import android.content.Context;
import android.content.Intent;

public final class EncodingService_ extends EncodingService {

	
	public static IntentBuilder builder(Context context) {
		return new IntentBuilder(context);
	}

	public static final class IntentBuilder
	{
		public Context context;
		public final Intent intent;

		public IntentBuilder(Context context) {
			super();
			this.context = context;
			// The target is EncodingService_, not the base class, so the subclass is the one that
			// gets started.
			intent = new Intent(context, EncodingService_.class);
		}

	}
}
