/*
 * Stand-in for class c of the OAID SDK (com.bun.miitmdid, the device-identifier alliance's SDK),
 * which no registry serves. Its native library fills the fields of class b with objects of this
 * type; no Java code of the project calls a member of it.
 */
package com.bun.miitmdid.supplier.e.a;

public class c {
}
