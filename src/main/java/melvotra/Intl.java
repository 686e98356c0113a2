/*
 * Gives the display text for an English UI string; guiDialog uses it for its OK label.
 */
package melvotra;

public class Intl
{
    /**
     * The English text is its own key. No translations ship, so the text is returned as it is.
     */
    public static String intl(String text)
    {
        return text;
    }
}
