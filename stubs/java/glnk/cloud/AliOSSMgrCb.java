// Stand-in for the camera SDK's cloud storage (glnk): callbacks of a GlnkAliOSSMgr file listing.
package glnk.cloud;

public abstract class AliOSSMgrCb {
    public void onFileListResp(int result, int listSize, String message) {
    }

    public void onFileListItem(String fileName, int count) {
    }
}
