// Stand-in for the player SDK (not available): an error reported by the player.
package com.branovex.android.player.exceptions;

public class BranovexPlayerException extends Exception {
    public static final int TYPE_SOURCE = 1;
    public static final int TYPE_DRM = 2;

    public static final int SEVERITY_WARNING = 1;
    public static final int SEVERITY_FATAL = 2;

    private final int type;
    private final int severity;

    public BranovexPlayerException(int type, int severity, String message, Throwable cause) {
        super(message, cause);
        this.type = type;
        this.severity = severity;
    }

    public int getType() {
        return type;
    }

    public int getSeverity() {
        return severity;
    }

    public static String typeString(int type) {
        switch (type) {
            case TYPE_SOURCE:
                return "SOURCE";
            case TYPE_DRM:
                return "DRM";
            default:
                return "UNKNOWN";
        }
    }
}
