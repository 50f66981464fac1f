package com.GallaVo.WoogiChat;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** What the Unity stand-in logged for the game object "GallaVo/Plugins", by reply name. */
class UnityMessages {
    static List<String> replies(String method) {
        String prefix = "GallaVo/Plugins|" + method + "|";
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            if (item.msg.startsWith(prefix))
                found.add(item.msg.substring(prefix.length()));
        }
        return found;
    }
}
