package com.mylibrary;

import android.os.Environment;

/** Hosts and paths that the app's requests and files are built from. */
public class Constant {
    public static final String HOST_HTTP = "http://";
    /** The server's host name when no Hawk "domain" is set: this machine. */
    public static final String DEFAULT_BACKUP_DOMAIN = "localhost";
    public static final String HOST_PORT = ":8686";
    /** The upload server, until the system info names another (ms_id 6). */
    public static final String VIDEO_HOST = "localhost";
    public static final String HOST_PORT_UPLOAD = ":8686";
    /**
     * Worked out once, when the class is first loaded; it does not follow later storage changes.
     */
    public static final String PATH_PICTURE =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/ShareCircle";
}
