/*
 * Keeps one process-wide FontManager that loads each Neo Sans Pro weight from its asset path on
 * first use and reuses it afterwards.
 */
package com.belledex.euromaster.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.EnumMap;

/**
 * The app's typefaces, each loaded once from assets/fonts.
 */
public class FontManager {

	public enum FONT_STYLES {
		Neo_Sans_Pro_REGULAR("fonts/NeoSansPro-Regular.ttf"),
		Neo_Sans_Pro_MEDIUM("fonts/NeoSansPro-Medium.ttf"),
		Neo_Sans_Pro_LIGHT("fonts/NeoSansPro-Light.ttf"),
		Neo_Sans_Pro_BOLD("fonts/NeoSansPro-Bold.ttf"),
		Neo_Sans_Pro_ITALIC("fonts/NeoSansPro-Italic.ttf");

		private final String mPath;

		FONT_STYLES(String path) {
			mPath = path;
		}
	}

	private static FontManager sInstance;
	private final Context mContext;
	private final EnumMap<FONT_STYLES, Typeface> mTypefaces = new EnumMap<>(FONT_STYLES.class);

	private FontManager(Context context) {
		// Holding the application context keeps the static instance from holding an activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * Synchronized so that two first calls cannot create two instances. Later calls ignore their
	 * context argument.
	 */
	public static synchronized FontManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FontManager(context);
		}
		return sInstance;
	}

	public void setTextFont(TextView textView, FONT_STYLES style) {
		// A style is read from its asset only on its first use; every later call gets the cached
		// Typeface from the EnumMap.
		Typeface typeface = mTypefaces.get(style);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(mContext.getAssets(), style.mPath);
			mTypefaces.put(style, typeface);
		}
		textView.setTypeface(typeface);
	}
}
