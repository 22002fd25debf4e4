package unnamed;

/** One keyed field of an ImageRequest: text, a number or bytes. */
public final class RequestParam {
    public final short key;
    public String text;
    public int number;
    public byte[] bytes;

    public RequestParam(short key, String text) {
        this.key = key;
        this.text = text;
    }

    public RequestParam(short key, int number) {
        this.key = key;
        this.number = number;
    }

    public RequestParam(short key, byte[] bytes) {
        this.key = key;
        this.bytes = bytes;
    }
}
