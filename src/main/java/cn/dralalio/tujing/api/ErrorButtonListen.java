/*
 * Declares one callback, trayAgain, for code that reacts to retry.
 */
package cn.dralalio.tujing.api;

public interface ErrorButtonListen {
    void trayAgain();
}
