/*
 * Holds one named request parameter as a string, long or int, with type recording which one: 3 for
 * string, 1 for long, 0 for int. valueAsString renders the value as text and, when utf8Url is set,
 * URL-encodes it as UTF-8 form data.
 */
package app.media;

import java.net.URLEncoder;

public final class RequestParam {
    String key;
    String stringValue;
    private long longValue;
    private int intValue;
    int type;

    public RequestParam(String key, String value) {
        this.type = 0;
        this.key = key;
        type = 3;
        // A null value is stored as the literal "NULL", so it renders as that word and not as
        // null.
        if (value == null) {
            this.stringValue = "NULL";
        } else {
            this.stringValue = value;
        }
    }

    public RequestParam(String key, long value) {
        this.type = 0;
        this.key = key;
        type = 1;
        this.longValue = value;
    }

    public RequestParam(String key, int value) {
        this.type = 0;
        this.key = key;
        type = 0;
        this.intValue = value;
    }

    /**
     * Type 2 always gives "0.0", type 4 always gives "false", and type 5 gives the raw string
     * without encoding. Any other type, or any exception, gives an empty string. For example, int
     * 42 gives "42", and the string "a b&c" with utf8Url gives "a+b%26c".
     */
    public final String valueAsString(boolean utf8Url) {
        String result;

        try {
            if(type == 3) {
                if(utf8Url) {
                    result = URLEncoder.encode(stringValue, "utf-8");
                } else {
                    result = stringValue;
                }
            } else if(type == 2) {
                final Double valueAsDouble = (double) 0;
                if(utf8Url) {
                    result = URLEncoder.encode(valueAsDouble.toString(), "utf-8");
                } else {
                    result = valueAsDouble.toString();
                }
            } else if(type == 0) {
                if(utf8Url) {
                    result = URLEncoder.encode(Integer.valueOf(intValue).toString(), "utf-8");
                } else {
                    result = Integer.valueOf(intValue).toString();
                }
            } else if(type == 1) {
                if(utf8Url) {
                    result = URLEncoder.encode(Long.valueOf(longValue).toString(), "utf-8");
                } else {
                    result = Long.valueOf(longValue).toString();
                }
            } else if(type == 4) {
                if(utf8Url) {
                    result = URLEncoder.encode(Boolean.valueOf(false).toString(), "utf-8");
                } else {
                    result = Boolean.valueOf(false).toString();
                }
            } else if(type == 5) {
                result = stringValue;
            } else {
                result = new String("");
            }
        } catch(Exception ex) {
            result = "";
        }

        return result;
    }
}
