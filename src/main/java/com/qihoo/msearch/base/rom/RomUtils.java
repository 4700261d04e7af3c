package com.qihoo.msearch.base.rom;

/** The ROM of the phone, as the permission guide's RomUtils tells it. */
public class RomUtils extends com.qihoo360.mobilesafe.authguidelib.romadapter.utils.RomUtils {

    /** True on Meizu's Flyme. */
    public static boolean checkIsMeizuRom() {
        return isFlymeRom();
    }
}
