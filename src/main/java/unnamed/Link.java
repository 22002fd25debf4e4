package unnamed;

/**
 * A link of a page or a chat message: the first and last element (or line) it covers, and its
 * target url, or the player of a media link.
 */
public final class Link {
    public int firstElement;
    public int lastElement;
    public String url;
    public MediaLinkPlayer player;

    public Link(int firstElement, int lastElement) {
        this.firstElement = firstElement;
        this.lastElement = lastElement;
    }
}
