/*
 * Carries a list of ApplicationModel through an Android Parcel. writeToParcel writes the count and
 * then each model as a Serializable, and the Parcel constructor reads them back in that same order
 * into a new ArrayList. ApplicationModel must therefore be Serializable.
 */
package com.velsatro.webbrowser.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ApplicationsWrapperModel
	implements Parcelable
{

	private final int							mSize;

	private final List<ApplicationModel>		mApplications;

	public static final Creator<ApplicationsWrapperModel>	CREATOR	= new Creator<ApplicationsWrapperModel>()
																	{

																		@Override
																		public ApplicationsWrapperModel createFromParcel(Parcel in)
																		{
																			return new ApplicationsWrapperModel(in);

																		}

																		@Override
																		public ApplicationsWrapperModel[] newArray(int size)
																		{

																			return new ApplicationsWrapperModel[size];
																		}
																	};

	public ApplicationsWrapperModel(List<ApplicationModel> apps)
	{
		mApplications = apps;
		// The count is taken once, here; writeToParcel writes this stored value, not a fresh size.
		// A null list throws.
		mSize = apps.size();
	}

	public ApplicationsWrapperModel(Parcel in)
	{
		// Reads must mirror writeToParcel exactly: first the int count, then that many
		// Serializable entries. For a count of 3 this loop reads three objects.
		mSize = in.readInt();

		mApplications = new ArrayList<>();
		for (int i = 0; i < mSize; i++)
		{
			// The cast fails with ClassCastException if an entry is not an ApplicationModel.
			mApplications.add( (ApplicationModel) in.readSerializable());
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(mSize);

		for (ApplicationModel application : mApplications)
		{
			dest.writeSerializable(application);
		}

	}

	public List<ApplicationModel> getApplications()
	{
		return mApplications;
	}

}
