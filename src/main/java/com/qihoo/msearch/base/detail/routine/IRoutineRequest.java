/*
 * Lets a routine request expose and replace the one listener its results go to.
 */
package com.qihoo.msearch.base.detail.routine;

public interface IRoutineRequest {
	OnRoutineResultListener getOnRoutineResultListener();
	void setOnRoutineResultListener(OnRoutineResultListener onRoutineResultListener);
}
