package com.velsatro.webbrowser.models.abstractions;

import java.io.Serializable;

/**
 * Base of the models: each immutable instance is checked against its rules when it is built.
 */
public abstract class AbstractImmutableModel
	implements Serializable
{

	/**
	 * Checks the model's rules; a subclass calls super first and throws on a broken rule.
	 */
	public void validate()
	{
	}

	/**
	 * Called by the immutable classes on each instance they build.
	 */
	protected final void check()
	{
		// This calls the most derived override, so each subclass's rules run when it calls super.
		validate();
	}
}
