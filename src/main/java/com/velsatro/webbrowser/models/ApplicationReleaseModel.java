/*
 * Declares a release's JSON fields as abstract getters and checks them in validate. The version
 * name must not be blank, the version code must be positive, and the download link must be an http
 * or https URL, with local hosts allowed. Size is the only nullable field, and the adapter row
 * clears its size text when it is null.
 */
package com.velsatro.webbrowser.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.velsatro.webbrowser.models.abstractions.AbstractImmutableModel;
import com.roxiemobile.androidcommons.data.validator.UrlValidator;
import com.roxiemobile.androidcommons.diagnostics.Check;

import java.net.URI;

public abstract class ApplicationReleaseModel
	extends AbstractImmutableModel
{



	private static final UrlValidator	VALIDATOR			= new UrlValidator(new String[] { "http", "https" },
			UrlValidator.ALLOW_LOCAL_URLS);



	@SerializedName("version_name")
	public abstract String getVersionName();


	@SerializedName("version_code")
	public abstract int getVersionCode();


	@SerializedName("link")
	public abstract URI getLink();

	@SerializedName("size")
	@Nullable
	public abstract Long getSize();

	@Override
	public void validate()
	{
		super.validate();

		Check.notBlank(getVersionName(), "version is empty");

		// A version code of 0 or below fails; for example 1 passes and 0 fails.
		Check.isTrue(getVersionCode() > 0, "build is less or equal to 0");

		Check.isTrue(VALIDATOR.isValid(getLink()
				.toString()), "link is invalid");
	}
}
