/*
 * Returns the device's preferred ABI, the first entry Android lists in Build.SUPPORTED_ABIS.
 */
package com.brinorel.athletics;

import android.os.Build;

public class DeviceInfo {
	/**
	 * The CPU's preferred ABI as Android reports it, e.g. "arm64-v8a".
	 */
	public static String getCpuType() {
		return Build.SUPPORTED_ABIS[0];
	}
}
