/*
 * The two callbacks a routine request sends its outcome to; a result comes with the request that
 * produced it.
 */
package com.qihoo.msearch.base.detail.routine;

public interface OnRoutineResultListener {
	void onRoutineResult(Object object, IRoutineRequest routineRequest);
	void onRoutineFail(IRoutineRequest routineRequest);
}
