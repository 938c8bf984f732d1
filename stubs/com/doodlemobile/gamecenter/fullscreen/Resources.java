// Stand-in for the game-center SDK's listener types.
package com.doodlemobile.gamecenter.fullscreen;

public class Resources {
	public interface GetServerTimeListener {
		void onServerTimeRecived(long serverTime);
	}

	public interface FullScreenCloseListener {
		void onFullSCreenClosed();
	}

	public interface AdmobFullCloseListener {
		void onAdmobFullClosed();
	}

	public interface FullScreenTaskBeginListener {
		void onFullScreenTaskBegined();
	}
}
