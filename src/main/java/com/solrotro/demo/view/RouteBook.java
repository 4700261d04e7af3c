/*
 * Builds one step card for a route: the card inflates its layout into itself and fills an icon, a
 * distance line and a tip line from a single RouteNode. All of this happens in the constructor, so
 * a card is fixed once made, and a different node needs a new RouteBook.
 */
package com.solrotro.demo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.frm.nmap.MapView;
import com.jalbemex.frm.nmap.entry.RouteNode;
import com.solrotro.demo.R;

public class RouteBook extends FrameLayout {

    private MapView mapView;
    private RouteNode keyNode;

    private View root;
    private ImageView face;
    private TextView route;
    private TextView pinfo;

    public RouteBook(Context context, MapView mapView, RouteNode keyNode) {
        super(context);

        // With attachToRoot true, inflate adds the layout as a child and returns this FrameLayout.
        // So root is the card itself, and the setLayoutParams call below makes the card wrap its
        // content.
        root = LayoutInflater.from(context).inflate(R.layout.v_route_book_lay, this, true);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        root.setLayoutParams(lp);

        this.mapView = mapView;
        this.keyNode = keyNode;

        face = (ImageView) root.findViewById(R.id.face);
        route = (TextView) root.findViewById(R.id.route);
        pinfo = (TextView) root.findViewById(R.id.pinfo);

        // The distance line is set for every action code, the arrival code included.
        route.setText("直行" + keyNode.getDistance() + "米后");

        // Stays empty for action 1 and for any code the switch does not list, which leaves the tip
        // line blank.
        String rtips = "";
        // action: 1 straight, 2 right, 3 left, 4/5 elevator up/down, 6/7 escalator up/down, 8 end
        switch (keyNode.getAction()) {
            case 1:
                face.setImageResource(R.mipmap.ic_straight);
                break;
            case 2:
                face.setImageResource(R.mipmap.ic_trun_right);
                rtips = "在" + keyNode.getNearPoiName() + "处";
                break;
            case 3:
                face.setImageResource(R.mipmap.ic_trun_left);
                rtips = "在" + keyNode.getNearPoiName() + "处";
                break;
            // Codes 4 through 8 all reuse the straight icon, so only the tip text tells the level
            // changes and the arrival apart.
            case 4:
                face.setImageResource(R.mipmap.ic_straight);
                rtips = "在" + keyNode.getNearPoiName() + "处乘坐直梯上行";
                break;
            case 5:
                face.setImageResource(R.mipmap.ic_straight);
                rtips = "在" + keyNode.getNearPoiName() + "处乘坐直梯下行";
                break;
            case 6:
                face.setImageResource(R.mipmap.ic_straight);
                rtips = "在" + keyNode.getNearPoiName() + "处乘坐扶梯上行";
                break;
            case 7:
                face.setImageResource(R.mipmap.ic_straight);
                rtips = "在" + keyNode.getNearPoiName() + "处乘坐扶梯下行";
                break;
            case 8:
                face.setImageResource(R.mipmap.ic_straight);
                rtips = "到达终点";
                break;
        }

        pinfo.setText(rtips);

    }
}
