/*
 * Holds the shared, mutable static endpoint prefixes that screens join with request paths, plus
 * the tag used for every Log call.
 */
package com.brimeria.aapkasadasya;

public class CommonUtilities {
	public static String URL = "http://portal.example/aapkadaan/transaction/";
	public static String BASE_URL = "http://portal.example/aapkadaan/";
	public static String MEMBER_URL = "http://portal.example/aapkadaan/member/";
	public static String TAG = "AAPSADASYA";
}
