/*
 * Turns form data into a request for submission. buildRequest first takes the FormParam entries in
 * params, then the form elements whose positions were queued with addParamIndex, looking each one
 * up in FormScreen.elements. Every non-empty field becomes name=value, with the value escaped by
 * encodeValue, and the pairs are joined with "&". Spaces are then replaced across the whole joined
 * string, and the method string decides whether the pairs go on the URL or into the body.
 */
package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

final class FormRequestBuilder
{
	private String method;
	private String url;
	/**
	 * Holds Integer positions into FormScreen.elements, read in insertion order after the direct
	 * params. Nothing checks them when they are added, so a stale position fails inside
	 * buildRequest.
	 */
	private Vector paramIndexes = new Vector(1);;
	/**
	 * FormParam pairs that go first in the output; an entry with a null or empty value is left out
	 * entirely.
	 */
	public Vector params = new Vector(1);

	static
	{
		CalraRel.classLoaded("q");
	}

	FormRequestBuilder(String method, String url)
	{
		this.method = method;
		this.url = url;
	}

	public final void addParamIndex(int index)
	{
		// Boxed because Vector only holds objects; the same position added twice is emitted twice.
		this.paramIndexes.addElement(new Integer(index));
	}

	/**
	 * Returns {"1", target, body}. For method "get" (exact and lowercase), the pairs go on the URL
	 * and body stays null, e.g. "url?a=1&b=x%20y". Any other method keeps the URL bare and puts
	 * the pairs in the body. Spaces are rewritten as %20, and %, &, =, + and # in values
	 * are percent-encoded.
	 */
	public final String[] buildRequest()
	{

		String[] result = new String[3];
		String params = "";

		for (int i = 0; i < this.params.size(); i++)
		{
			FormParam attribute = (FormParam) this.params.elementAt(i);
			if (attribute.value != null && attribute.value.length() > 0)
			{
				// The separator goes in only when a pair is already written, so the string never
				// starts with "&" and never has "&&".
				if (params.length() != 0)
				{
					params = new StringBuffer(String.valueOf(params)).append(
							"&")
.toString();
				}
				params = new StringBuffer(String.valueOf(params)).append(
						attribute.name)
.append("=")
						.append(encodeValue(attribute.value)).toString();
			}
		}
		for (int i = 0; i < this.paramIndexes.size(); i++)
		{
			int index = ((Integer) this.paramIndexes.elementAt(i))
					.intValue();
			// The element type picks the source: 4 text input, 6 choice list, 3 checkbox, 8 value
			// field, 2 pair field; any other type adds nothing.
			FormElement element = (FormElement) FormScreen.elements
					.elementAt(index);
			if (element.type == 4)
			{
				InputField attribute = element.input;
				if (attribute.value != null && attribute.value.length() > 0)
				{
					if (params.length() != 0)
					{
						params = new StringBuffer(String.valueOf(params))
						.append("&").toString();
					}
					params = new StringBuffer(String.valueOf(params))
							.append(attribute.name).append("=").append(
									encodeValue(attribute.value)).toString();
				}
			}
			else if (element.type == 6)
			{
				// the selected option supplies the value
				ScrollableList attribute = element.list;
				// selectedIndex must be a valid index into items. The key written is the list's
				// label, not the option's own name.
				ChoiceOption parameter = (ChoiceOption) attribute.items
						.elementAt(attribute.selectedIndex);
				if (parameter.value != null && parameter.value.length() > 0)
				{
					if (params.length() != 0)
					{
						params = new StringBuffer(String.valueOf(params))
						.append("&").toString();
					}
					params = new StringBuffer(String.valueOf(params))
							.append(attribute.label).append("=").append(encodeValue(parameter.value))
							.toString();
				}
			}
			else if (element.type == 3)
			{
				CheckField attribute = element.checkbox;
				// An unchecked box is omitted rather than sent as off; a checked one always sends
				// the literal "on" and skips encodeValue.
				if (attribute.checked)
				{
					if (params.length() != 0)
					{
						params = new StringBuffer(String.valueOf(params))
						.append("&").toString();
					}
					params = new StringBuffer(String.valueOf(params))
							.append(attribute.name).append("=on").toString();
				}
			}
			else if (element.type == 8)
			{
				ValueField attribute = element.valueField;
				if (attribute.value != null && attribute.value.length() > 0)
				{
					if (params.length() != 0)
					{
						params = new StringBuffer(String.valueOf(params))
						.append("&").toString();
					}
					params = new StringBuffer(String.valueOf(params))
							.append(attribute.name).append("=").append(
									encodeValue(attribute.value)).toString();
				}
			}
			else if (element.type == 2)
			{
				PairField attribute = element.pairField;
				// Both the name and the value must be non-empty here, because this field's name is
				// user data, not fixed markup.
				if (attribute.name != null && attribute.name.length() > 0
						&& attribute.value != null && attribute.value.length() > 0)
				{
					if (params.length() != 0)
					{
						params = new StringBuffer(String.valueOf(params))
						.append("&").toString();
					}
					params = new StringBuffer(String.valueOf(params))
							.append(attribute.name).append("=").append(
									encodeValue(attribute.value)).toString();
				}
			}
		}
		// Runs on names as well as values but never on the URL, so a name "my field" goes out as
		// "my%20field".
		params = com.quavovia.Roshan.Ui
				.replace(params, " ", "%20");
		result[0] = "1";
		// With no non-empty fields the get target still gets a trailing "?", e.g. "url?".
		if (this.method.equals("get"))
		{
			result[1] = new StringBuffer(String.valueOf(this.url)).append(
					"?").append(params).toString();
		}
		else
		{
			result[1] = this.url;
			result[2] = params;
		}
		return result;
	}
	private static String encodeValue(String value)
	{
		// "%" is escaped first so the "%xx" codes added by the later steps are not escaped again;
		// "a&b" becomes "a%26b" and not "a%2526b".
		value = com.quavovia.Roshan.Ui.replace(value, "%", "%25");
		value = com.quavovia.Roshan.Ui.replace(value, "&", "%26");
		value = com.quavovia.Roshan.Ui.replace(value, "=", "%3D");
		value = com.quavovia.Roshan.Ui.replace(value, "+", "%2B");
		return com.quavovia.Roshan.Ui.replace(value, "#", "%23");
	}
	/**
	 * Repeats the static initializer's call; the cleanup routine here has an empty body.
	 */
	public static void staticClinitSuperClone(){CalraRel.classLoaded("q");
		}public static void staticSuperCleaningRoutine(){
	}
}
