/*
 * Lists the allowed theme type codes; each code is a string of app letters giving the offer order.
 */
package com.sydarex.emoji.keyboard.theme.common;

public final class ThemeConfig {

	/**
	 * Which apps a theme is for, in the order they are offered: K keyboard, M message, C caller ID,
	 * T TextFun.
	 */
	public enum ThemeType {
		M, MK, MC, MKC, MCK, MT, K, KM, KC, KCM, KMC, KT, KMT, C, CK, CM, CKM, CMK, CT, T, KMCT
	}
}
