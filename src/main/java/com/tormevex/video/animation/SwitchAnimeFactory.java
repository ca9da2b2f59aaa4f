/*
 * Builds the enter and exit animations for switching banner ads: SLIDE gives a leftward slide of
 * one ad width, and any other type, FADE included, gives a cross-fade; each lasts 500 ms, and
 * every call returns new Animation objects.
 */
package com.tormevex.video.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.tormevex.video.AdSize;

import java.util.Random;

public class SwitchAnimeFactory {
	public static final int FADE = 1;
	public static final int SLIDE = 2;
	private static final long DURATION = 500;
	private static final Random random = new Random();

	public static int randomAnimeType() {
		// nextInt(2) is 0 or 1, so the result is FADE (1) or SLIDE (2) with equal odds.
		return FADE + random.nextInt(2);
	}

	public static SwitchAnime getSwitchAnimation(int type) {
		if (type == SLIDE) {
			return new SwitchAnime() {
				public Animation getSwitchInAnime(int adSize) {
					return timed(new TranslateAnimation(AdSize.getAdWidth(adSize), 0, 0, 0));
				}

				public Animation getSwitchOutAnime(int adSize) {
					return timed(new TranslateAnimation(0, -AdSize.getAdWidth(adSize), 0, 0));
				}
			};
		}
		return new SwitchAnime() {
			public Animation getSwitchInAnime(int adSize) {
				return timed(new AlphaAnimation(0f, 1f));
			}

			public Animation getSwitchOutAnime(int adSize) {
				return timed(new AlphaAnimation(1f, 0f));
			}
		};
	}

	private static Animation timed(Animation animation) {
		animation.setDuration(DURATION);
		return animation;
	}
}
