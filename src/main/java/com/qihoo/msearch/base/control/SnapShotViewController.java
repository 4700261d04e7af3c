/*
 * Makes the main text view a snapshot trigger: each tap asks mapMediator's map control to take a
 * snapshot.
 */
package com.qihoo.msearch.base.control;

import android.view.View;
import android.widget.TextView;

public class SnapShotViewController extends ViewController<TextView>{
    @Override
    protected void initAfterSetMainView(TextView view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapMediator.getMapCtrl().takeSnapshot();
            }
        });
    }
}
