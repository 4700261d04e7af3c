package com.norbelix.alliance;

/**
 * An app of the alliance, known by its package name.
 */
public class AppEntity {
    public String appPackageName;
}
