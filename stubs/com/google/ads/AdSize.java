/*
 * Stand-in for AdMob's AdSize (old Google AdMob Ads SDK, served by no registry): the banner size
 * that BaseActivity.showAdmob asks for.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
