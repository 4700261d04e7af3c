/*
 * Converts a QHLocation's coordinates in place from WGS84 to GCJ02 with CoordConverter and marks
 * the coordinate type as GCJ02. It returns false and logs the message if anything throws.
 */
package com.norbelix.mobile.lbs.location;

import com.norbelix.mobile.lbs.location.cell.Logger;

final class WgsToGcjConverter {
    
    static boolean convertWgsToGcj(QHLocation loc) {
        boolean success = true;
        try {
        	double[] corrdinate = new double[]{loc.getLongitude(), loc.getLatitude(), 
        			                           loc.getLongitude(), loc.getLatitude()};

        	CoordConverter converter = new CoordConverter();
            //坐标系
            converter.from(CoordConverter.CoordType.WGS84);
            //目标坐标系
            converter.setCoordType(CoordConverter.CoordType.GCJ02);
            //坐标数据
            converter.coord(new CoordConverter.LatLng(corrdinate[1], corrdinate[0]));
            //执行转换操作
            CoordConverter.LatLng desc = converter.convert();
            // The location is written only after convert returns, so a failure during conversion
            // leaves it unchanged.
            loc.setLatitude(desc.latitude);
            loc.setLongitude(desc.longitude);
            loc.setCoorType("GCJ02");
        } catch (Throwable ex) {
        	success = false;
            Logger.debug(ex.getMessage());
        }
        return success;
    }
}
