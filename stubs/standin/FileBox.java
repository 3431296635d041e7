// Stand-in for the file box (https://box.mobileapp.example/api/): GET files/<code> answers the file
// kept under that code as {"name":...,"size":...,"uploadTimestamp":...} (upload time in epoch
// milliseconds), GET files/<code>/content answers its bytes, and a code it does not keep gets 404.
// It keeps its files in memory under their codes; a test puts them there with putFile (the app has
// no upload call, so the box takes none).
package standin;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer.Reply;

public final class FileBox {
    private static final String FILES = "/api/files/";

    private static final class StoredFile {
        final String name;
        final byte[] content;
        final long uploadTimestamp;

        StoredFile(String name, byte[] content, long uploadTimestamp) {
            this.name = name;
            this.content = content;
            this.uploadTimestamp = uploadTimestamp;
        }
    }

    /** Code -> file. */
    private final Map<String, StoredFile> files = new HashMap<>();

    /** Keeps the content under the code as the named file, uploaded at the given time (epoch ms). */
    public synchronized void putFile(String code, String name, byte[] content, long uploadTimestamp) {
        files.put(code, new StoredFile(name, content.clone(), uploadTimestamp));
    }

    synchronized Reply handle(String method, String path) {
        if (!"GET".equals(method) || !path.startsWith(FILES)) return Reply.text(404, "Not found");
        String[] parts = path.substring(FILES.length()).split("/", -1);
        StoredFile file = files.get(parts[0]);
        if (file == null || parts.length > 2 || parts.length == 2 && !"content".equals(parts[1])) {
            return Reply.text(404, "No file under this code");
        }
        if (parts.length == 2) return Reply.bytes(file.content);
        return Reply.json(AcademicApi.obj("name", file.name, "size", file.content.length,
                "uploadTimestamp", file.uploadTimestamp));
    }
}
