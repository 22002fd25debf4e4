/*
 * Assembles an HTML form submission into a request descriptor. The fixed pairs in params are
 * written first. Then comes the current state of each on-screen control whose index into
 * HtmlView.items was registered through addFieldIndex, in registration order. Pairs with empty
 * values are skipped, and the rest are joined with '&'. buildRequest returns three slots: a
 * leading "1", the URL, and, for methods other than "get", the pairs as a body.
 */
package unnamed;

import java.util.Vector;

import com.quavovia.Roshan.UiUtil;
import calrarel.CalraRel;

final class HttpRequest
{

    HttpRequest(String s, String s1)
    {
        fieldIndexes = new Vector(1);
        params = new Vector(1);
        method = s;
        url = s1;
    }

    public final void addFieldIndex(int i)
    {
        fieldIndexes.addElement(new Integer(i));
    }

    /**
     * Example: param a=1, text field q holding "x&y z" and a checked checkbox c give "a=1&q=x%26y
     * z&c=on". After the space step this becomes "a=1&q=x%26y%20z&c=on".
     */
    public final String[] buildRequest()
    {
        String as[] = new String[3];
        String s1 = "";
        for(int i = 0; i < params.size(); i++)
        {
            FormField formfield = (FormField)params.elementAt(i);
            // Param values are appended as stored, without encodeValue.
            if(formfield.value != null && formfield.value.length() > 0)
            {
                if(s1.length() != 0)
                    s1 = (new StringBuffer(String.valueOf(s1))).append("&").toString();
                s1 = (new StringBuffer(String.valueOf(s1))).append(formfield.name).append("=").append(formfield.value).toString();
            }
        }

        for(int j = 0; j < fieldIndexes.size(); j++)
        {
            // Indexes are resolved against HtmlView.items when this runs, and an index past its
            // end throws ArrayIndexOutOfBoundsException. Item types not matched below add nothing.
            int i1 = ((Integer)fieldIndexes.elementAt(j)).intValue();
            DisplayItem displayitem = (DisplayItem)HtmlView.items.elementAt(i1);
            int k = displayitem.type;
            if(k == 4)
            {
                TextInputField textinputfield = displayitem.input;
                if(textinputfield.value != null && textinputfield.value.length() > 0)
                {
                    if(s1.length() != 0)
                        s1 = (new StringBuffer(String.valueOf(s1))).append("&").toString();
                    s1 = (new StringBuffer(String.valueOf(s1))).append(textinputfield.name).append("=").append(encodeValue(textinputfield.value)).toString();
                }
            } else
            if(k == 6)
            {
                ScrollList2 scrolllist2 = displayitem.list;
                // A list submits the entry at defaultIndex under the list's label, and that value
                // is not passed through encodeValue.
                NameValue namevalue = (NameValue)scrolllist2.entries.elementAt(scrolllist2.defaultIndex);
                if(namevalue.value != null && namevalue.value.length() > 0)
                {
                    if(s1.length() != 0)
                        s1 = (new StringBuffer(String.valueOf(s1))).append("&").toString();
                    s1 = (new StringBuffer(String.valueOf(s1))).append(scrolllist2.label).append("=").append(namevalue.value).toString();
                }
            } else
            if(k == 3)
            {
                CheckboxField checkboxfield = displayitem.checkbox;
                // Checkboxes send the fixed value "on" and are left out when unchecked.
                if(checkboxfield.checked)
                {
                    if(s1.length() != 0)
                        s1 = (new StringBuffer(String.valueOf(s1))).append("&").toString();
                    s1 = (new StringBuffer(String.valueOf(s1))).append(checkboxfield.name).append("=").append("on").toString();
                }
            } else
            if(k == 8)
            {
                TextAreaState textareastate = displayitem.textArea;
                if(textareastate.value != null && textareastate.value.length() > 0)
                {
                    if(s1.length() != 0)
                        s1 = (new StringBuffer(String.valueOf(s1))).append("&").toString();
                    s1 = (new StringBuffer(String.valueOf(s1))).append(textareastate.name).append("=").append(encodeValue(textareastate.value)).toString();
                }
            } else
            if(k == 2)
            {
                SubmitButton submitbutton1 = displayitem.submit;
                // A submit button is sent only when both its name and its value are non-empty.
                if(submitbutton1.name != null && submitbutton1.name.length() > 0 && submitbutton1.value != null && submitbutton1.value.length() > 0)
                {
                    if(s1.length() != 0)
                        s1 = (new StringBuffer(String.valueOf(s1))).append("&").toString();
                    s1 = (new StringBuffer(String.valueOf(s1))).append(submitbutton1.name).append("=").append(submitbutton1.value).toString();
                }
            }
        }

        // Spaces are escaped here; "%", "&", "=", "+" and "#" in typed values were escaped above.
        String s2 = UiUtil.replace(s1, " ", "%20");
        as[0] = "1";
        // Only the exact lowercase "get" takes this branch, so any other string, "GET" included,
        // puts the pairs in slot 2. For get, slot 2 stays null, and an empty query still leaves a
        // trailing "?".
        if(method.equals("get"))
        {
            as[1] = (new StringBuffer(String.valueOf(url))).append("?").append(s2).toString();
        } else
        {
            as[1] = url;
            as[2] = s2;
        }
        return as;
    }

    /**
     * Percent-encodes only these five characters, using the uppercase hex of the char code: '%'
     * becomes %25, '=' becomes %3D and '#' becomes %23. Everything else passes through, spaces
     * included.
     */
    private static String encodeValue(String value)
    {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if(c == '%' || c == '&' || c == '=' || c == '+' || c == '#')
                sb.append('%').append(Integer.toHexString(c).toUpperCase());
            else
                sb.append(c);
        }
        return sb.toString();
    }

    private String method;
    private String url;
    /**
     * Boxed indexes into HtmlView.items, kept in the order addFieldIndex received them.
     */
    private Vector fieldIndexes;
    public Vector params;

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("fg");
    }

    public static void staticSuperCleaningRoutine()
    {
    }

    static 
    {
        CalraRel.classLoaded("fg");
    }
}
