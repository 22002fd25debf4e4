/*
 * Assembles a request target and a URL-style query string from fixed name/value params and from
 * form fields referenced by their index into Palette.fields. Callers add StringPair2 objects to
 * the public params vector and field indexes through addFieldId, then call buildQuery. buildQuery
 * joins the non-empty pairs with & and places the result in the URL or in a separate body slot
 * according to the method given at construction.
 */
package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

// builds the request url and query string from the given parameters and form fields
final class RequestBuilder3 {
    /**
     * Indexes into Palette.fields, read in insertion order by buildQuery.
     */
    private Vector fieldIds;
    /**
     * StringPair2 entries; a pair whose second is null or empty is skipped.
     */
    public Vector params;
    private String method;
    private String url;        // request url

    static {
        CalraRel.classLoaded("ce");
    }

    RequestBuilder3(String m, String u) {
        fieldIds = new Vector(1);
        params = new Vector(1);
        method = m;
        url = u;
    }

    public final void addFieldId(int id) {
        fieldIds.addElement(new Integer(id));
    }

    /**
     * Returns a three-element array whose element 0 is always "1". For method "get" (an exact,
     * case-sensitive match), element 1 is url + "?" + query and element 2 stays null; for any
     * other method, element 1 is url and element 2 is the query. Params come first, then fields.
     * Example: params a=1 and an empty b, plus an enabled checkbox x, give "a=1&x=on".
     */
    public final String[] buildQuery() {
        String r[] = new String[3];
        String query = "";

        for (int i = 0; i < params.size(); i++) {
            StringPair2 p = (StringPair2) params.elementAt(i);

            if (p.second == null || p.second.length() <= 0) {
                continue;
            }

            if (query.length() != 0) {
                query = new StringBuffer(String.valueOf(query))
                        .append("&").toString();
            }

            query = new StringBuffer(String.valueOf(query))
                    .append(p.first).append("=").append(p.second).toString();
        }

        // go through each field, check what kind it is, and add to query string
        for (int i = 0; i < fieldIds.size(); i++) {
            int id = ((Integer) fieldIds.elementAt(i)).intValue();

            // f.left selects the kind of field; kinds other than 4, 6, 3, 8 and 2 add nothing.
            ViewState f = (ViewState) Palette.fields.elementAt(id);

            int t = f.left;

            if (t == 4) {
            	ListState lf = f.list;
            	if (lf.value == null || lf.value.length() <= 0) {
                    continue;
                }

                if (query.length() != 0) {
                	query = new StringBuffer(String.valueOf(query))
                		.append("&").toString();
                }
                
                query = new StringBuffer(String.valueOf(query))
                	.append(lf.name).append("=").append(encodeValue(lf.value)).toString();
            } else if (t == 6) {
                PickList p = f.input;
                // The pick list's selected index supplies the value, so it must index into that
                // list's items.
                KeyValue o = (KeyValue) p.items.elementAt(p.selected);

                // don't add if option value is empty
                if (o.value == null || o.value.length() <= 0) {
                    continue;
                }

                if (query.length() != 0) {
                    query = new StringBuffer(String.valueOf(query))
                            .append("&").toString();
                }

                query = new StringBuffer(String.valueOf(query))
                        .append(p.title).append("=").append(o.value).toString();
            } else if (t == 3) {
                Keyword c = f.status;

                // don't add if checkbox is disabled
                if (c.enabled == false) {
                    continue;
                }

                if (query.length() != 0) {
                    query = new StringBuffer(String.valueOf(query))
                            .append("&").toString();
                }

                // A checkbox contributes its text with the literal value on, and adds nothing when
                // disabled.
                query = new StringBuffer(String.valueOf(query))
                        .append(c.text).append("=on").toString();
            } else if (t == 8) {
                TextPanel n = f.toolbar;

                // don't add if text is empty
                if (n.text == null || n.text.length() <= 0) {
                    continue;
                }

                if (query.length() != 0) {
                    query = new StringBuffer(String.valueOf(query))
                            .append("&").toString();
                }

                query = new StringBuffer(String.valueOf(query))
                        .append(n.title).append("=").append(encodeValue(n.text)).toString();
            } else if (t == 2) {
                Tab t2 = (f.menu);

                // don't add if title is empty or caption is empty
                if (t2.title == null || t2.title.length() <= 0 || t2.caption == null || t2.caption.length() <= 0) {
                    continue;
                }

                if (query.length() != 0) {
                    query = new StringBuffer(String.valueOf(query))
                            .append("&").toString();
                }

                query = new StringBuffer(String.valueOf(query))
                        .append(t2.title).append("=").append(t2.caption).toString();
            }
        }

        // Spaces are escaped here; "%", "&", "=", "+" and "#" in typed values were escaped above.
        query = com.quavovia.Roshan.Draw.replaceAll(query, " ", "%20");

        r[0] = "1";

        // different output depending on method
        if (method.equals("get")) {
            // An empty query still yields url followed by a bare ?.
            r[1] = new StringBuffer(String.valueOf(url))
                    .append("?").append(query).toString();
        } else {
            r[1] = url;
            r[2] = query;
        }

        return r;
    }

    private static String encodeValue(String value) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '%' || c == '&' || c == '=' || c == '+' || c == '#') {
                sb.append('%').append(Integer.toHexString(c).toUpperCase());
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ce");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
