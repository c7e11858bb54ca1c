/*
 * Orders MediaListeners by ascending weight. getNextWeight hands out rising weights from 2 through
 * a static counter that all instances share.
 */
package com.torbedor.iReader.voice.media;

import java.util.Comparator;

public class WeightComparator<I> implements Comparator<MediaListener> {

	private static int weightCounter = 1;

	public static int getNextWeight() {
		return ++weightCounter;
	}

	@Override
	public int compare(MediaListener o1, MediaListener o2) {
		return o1.getWeight() - o2.getWeight();
	}
}
