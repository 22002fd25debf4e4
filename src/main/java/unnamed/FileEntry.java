package unnamed;

/** A row of the file browser: its kind (root, folder, file or the ".." row), path and name. */
public final class FileEntry {
    public int type;
    public int size;
    public String path;
    public String name;

    public FileEntry(int type, int size, String path, String name) {
        this.type = type;
        this.size = size;
        this.path = path;
        this.name = name;
    }
}
