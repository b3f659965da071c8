package mapbox.parse;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.geojson.Point;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A utility class for parsing delimited strings into lists.
 * The primary list is split using ";", inner pairs are split using ",".
 * Empty elements are kept as nulls so that the indexes of the list entries don't shift.
 */
public class StringListParser {

  /**
   * Only parseDoubles maps this exact, case-sensitive token to positive infinity.
   */
  private static final String UNLIMITED = "unlimited";
  private static final String LIST_SEPARATOR = ";";
  private static final String PAIR_SEPARATOR = ",";

  /**
   * Parses a double-value string into a {@link List} of doubles. The primary list is split using ";".
   * Null's are kept avoiding elements shifting the indexes of each list entry.
   *
   * @param string  a value to parse
   * @return a list containing doubles built from the original request string
   */
  @Nullable
  public static List<Double> parseDoubles(@Nullable String string) {
    if (string == null) {
      return null;
    }

    List<Double> doubles = new ArrayList<>();

    // Need -1 because 0 with ;0; will cause a length of 2, [,] which is
    // different to [,,]
    String[] doublesArray = string.split(LIST_SEPARATOR, -1);
    // For example, "1;;unlimited;" gives [1.0, null, Infinity, null].
    for (String s : doublesArray) {
      if (s == null) {
        // The original split request had an undefined element - skip it
        continue;
      }
      if (s.isEmpty()) {
        // the original string request has an undefined element.
        doubles.add(null);
      } else if (s.equals(UNLIMITED)) {
        doubles.add(Double.POSITIVE_INFINITY);
      } else {
        // A non-numeric element throws NumberFormatException and the whole parse fails.
        doubles.add(Double.valueOf(s));
      }
    }
    return doubles;
  }

  /**
   * Parses a integer-value string into a {@link List} of integers.
   * The primary list is split using ";"
   * Null's are kept avoiding elements shifting the indexes of each list entry.
   *
   * @param string  a value to parse
   * @return a list containing integers built from the original request string
   */
  @Nullable
  public static List<Integer> parseIntegers(@Nullable String string) {
    if (string == null) {
      return null;
    }

    List<Integer> integers = new ArrayList<>();
    // With no -1 limit, trailing empty elements are dropped. "1;;2" gives [1, null, 2], but
    // "1;2;;" gives [1, 2] and ";" gives [].
    String[] integersArray = string.split(LIST_SEPARATOR);
    for (String s : integersArray) {
      if (s == null) {
        continue;
      }
      if (s.isEmpty()) {
        // the original string request has an undefined element.
        integers.add(null);
      } else {
        // Throws NumberFormatException for a non-integer or a value outside int range.
        integers.add(Integer.valueOf(s));
      }
    }
    return integers;
  }

  /**
   * Parses a double-value string into a {@link List} of {@link List}.
   * The primary list is split using ";" whereas the inner list is split using ",".
   * Null's are kept avoiding elements shifting the indexes of each list entry.
   *
   * @param string  a value to parse
   * @return a list containing lists of doubles built from the original request string
   */
  @Nullable
  public static List<List<Double>> parseDoublePairs(@Nullable String string) {
    if (string == null) {
      return null;
    }

    List<List<Double>> pairs = new ArrayList<>();
    String[] pairsArray = string.split(LIST_SEPARATOR, -1);
    for (String s : pairsArray) {
      if (s.isEmpty()) {
        pairs.add(null);
      } else {
        // An element that doesn't split into exactly two parts is left out with no null in its
        // place, so later entries move up. "1,2;3;4,5" gives [[1.0, 2.0], [4.0, 5.0]].
        String[] doubles = s.split(PAIR_SEPARATOR);
        if (doubles.length == 2) {
          // Arrays.asList gives a fixed-size inner list; add and remove throw.
          pairs.add(Arrays.asList(Double.valueOf(doubles[0]), Double.valueOf(doubles[1])));
        }
      }
    }
    return pairs;
  }

  /**
   * Parses a string of geographic coordinates into a {@link List} of {@link Point}s.
   * The primary list is split using ";" whereas the inner list is split using ",".
   * Null's are kept avoiding elements shifting the indexes of each list entry.
   *
   * @param string  a value to parse
   * @return a list containing geographic points built from the original request string
   */
  @Nullable
  public static List<Point> parsePoints(@Nullable String string) {
    if (string == null) {
      return null;
    }

    List<Point> points = new ArrayList<>();
    String[] pairsArray = string.split(LIST_SEPARATOR, -1);
    for (String s : pairsArray) {
      if (s == null) {
        continue;
      }
      if (s.isEmpty()) {
        points.add(null);
      } else {
        // Each element is "longitude,latitude". Fewer than two parts throws
        // ArrayIndexOutOfBoundsException, and extra parts are ignored.
        String[] doubles = s.split(PAIR_SEPARATOR);
        points.add(
          Point.fromLngLat(Double.valueOf(doubles[0]), Double.valueOf(doubles[1]))
        );
      }
    }
    return points;
  }

  /**
   * Splits the response string using ";".
   *
   * @param string values to be parsed
   * @return a {@link List} String elements
   */
  @Nullable
  public static List<String> splitBySemicolon(@Nullable String string) {
    return splitByDelimiter(string, LIST_SEPARATOR);
  }

  /**
   * Splits the response string for each response using the delimiter.
   *
   * @param string values to be parsed
   * @param delimiter token used to split the response string
   * @return a {@link List} String elements
   */
  @Nullable
  public static List<String> splitByDelimiter(@Nullable String string, @NonNull String delimiter) {
    if (string == null) {
      return null;
    }

    List<String> stringArrayList = new ArrayList<>();
    // String.split treats the delimiter as a regular expression, so "." or "|" must be escaped.
    // The -1 keeps trailing empty elements.
    String[] listArray = string.split(delimiter, -1);
    for (String s : listArray) {
      if (s == null) {
        continue;
      }
      if (s.isEmpty()) {
        // For example, "a;;b;" gives ["a", null, "b", null].
        stringArrayList.add(null);
      } else {
        stringArrayList.add(s);
      }
    }
    return stringArrayList;
  }
}
