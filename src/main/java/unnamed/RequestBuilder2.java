/*
 * Assembles a form request from fixed name/value params and from elements of PageView.elements
 * referenced by index. buildRequest joins non-empty values into key=value pairs separated by "&",
 * escapes reserved characters in typed text, and returns three slots: the string "1", the URL,
 * and, for methods other than get, the query as a separate body. Element indexes must be added
 * with addFieldIndex before building and must still be valid in PageView.elements.
 */
package unnamed;

import java.util.Vector;

import com.quavovia.Roshan.GraphicsUtil;

import calrarel.CalraRel;

final class RequestBuilder2 {
	private String method;
	private String url;
	/**
	 * Indexes into PageView.elements, kept in the order they were added, which is also the order
	 * of their pairs in the query.
	 */
	private Vector fieldIndexes = new Vector(1);
	/**
	 * NamePair entries, written first and without escaping; entries with a null or empty value are
	 * dropped.
	 */
	public Vector params = new Vector(1);

	static {
		CalraRel.classLoaded("gu");
	}

	RequestBuilder2(String method, String url) {
		this.method = method;
		this.url = url;
	}

	public final void addFieldIndex(int index) {
		this.fieldIndexes.addElement(new Integer(index));
	}

	/**
	 * For example, a param q with value "a b" and a text field note with value "x&y" produce
	 * "q=a%20b&note=x%26y".
	 */
	public final String[] buildRequest() {
		String[] request = new String[3];
		String query = "";

		int index;
		NamePair pair;
		for (index = 0; index < this.params.size(); ++index) {
			if ((pair = (NamePair) this.params.elementAt(index)).value != null && pair.value.length() > 0) {
				if (query.length() != 0) {
					query = query + "&";
				}

				query = query + pair.key + "=" + pair.value;
			}
		}

		for (index = 0; index < this.fieldIndexes.size(); ++index) {
			int elementIndex = ((Integer) this.fieldIndexes.elementAt(index)).intValue();
			ViewState element = (ViewState) PageView.elements.elementAt(elementIndex);
			int elementType;
			// Reads the text field for type 4, the select for 6, the checkbox for 3, the text area
			// for 8 and the button for 2; any other type adds nothing.
			if ((elementType = element.type) == 4) {
				TextField textField;
				if ((textField = element.textField).value != null && textField.value.length() > 0) {
					if (query.length() != 0) {
						query = query + "&";
					}

					query = query + textField.name + "=" + encode(textField.value);
				}
			} else if (elementType == 6) {
				OptionMenu menu;
				LabelValue option;
				if ((option = (LabelValue) (menu = element.select).items.elementAt(menu.selectedIndex)).value != null && option.value.length() > 0) {
					if (query.length() != 0) {
						query = query + "&";
					}

					// Select values are sent under the menu title without escaping.
					query = query + menu.title + "=" + option.value;
				}
			} else if (elementType == 3) {
				TaggedString checkbox;
				if ((checkbox = element.checkbox).checked) {
					if (query.length() != 0) {
						query = query + "&";
					}

					// A checked box sends its text as the name with the value on; unchecked boxes
					// are left out.
					query = query + checkbox.text + "=on";
				}
			} else if (elementType == 8) {
				TextArea textArea;
				if ((textArea = element.textArea).value != null && textArea.value.length() > 0) {
					if (query.length() != 0) {
						query = query + "&";
					}

					query = query + textArea.name + "=" + encode(textArea.value);
				}
			} else {
				GradientLabel label;
				if (elementType == 2 && (label = element.button).key != null && label.key.length() > 0 && label.text != null && label.text.length() > 0) {
					if (query.length() != 0) {
						query = query + "&";
					}

					query = query + label.key + "=" + label.text;
				}
			}
		}

		// Spaces are escaped here; "%", "&", "=", "+" and "#" in typed values were escaped above.
		query = GraphicsUtil.replaceAll(query, " ", "%20");
		request[0] = "1";
		// GET appends the query to the URL, otherwise it is sent separately as the body
		if (this.method.equals("get")) {
			request[1] = this.url + "?" + query;
		} else {
			request[1] = this.url;
			request[2] = query;
		}

		return request;
	}

	/**
	 * "%" is replaced first, so the percent signs added by the later replacements are not escaped
	 * again; for example, "50%&" becomes "50%25%26".
	 */
	private static String encode(String value) {
		value = GraphicsUtil.replaceAll(value, "%", "%25");
		value = GraphicsUtil.replaceAll(value, "&", "%26");
		value = GraphicsUtil.replaceAll(value, "=", "%3D");
		value = GraphicsUtil.replaceAll(value, "+", "%2B");
		return GraphicsUtil.replaceAll(value, "#", "%23");
	}

	public static void staticSuperCleaningRoutine() {
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("gu");
	}
}
