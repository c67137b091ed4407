package com.velsatro.webbrowser.models;

import com.google.gson.annotations.SerializedName;
import com.velsatro.webbrowser.models.abstractions.AbstractImmutableModel;

/**
 * One application of the configuration: its package id, details and latest release.
 */
public abstract class ApplicationModel
	extends AbstractImmutableModel
{

	/**
	 * The id is used as a package name when OurOtherAppsActivity asks the package manager about
	 * the app.
	 */
	@SerializedName("id")
	public abstract String getId();

	@SerializedName("details")
	public abstract ApplicationDetailsModel getDetails();

	@SerializedName("release")
	public abstract ApplicationReleaseModel getRelease();
}
