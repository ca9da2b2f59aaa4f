package com.tormevex.video;

/** Keeps a tracking or config response as its text. */
public class TrackParser extends JsonParser<String> {

	public Object parseInBackground(Object input) {
		// Keeps the body as is; a null input becomes the text "null".
		return String.valueOf(input);
	}
}
