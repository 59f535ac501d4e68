package com.tortetec;

import com.tortetec.util.MyNVTIK;

/**
 * The heartbeat that keeps the camera's link open (cmd 3016).
 */
public class WifiCommand {
    public static boolean isAlive() {
        return MyNVTIK.success(MyNVTIK.reply(MyNVTIK.url(3016), "Function")) != null;
    }
}
