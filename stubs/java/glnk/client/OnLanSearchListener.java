// Stand-in for the camera P2P SDK (glnk): listener of a LAN search round.
package glnk.client;

public interface OnLanSearchListener {
    void onSearched(String gid, String ip);

    void onSearched2(String gid, String ip);

    void onSearchFinish();
}
