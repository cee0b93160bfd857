package com.seltenex.tool.util;

public class Tools {

	/** The port that the push server reported at its start. */
	public static int tuiPort;
}
