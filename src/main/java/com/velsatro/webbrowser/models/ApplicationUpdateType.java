package com.velsatro.webbrowser.models;

import com.google.gson.annotations.SerializedName;

/**
 * How an available update is offered: OPTIONAL and SKIP can be put off, FORCE cannot.
 */
public enum ApplicationUpdateType
{

	@SerializedName("optional")
	OPTIONAL,

	@SerializedName("skip")
	SKIP,

	@SerializedName("force")
	FORCE;

	/**
	 * This holds for each of the three constants.
	 */
	public boolean isValid()
	{
		return (this == OPTIONAL) || (this == SKIP) || (this == FORCE);
	}
}
