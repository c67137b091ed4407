/*
 * Formats a byte count in the largest unit that keeps it below 1024, dividing as a double so that
 * kilobytes and megabytes keep their fraction.
 */
package com.velsatro.webbrowser;

import android.content.Context;

/**
 * A size in bytes, shown in B, KB or MB.
 */
public class SizeViewModel
{

	private static final long	KILOBYTE	= 1024;

	private final long			mBytes;

	public SizeViewModel(long bytes)
	{
		mBytes = bytes;
	}

	public String toString(Context context)
	{
		if (mBytes < KILOBYTE)
		{
			return context.getString(R.string.size__bytes, mBytes);
		}
		// For example, 1536 bytes is not below 1024 but is below 1048576, so this passes 1536 /
		// 1024.0 = 1.5 to size__kilobytes.
		if (mBytes < KILOBYTE * KILOBYTE)
		{
			return context.getString(R.string.size__kilobytes, mBytes / (double) KILOBYTE);
		}
		return context.getString(R.string.size__megabytes, mBytes / (double) (KILOBYTE * KILOBYTE));
	}
}
