package unnamed;

/** A text or password input of a page form. */
public final class TextField {
    public String name;
    public String value;
    /** Shown in the status line while the field has focus. */
    public String title;
    /** Password fields are drawn as stars. */
    public boolean masked;
    public int color;

    public TextField(String name, String value, String title, boolean masked, int color) {
        this.name = name;
        this.value = value;
        this.title = title;
        this.masked = masked;
        this.color = color;
    }
}
