/*
 * A plain holder whose public fields mirror the keys of the server's JSON answer; a key the answer
 * leaves out stays null.
 */
package com.sydarex.emoji.keyboard.theme.promotion.entry;

/**
 * The theme type and the package names of the target apps, as the server's package list gives
 * them (Gson fills the fields by name).
 */
public class ThemeTypeInformation {
	public String type;
	public String keyboard;
	public String message;
	public String callerId;
	public String textFun;
}
