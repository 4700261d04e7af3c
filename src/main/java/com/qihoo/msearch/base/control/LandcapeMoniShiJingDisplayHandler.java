/*
 * Always passes false and zero offsets to the mediator's compass update, ignoring the given flag
 * and position.
 */
package com.qihoo.msearch.base.control;

public class LandcapeMoniShiJingDisplayHandler extends LandcapeShiJingDisplayHandler {

	@Override
	public void updateCompass(boolean isShijingExist, int left, int bottom,
			MapMediator mapMediator) {
		mapMediator.updateCompass(false, 0, 0);
	}
}
