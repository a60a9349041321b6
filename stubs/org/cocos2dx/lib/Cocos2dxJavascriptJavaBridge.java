/*
 * Stand-in for the Cocos engine's script bridge (the script engine is not part of this project).
 * It keeps each script line it is handed, in order, so a run can read what the plug-ins told the
 * game script.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

    private static final List<String> evaluated = new ArrayList<>();

    public static synchronized int evalString(String value) {
        evaluated.add(value);
        return 0;
    }

    /** The script lines handed over so far, oldest first; taking them empties the record. */
    public static synchronized List<String> takeEvaluated() {
        List<String> lines = new ArrayList<>(evaluated);
        evaluated.clear();
        return lines;
    }
}
