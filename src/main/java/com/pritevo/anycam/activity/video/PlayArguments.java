/*
 * Carries what a player needs to open a live stream or a recorded file: credentials, either a
 * device gid or an ip and port, the channel, stream mode, data type, and a file path with its
 * source. Each constructor sets connectType to match the kind of address it receives. clone copies
 * every field into a new object.
 */
package com.pritevo.anycam.activity.video;

public class PlayArguments implements Cloneable {

    /**
     * Connect types and file types both use the values 0 and 1, so only compare each field against
     * its own pair of constants.
     */
    public static final int CODE_CONNECT_GID = 0;
    public static final int CODE_CONNECT_IP = 1;

    public static final int CODE_FILE_SD = 0;
    public static final int CODE_FILE_CLOUD = 1;

    public String user = null;
    public String pwd = null;
    public String gid = null;
    public String ip = null;
    public String playFile = null;
    public int connectType = CODE_CONNECT_GID;
    public int fileType = CODE_FILE_SD;
    public int channel;
    public int steamMode;
    public int dataType;
    public int port;
    public boolean isAlarm = false;

    public PlayArguments(String gid, String user, String pwd) {
        this.gid = gid;
        this.user = user;
        this.pwd = pwd;
        connectType = CODE_CONNECT_GID;
    }

    /**
     * gid stays null here, and connectType records that the ip and port should be used.
     */
    public PlayArguments(String ip, int port, String user, String pwd) {
        this.ip = ip;
        this.port = port;
        this.user = user;
        this.pwd = pwd;
        connectType = CODE_CONNECT_IP;
    }

    public void setChannel(int channel) {
        this.channel = channel;

    }

    public void setStreamModeAndDataType(int steamMode, int dataType) {
        this.steamMode = steamMode;
        this.dataType = dataType;
    }

    public void setPlayFile(String playFile, int type) {
        this.playFile = playFile;
        this.fileType = type;
    }

    @Override
    protected PlayArguments clone() {

        // Builds the copy through the gid constructor and then overwrites connectType, ip and
        // port, so a copy of an ip-based object keeps CODE_CONNECT_IP. Strings are shared by
        // reference, since they cannot change.
        PlayArguments mArguments = null;
        try {
            mArguments = new PlayArguments(gid, user, pwd);
            mArguments.channel = channel;
            mArguments.connectType = connectType;
            mArguments.playFile = playFile;
            mArguments.ip = ip;
            mArguments.port = port;
            mArguments.steamMode = steamMode;
            mArguments.dataType = dataType;
            mArguments.fileType = fileType;
            mArguments.isAlarm = isAlarm;
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the method returns null rather than a partly filled copy.
            mArguments = null;
        }
        return mArguments;
    }
}
