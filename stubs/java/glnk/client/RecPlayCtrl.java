// Stand-in for the camera P2P SDK (glnk): control codes of a remote-file playback.
package glnk.client;

public class RecPlayCtrl {
    public static final int Play_Ctrl_Start = 1;
    public static final int Play_Ctrl_SeekTo = 2;
}
