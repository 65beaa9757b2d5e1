/*
 * Plain holder for the values used to launch something after unlock, starting with timeStamp -1
 * and type 0.
 */
package com.evrotia.goscreenlock.theme.gridy.util;

import android.app.PendingIntent;

/**
 * 包含跳转所需值的实体
 */
public final class UnlockAction {


	public String pkgName = null;
	public String className = null;
	public long timeStamp = -1;
	public String action = null;
	public int type = 0;
	public PendingIntent pendingIntent;

	public UnlockAction() {
    
	}
}
