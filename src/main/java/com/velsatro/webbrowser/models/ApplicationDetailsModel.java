/*
 * Declares the JSON shape of an app's details as abstract getters: title, icon link, summary and
 * an optional description. validate accepts only an http or https icon link, with local hosts
 * allowed, and the Gson adapter in GsonAdaptersApplicationDetailsModel builds the concrete
 * immutable type.
 */
package com.velsatro.webbrowser.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.velsatro.webbrowser.models.abstractions.AbstractImmutableModel;
import com.roxiemobile.androidcommons.data.validator.UrlValidator;
import com.roxiemobile.androidcommons.diagnostics.Check;

import java.net.URI;

public abstract class ApplicationDetailsModel extends AbstractImmutableModel
{



	private static final UrlValidator	VALIDATOR			= new UrlValidator(new String[] { "http", "https" },
			UrlValidator.ALLOW_LOCAL_URLS);
	

	@Override
	public void validate()
	{
		super.validate();

		// getIconLink().toString() runs before the check, so a missing icon link throws a
		// NullPointerException rather than failing with "link is invalid".
		Check.isTrue(VALIDATOR.isValid(getIconLink()
				.toString()), "link is invalid");
	}


	@SerializedName("title")
	public abstract String getTitle();
	
	@SerializedName("icon_link")
	public abstract URI getIconLink();

	@SerializedName("summary")
	public abstract String getSummary();

	@SerializedName("description")
	@Nullable
	public abstract String getDescription();

}
