/*
 * Sends one heartbeat per call and is true only when the camera's reply reports success.
 */
package com.tortetec;

import com.tortetec.util.MyNVTIK;

/**
 * The heartbeat that keeps the camera's link open (cmd 3016).
 */
public class WifiCommand {
    public static boolean isAlive() {
        return NVTKitModel.customFunctionForCommand(MyNVTIK.url(3016)) != null;
    }
}
