package com.qihoo360.qos;

/**
 * The device identifiers QosService answers.
 */
public enum IdFeature {
    AAID, VAID, OAID, UDID
}
