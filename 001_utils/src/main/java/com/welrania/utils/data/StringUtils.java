package com.welrania.utils.data;

public class StringUtils {
    /**
     * Splits at the delimiter. A limit of 0 means no limit; otherwise at most limit parts, and the
     * rest stays in the last part. Trailing delimiters are dropped but empty inner or leading
     * parts are kept. So "a,b,," gives [a, b], and "a,b,c" with limit 2 gives [a, b,c].
     */
    public static String[] explode(String str, char delimiter, int limit) {
        int count = 0;
        int len = str.length();
        int maxPos = -1;
        int countAtMaxPos = 0;
        int upperLimit = limit - 1;
        for (int pos = 0; pos < len; pos++) {
            if (str.charAt(pos) == delimiter && (limit == 0 || count < upperLimit)) {
                count++;
            } else {
                // maxPos tracks the last char that ends up in a part. This is what cuts trailing
                // delimiters.
                maxPos = pos;
                countAtMaxPos = count;
            }
        }
        // With no delimiter consumed, the whole string is the single part, the empty string
        // included.
        if (count == 0) {
            return new String[] {
                str
            };
        }
        String[] parts = new String[countAtMaxPos + 1];
        int startPos = 0;
        count = 0;
        for (int pos = 0; pos < maxPos; pos++) {
            if (str.charAt(pos) == delimiter && (limit == 0 || count < upperLimit)) {
                parts[count] = str.substring(startPos, pos);
                startPos = pos + 1;
                count++;
            }
        }
        parts[count] = str.substring(startPos, maxPos + 1);
        return parts;
    }

    public static String[] explode(String str, char delimiter) {
        return explode(str, delimiter, 0);
    }

    /**
     * Below 2048 plain bytes; above that, one decimal in units of 1024. For example, 3000 bytes is
     * 29.3 tenths of a KB, rounded to 29, giving "2.9 KB".
     */
    public static String formatBytes(long bytes) {
        if (bytes < 2048) {
            return bytes + " B";
        } else if (bytes < 1048576) {
            return (Math.round(bytes / 102.4) / 10.0) + " KB";
        } else if (bytes < 1073741824) {
            return (Math.round(bytes / 1024.0 / 102.4) / 10.0) + " MB";
        } else if (bytes < 1099511627776l) {
            return (Math.round(bytes / 1024.0 / 1024 / 102.4) / 10.0) + " GB";
        }
        return (Math.round(bytes / 1024.0 / 1024 / 1024 / 102.4) / 10.0) + " TB";
    }
    
    /**
     * Null-tolerant: two nulls are equal, and null never equals a non-null string.
     */
    public static boolean equal(String str1, String str2) {
        if (str1 == str2) {
            return true;
        }
        if (str1 == null) {
            return false;
        }
        return str1.equals(str2);
    }
    
    /**
     * Converts a string to a filename compatible string.
     * Umlauts and some accented letters are replaced using default transcription schemes.
     * Upper cases are preserved. All other non-a-z, A-Z, 0-9 and '-' characters are
     * replaced by a single '_'.
     * 
     * @param name the string to be converted to filename
     * @return filename alike representation
     */
    public static String asFilename(String name) {
        StringBuilder filename = new StringBuilder();
        // Starting as if after a separator drops leading separators, so " a" becomes "a".
        boolean lastWasSeparator = true;
        int length = name.length();
        for (int i = 0; i < length; i++) {
            boolean isSeparator = false;
            char ch = name.charAt(i);
            if (ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z' || ch >= '0' && ch <= '9' || ch == '-') {
                filename.append(ch);
            // other cases to prevent multiple '_'
            } else if (ch == '_') {
                // Existing underscores count as separators, so "_", spaces and other chars in any
                // mix collapse into one '_'. For example, "Größe 2.txt" gives "Groesse_2_txt".
                if(!lastWasSeparator){
                    filename.append(ch);
                }
                isSeparator = true;
            // Umlaute
            } else if (ch == '\u00c4') {
                filename.append("Ae");
            } else if (ch == '\u00d6') {
                filename.append("Oe");
            } else if (ch == '\u00dc') {
                filename.append("Ue");
            } else if (ch == '\u00e4') {
                filename.append("ae");
            } else if (ch == '\u00f6') {
                filename.append("oe");
            } else if (ch == '\u00fc') {
                filename.append("ue");
            } else if (ch == '\u00df') {
                filename.append("ss");
             // replace french e's and alike with e and E
            } else if (ch == '\u00e9') {
                filename.append("e");
            } else if (ch == '\u00e8') {
                filename.append("e");
            } else if (ch == '\u00ea') {
                filename.append("e");
            } else if (ch == '\u00c9') {
                filename.append("E");
            } else if (ch == '\u00c8') {
                filename.append("E");
            } else if (ch == '\u00ca') {
                filename.append("E");
            } else if (ch == '\u00ee') {
                filename.append("i");
            } else if (ch == '\u00ce') {
                filename.append("I");
            // any other character
            } else {
                if(!lastWasSeparator){
                    filename.append('_');
                }
                isSeparator = true;
            }
            lastWasSeparator = isSeparator;
        }
        // check for last '_' which would be removed
        if (lastWasSeparator && filename.length() > 0) {
            return filename.toString().substring(0, filename.length() - 1);
        }
        return filename.toString();

    }
    
    /**
     * Returns positions where the string could be wrapped. A position p is the
     * start of a new word following a break character, so the text can be
     * wrapped before p.
     *
     * @param text A non null string that can be wrapped
     * @return The possible positions or an empty array if there are none
     */
    public static int[] possibleWrapPoints(String text)
    {
    	// blank, tab, new line, return, hyphen, soft hyphen
        int count = 0;
        int len = text.length();
        boolean lastWasBreak = false;
        // The first pass counts the points so the second pass can fill an exact-size array; both
        // passes must test the same break chars.
        for (int pos = 0; pos < len; pos++) {
            char ch = text.charAt(pos);
            if (ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r' || ch == '-' || ch == (char)0xAD)
            {
            	lastWasBreak = true;
            } else
            {
            	// A run of break chars yields one point at the following non-break char, and text
            	// after no break yields none. For example, "ab cd-ef" gives [3, 6].
            	if (lastWasBreak) {
            		count++;
            		lastWasBreak = false;
            	}
            }
        }
        final int[] ret = new int[count];
        count = 0;
        lastWasBreak = false;
        for (int pos = 0; pos < len; pos++) {
            char ch = text.charAt(pos);
            if (ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r' || ch == '-'|| ch == (char)0xAD)
            {
            	lastWasBreak = true;
            } else
            {
            	if (lastWasBreak) {
            		ret[count++] = pos;
            		lastWasBreak = false;
            	}
            }
        }        
    	return ret;
    }    
    
}
