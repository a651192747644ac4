// Stand-in for the camera SDK's cloud storage (glnk): callbacks of an AliOSSSource download.
package glnk.cloud;

public abstract class AliOSSSourceCB {
    public void onFileLength(int length) {
    }

    public void onFileData(byte[] data) {
    }

    public void onEnds(int result) {
    }
}
