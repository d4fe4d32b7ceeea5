/*
 * Names the three states an audio player can report: playing, paused or stopped.
 */
package com.brarodex.fish.wallpaper;

public class AudioPlaybackState
{
	public enum AudioPlaybackStateValue
	{
		Playing, Paused, Stopped
	}
}
