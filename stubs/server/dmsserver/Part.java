// Stand-in for the document-management server (test support, not part of the app): one file part
// of a multipart/form-data request body.
package dmsserver;

/**
 * A file part of a multipart request: the file name the client gave and the bytes it sent.
 */
public class Part {
    public String fileName;
    public byte[] bytes;

    public Part(String fileName, byte[] bytes) {
        this.fileName = fileName;
        this.bytes = bytes;
    }
}
