package cn.ixvaren.java.utils;

import java.util.regex.Pattern;

public class StringUtil
{
    private static final Pattern URL = Pattern.compile("^(?i)https?://\\S+$");

    public static boolean isEmpty(final String s)
    {
        return s == null || s.trim().length() == 0;
    }

    /**
     * True for an http or https address.
     */
    public static boolean isUrl(final String s)
    {
        return s != null && URL.matcher(s.trim()).matches();
    }

    /**
     * Formats seconds as [hh:]mm:ss; the hour part appears only when nonzero.
     */
    public static String genTimeString(final long time)
    {
        long hour = time / 3600;
        long minute = time % 3600 / 60;
        long second = time % 60;
        String ms = String.format("%02d:%02d", minute, second);
        return hour > 0 ? String.format("%02d:", hour) + ms : ms;
    }
}
