// Stand-in for the Egret Native runtime's player interface (a game engine, not rebuilt here):
// only the nested callback type that the app registers its game calls with.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
	interface INativeInterface {
		void callback(String message);
	}
}
