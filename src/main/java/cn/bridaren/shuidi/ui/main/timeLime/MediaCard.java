/*
 * Pairs a card layout type with the position of its first media in a list.
 */
package cn.bridaren.shuidi.ui.main.timeLime;

public class MediaCard
{
	public enum MediaCardType
	{
		kMediaCardA, kMediaCardB, kMediaCardC, kMediaCardD, kMediaCardE, kMediaCardF, kMediaCardG, kMediaCardH, kMediaCardI,
	}

	public MediaCardType type;
	/**
	 * The card's later media follow this index consecutively.
	 */
	public int startMediaIndex;

	public MediaCard()
	{

	}

	public MediaCard(MediaCardType type, int startMediaIndex)
	{
		this.type = type;
		this.startMediaIndex = startMediaIndex;
	}
}
