/*
 * Lets a holder hand out its MapMediator to code that needs it.
 */
package com.qihoo.msearch.fragment;

import com.qihoo.msearch.base.control.MapMediator;

public interface MapMediatorContainer {

	public MapMediator getMapMediator();

}
