package com.jallazo.womikeno.aphone.utils;

// Which page the menu last opened ("yes"/"no")
public class StringConstants {
	public static String toAcc = "no";
	public static String toSettings = "no";
}
