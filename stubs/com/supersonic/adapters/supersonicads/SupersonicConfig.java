// Stand-in for the Supersonic SDK's SupersonicConfig: SDK-wide settings (only kept, they change nothing here).
package com.supersonic.adapters.supersonicads;

public class SupersonicConfig {
	private static final SupersonicConfig config = new SupersonicConfig();

	private boolean clientSideCallbacks;

	public static SupersonicConfig getConfigObj() {
		return config;
	}

	public void setClientSideCallbacks(boolean b) {
		clientSideCallbacks = b;
	}
}
