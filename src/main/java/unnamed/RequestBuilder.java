/*
 * Turns form state into the pieces of a request. Callers give the method and URL, fill the public
 * params list with FormParameter pairs, and register the positions of form controls in
 * HtmlParser.items with addIndex. buildQuery then joins all non-empty values into one query string
 * and returns it with the URL. For "get" the string follows "?" in the URL; for any other method
 * the URL is left as given and the string is returned separately as a body.
 */
package unnamed;

import java.util.Vector;

import com.quavovia.Roshan.GraphicsUtil;

import calrarel.CalraRel;

final class RequestBuilder {
    private String method;
    private String url;
    /**
     * Positions in the shared HtmlParser.items vector, read only in buildQuery, so they must still
     * point at the same controls then.
     */
    private Vector indices;
    /**
     * FormParameter pairs added by callers; their values go out unencoded apart from spaces.
     */
    public Vector params;
    
    static {
        CalraRel.classLoaded("ds");
    }
    
    RequestBuilder(final String method, final String url) {
        this.indices = new Vector(1);
        this.params = new Vector(1);
        this.method = method;
        this.url = url;
    }
    
    public final void addIndex(final int index) {
        this.indices.addElement(new Integer(index));
    }
    
    /**
     * Returns a three-element array: slot 0 is always "1", slot 1 the URL, and slot 2 the query
     * for non-get methods or null for "get", which is matched case-sensitively. Parameters come
     * first, then controls in addIndex order; each pair gets a leading "&" only once the string is
     * non-empty, and pairs with empty values are left out. Example: param a=1 and a text input q
     * holding "x&y z" give "a=1&q=x%26y%20z".
     */
    public final String[] buildQuery() {
        String s = "";
        final String [] localstring = new String[3];
        for (int i = 0; i < this.params.size(); ++i) {
            final FormParameter param = (FormParameter)this.params.elementAt(i);
            if (param.value != null && param.value.length() > 0) {
                if (s.length() != 0) {
                    s = new StringBuffer(String.valueOf(s)).append("&").toString();
                }
                s = new StringBuffer(String.valueOf(s)).append(param.name).append("=").append(param.value).toString();
            }
        }
        for (int i = 0; i < this.indices.size(); ++i) {
            final int intValue = (int) this.indices.elementAt(i);
            final FormControl control = (FormControl)HtmlParser.items.elementAt(intValue);
            final int type = control.type;
            if (type == 4) {
                final TextInput textInput = control.textInput;
                if (textInput.value == null || textInput.value.length() <= 0) {
                    continue;
                }
                if (s.length() != 0) {
                    s = new StringBuffer(String.valueOf(s)).append("&").toString();
                }
                s = new StringBuffer(String.valueOf(s)).append(textInput.name).append("=").append(encodeValue(textInput.value)).toString();
            }
            else if (type == 6) {
                // Selection lists send the pair at their selected position, named by the list's
                // label.
                final SelectionList list = control.selectionList;
                final KeyValuePair keyValuePair = (KeyValuePair)list.items.elementAt(list.selected);
                if (keyValuePair.value == null || keyValuePair.value.length() <= 0) {
                    continue;
                }
                if (s.length() != 0) {
                    s = new StringBuffer(String.valueOf(s)).append("&").toString();
                }
                s = new StringBuffer(String.valueOf(s)).append(list.label).append("=").append(keyValuePair.value).toString();
            }
            else if (type == 3) {
                // Options send "=on" under their text, and only when enabled.
                final Option option = control.option;
                if (!option.enabled) {
                    continue;
                }
                if (s.length() != 0) {
                    s = new StringBuffer(String.valueOf(s)).append("&").toString();
                }
                s = new StringBuffer(String.valueOf(s)).append(option.text).append("=on").toString();
            }
            else if (type == 8) {
                final FormValue formValue = control.formValue;
                if (formValue.value == null || formValue.value.length() <= 0) {
                    continue;
                }
                if (s.length() != 0) {
                    s = new StringBuffer(String.valueOf(s)).append("&").toString();
                }
                s = new StringBuffer(String.valueOf(s)).append(formValue.name).append("=").append(encodeValue(formValue.value)).toString();
            }
            else {
                // Only type 2 remains to handle; any other control type adds nothing.
                if (type != 2) {
                    continue;
                }
                final LabelBar labelBar = control.labelBar;
                if (labelBar.key == null || labelBar.key.length() <= 0 || labelBar.label == null || labelBar.label.length() <= 0) {
                    continue;
                }
                if (s.length() != 0) {
                    s = new StringBuffer(String.valueOf(s)).append("&").toString();
                }
                s = new StringBuffer(String.valueOf(s)).append(labelBar.key).append("=").append(labelBar.label).toString();
            }
        }
        // Spaces are encoded here. In text input and text area values "%", "&", "=", "+" and "#" were
        // encoded above. Every other character goes out as it stands.
        s = GraphicsUtil.replace(s, " ", "%20");
        localstring[0] = "1";
        if (this.method.equals("get")) {
            localstring[1] = new StringBuffer(String.valueOf(this.url)).append("?").append(s).toString();
        }
        else {
            localstring[1] = this.url;
            localstring[2] = s;
        }
        return localstring;
    }
    
    /**
     * Percent-encodes the five listed characters with their uppercase hex code, e.g. '&' (0x26)
     * becomes "%26" and '=' becomes "%3D"; all five are above 0x0F, so the result always has two
     * hex digits.
     */
    private static String encodeValue(final String value) {
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); ++i) {
            final char c = value.charAt(i);
            if (c == '%' || c == '&' || c == '=' || c == '+' || c == '#') {
                sb.append('%').append(Integer.toHexString(c).toUpperCase());
            }
            else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Repeats the static initializer's call.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ds");
    }
    
    public static void staticSuperCleaningRoutine() {
    }
}
