/*
 * An AirView for one POI that inflates v_air_lay, shows the POI's name and reports taps on its
 * toHere image to a listener.
 */
package com.solrotro.demo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.common.model.POI;
import com.jalbemex.core.view.AirView;

public class VPoiInfoView extends AirView {
    private TextView title;

    private ImageView toHere;

    private OnToHereClickListener listener;

    public void setOnToHereClickListener(OnToHereClickListener listener) {
        this.listener = listener;
    }

    public VPoiInfoView(Context context, POI poi) {
        super(context, poi);
        setContentView(R.layout.v_air_lay);
        title = (TextView) getViewById(R.id.title);
        toHere = (ImageView) getViewById(R.id.toHere);
        toHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called without a check, so setOnToHereClickListener must be
                // called before the image can be tapped.
                listener.onToHereClick();
            }
        });
        // Appending an empty string turns a null name into the text null.
        title.setText(poi.getName() + "");

    }

    public interface OnToHereClickListener {
        void onToHereClick();
    }
}
