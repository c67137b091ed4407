/*
 * Pairs an ApplicationModel with an isOpen flag that the adapter reads to show either the Open or
 * the Install button.
 */
package com.velsatro.webbrowser.models;

public class ApplicationViewModel
{

	private boolean				mIsOpen;
	private ApplicationModel	mApplication;

	public ApplicationViewModel(boolean isOpen, ApplicationModel application)
	{
		mIsOpen = isOpen;
		mApplication = application;
	}

	public boolean isOpen()
	{
		return mIsOpen;
	}

	public ApplicationModel getApplication()
	{
		return mApplication;
	}
}
