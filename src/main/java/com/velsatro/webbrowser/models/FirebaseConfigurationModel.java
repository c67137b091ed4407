/*
 * Declares the top-level configuration JSON: a list of apps under "applications" and one update
 * record under "application_update".
 */
package com.velsatro.webbrowser.models;

import com.google.gson.annotations.SerializedName;
import com.velsatro.webbrowser.models.abstractions.AbstractImmutableModel;

import java.util.List;

public abstract class FirebaseConfigurationModel
	extends AbstractImmutableModel
{

	@SerializedName("applications")
	public abstract List<ApplicationModel> getApplications();

	@SerializedName("application_update")
	public abstract ApplicationUpdateModel getApplicationUpdate();

	@Override
	public void validate()
	{
		// Adds no checks beyond the parent's; nested models are not validated from here.
		super.validate();

	}
}
