package com.tormevex.video.animation;

import android.view.animation.Animation;

/** The pair of animations with which the banner switches from one ad to the next. */
public interface SwitchAnime {
	/**
	 * adSize sets the distance of the slide animations; the fade ignores it.
	 */
	Animation getSwitchInAnime(int adSize);

	Animation getSwitchOutAnime(int adSize);
}
