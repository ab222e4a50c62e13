package app.ui;

import java.util.StringTokenizer;

/**
 * The script builtin matchString: does a text match one of several patterns?
 */
public class StringMatcher {
  /**
   * tokens holds the patterns, separated by spaces or commas. caseSensitive "true" compares case
   * too. simple "true" looks for each pattern inside the text; otherwise a pattern must match the
   * whole text, with '*' standing for any run of characters and '?' for one character.
   */
  public static boolean matches(String text, String tokens, String caseSensitive, String simple) {
    boolean useCase = Boolean.valueOf(caseSensitive).booleanValue();
    boolean contains = Boolean.valueOf(simple).booleanValue();
    String value = useCase ? text : text.toLowerCase();
    StringTokenizer patterns = new StringTokenizer(useCase ? tokens : tokens.toLowerCase(), " ,");
    while (patterns.hasMoreTokens()) {
      String pattern = patterns.nextToken();
      if (contains ? value.indexOf(pattern) >= 0 : wildcard(value, 0, pattern, 0)) {
        return true;
      }
    }
    return false;
  }

  private static boolean wildcard(String text, int t, String pattern, int p) {
    if (p == pattern.length()) {
      return t == text.length();
    }
    char c = pattern.charAt(p);
    if (c == '*') {
      for (int i = t; i <= text.length(); i++) {
        if (wildcard(text, i, pattern, p + 1)) return true;
      }
      return false;
    }
    return t < text.length() && (c == '?' || c == text.charAt(t)) && wildcard(text, t + 1, pattern, p + 1);
  }
}
