package com.qihoo360.mobilesafe.authguidelib.romadapter;

import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;
import com.qihoo360.mobilesafe.authguidelib.romadapter.rom.EMUIRom;
import com.qihoo360.mobilesafe.authguidelib.romadapter.rom.MIUIRom;
import com.qihoo360.mobilesafe.authguidelib.romadapter.rom.OPPORom;
import com.qihoo360.mobilesafe.authguidelib.romadapter.rom.QIKURom;
import com.qihoo360.mobilesafe.authguidelib.romadapter.rom.Rom;
import com.qihoo360.mobilesafe.authguidelib.romadapter.rom.VIVORom;
import com.qihoo360.mobilesafe.authguidelib.romadapter.utils.RomUtils;
import com.qihoo360.mobilesafe.authguidelib.utils.LogUtils;

/**
 * Picks the adapter of the ROM family the phone runs. isAdapted() runs here, before the caller's
 * init(), because it sets the version and hit code that init reads; a ROM of no known family, or
 * a version that its adapter does not cover, gives null.
 */
public class RomFactory {

    private static final RomFactory INSTANCE = new RomFactory();

    public static RomFactory getInstance() {
        return INSTANCE;
    }

    public Rom createRom() {
        Rom rom = null;
        try {
            if (RomUtils.isMiuiRom()) {
                rom = new MIUIRom();
            } else if (RomUtils.isEmuiRom()) {
                rom = new EMUIRom();
            } else if (RomUtils.isColorRom()) {
                rom = new OPPORom();
            } else if (RomUtils.isQikuRom()) {
                rom = new QIKURom();
            } else if (RomUtils.isFuntouchRom()) {
                rom = new VIVORom();
            }
            if (rom != null && !rom.isAdapted()) {
                rom = null;
            }
        } catch (Exception e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
            rom = null;
        }
        return rom;
    }
}
