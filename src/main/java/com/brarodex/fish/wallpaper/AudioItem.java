package com.brarodex.fish.wallpaper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An audio item handed over by the audio service's broadcast. Nothing in the app reads its
 * content, so it carries none.
 */
public class AudioItem implements Parcelable
{
	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>()
	{
		@Override
		public AudioItem createFromParcel(final Parcel in)
		{
			// Reads nothing, as writeToParcel writes nothing, so an item read back always carries
			// no content.
			return new AudioItem();
		}

		@Override
		public AudioItem[] newArray(final int size)
		{
			return new AudioItem[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags)
	{
	}
}
