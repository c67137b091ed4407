/*
 * Describes an available update as an id plus a release model; validate adds a check on the update
 * type to the parent's checks.
 */
package com.velsatro.webbrowser.models;

import com.google.gson.annotations.SerializedName;
import com.velsatro.webbrowser.models.abstractions.AbstractImmutableModel;
import com.roxiemobile.androidcommons.diagnostics.Check;

public abstract class ApplicationUpdateModel
	extends AbstractImmutableModel
{

	@SerializedName("id")
	public abstract String getId();


	@SerializedName("release")
	public abstract ApplicationReleaseModel getRelease();


	@SerializedName("type")
	public ApplicationUpdateType getType()
	{
		// Not abstract, so every instance reports OPTIONAL and validate checks only that
		// constant's isValid().
		return ApplicationUpdateType.OPTIONAL;
	}

	@Override
	public void validate()
	{
		super.validate();

		Check.isTrue(getType()
				.isValid(), "type is invalid");
	}
}
