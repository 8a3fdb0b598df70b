// Stand-in for Tencent's player SDK (com.tencent.qcload.playersdk.ui) UiChangeInterface: told when the player's
// full-screen button is pressed.
package com.tencent.qcload.playersdk.ui;

public interface UiChangeInterface {
	void OnChange();
}
