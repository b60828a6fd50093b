/*
 * Logging contract with one method per log level plus a plain print; the base UI classes forward
 * each call to LogUtil.
 */
package com.cloud.addressbook.base.interf;

public interface LogInterFace {
    void showE(String e);

    void showV(String v);

    void showI(String i);

    void showW(String w);

    void showWtf(String wtf);

    void SystemPrint(String print);
}
