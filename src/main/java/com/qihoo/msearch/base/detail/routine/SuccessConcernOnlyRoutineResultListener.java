/*
 * Base for result listeners that act only on success: a failure is ignored, and the view field
 * holds the view a subclass fills with the result.
 */
package com.qihoo.msearch.base.detail.routine;

import android.view.View;

/**
 * 只关注 成功的导航结果 监听器
 */
public abstract class SuccessConcernOnlyRoutineResultListener implements OnRoutineResultListener {

    public SuccessConcernOnlyRoutineResultListener() {
    }

    protected View view;

    @Override
    public void onRoutineFail(IRoutineRequest routineRequest) {
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
