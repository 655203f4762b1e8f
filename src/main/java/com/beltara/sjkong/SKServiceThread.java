/*
 * Runs SKServiceInstance.run on its own thread with the constructor's context.
 */
package com.beltara.sjkong;

import android.content.Context;

public class SKServiceThread extends Thread {
    public Context ctx;

	public SKServiceThread(Context _ctx) {
	    this.ctx = _ctx;
	}

	@Override
	public void run() {
	    SKServiceInstance.run(ctx);
	}
}
