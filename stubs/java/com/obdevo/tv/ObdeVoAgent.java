/*
 * Stand-in for ObdeVoAgent of the file-manager library, which is not here: a plain agent whose
 * init only keeps the context.
 */
package com.obdevo.tv;

import android.content.Context;

public class ObdeVoAgent {

	private static final ObdeVoAgent instance = new ObdeVoAgent();

	private Context context;

	public static ObdeVoAgent getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}
}
