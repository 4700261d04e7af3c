/*
 * Declares two empty plugin event classes that carry no data and differ only by type.
 */
package com.qihoo.haosou.common.eventdefs;

public class PluginEvents {
    public static class OnPluginUpdateEvent{

    }


    public static class ExitPluginProcess{

    }

}
