/*
 * Splits the text of a multi-value autocomplete field into tokens separated by '@' characters. The
 * start and end of the token under the cursor are found by scanning outward from the cursor to the
 * nearest '@', and terminateToken appends an '@' to styled text.
 */
package com.calronex.postag.helpers;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

public class AtTokenizer implements MultiAutoCompleteTextView.Tokenizer
{
    public int findTokenStart(CharSequence text, int cursor)
    {
        int i = cursor;

        // Walks left until the previous character is '@' or the start of the text. Then any '@'
        // characters before the cursor are skipped. For "hi @bo" with cursor 6 this stops at 4, so
        // the token is "bo".
        while (i > 0 && text.charAt(i - 1) != '@')
        {
            i--;
        }
        while (i < cursor && text.charAt(i) == '@')
        {
            i++;
        }

        return i;
    }

    public int findTokenEnd(CharSequence text, int cursor)
    {
        int i = cursor;
        int len = text.length();

        // The token ends at the first '@' at or after the cursor, or at the end of the text when
        // there is none.
        while (i < len)
        {
            if (text.charAt(i) == '@')
            {
                return i;
            }
            else
            {
                i++;
            }
        }

        return len;
    }

    public CharSequence terminateToken(CharSequence text)
    {
        int i = text.length();

        while (i > 0 && text.charAt(i - 1) == '@')
        {
            i--;
        }

        if (i > 0 && text.charAt(i - 1) == '@')
        {
            return text;
        }
        else
        {
            if (text instanceof Spanned)
            {
                // Styled text gets a trailing '@', and every span from the original is copied onto
                // the new string at the same offsets. Plain text is returned unchanged.
                SpannableString sp = new SpannableString(text + "@");
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                        Object.class, sp, 0);
                return sp;
            }
            else
            {
                return text;
            }
        }
    }
}
