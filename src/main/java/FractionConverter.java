/**
 * Converts a fraction, held as a numerator and a denominator, into three display strings: the
 * input echoed back, the value in inches and that value times 25.4 in millimetres. The setters
 * store an operand and clear a validity flag. Each getter calls recompute when the flag is clear,
 * which rebuilds all three strings at once, so they stay cached and consistent until the next set.
 * Operands are Objects (a DecimalValue box, a Boolean or a String), read through toDecimal for
 * numbers and toDisplayText for text. All arithmetic runs on the nested FixedDecimal, a long
 * mantissa with a base-ten exponent, where a NaN sentinel value stands in for failures such as
 * division by zero or unparsable text. Static helpers for parsing, rounding and fixed-width
 * formatting, and series-based sine, logarithm, root and arctangent routines, are exposed
 * alongside.
 */
public final class FractionConverter {
  private static final FixedDecimal SIXTEEN = new FixedDecimal(16);
  /**
   * Mantissa 254 with exponent -1, i.e. 25.4; recompute multiplies the inch value by it.
   */
  private static final FixedDecimal MM_PER_INCH = new FixedDecimal(254, -1);
  /**
   * SEVEN and SIXTEEN are the operands reset installs, so a fresh converter reports 7/16: "0.4375
   * Inchies" and, since 4375e-4 × 254e-1 = 1111250e-5, "11.1125 mm" once trailing zeros are
   * stripped.
   */
  private static final FixedDecimal SEVEN = new FixedDecimal(7);

  public FractionConverter() {
    // The argument is not read by reset; this only installs the default 7/16 and marks the results
    // stale.
    this.reset(0);
  }

  /**
   * Cache flag: false means the three strings below are stale and the next getter must rebuild
   * them.
   */
  private boolean resultsValid;
  private static final int ZERO_INT = 0; 
  public static final String TRUE_TEXT = "TRUE"; 
  private static final String FALSE_TEXT = "FALSE"; 
  private static final char DECIMAL_POINT = '.'; 
  private static final char COMMA_CHAR = ','; 
  /**
   * Holds a DecimalValue, Boolean or String; any other object, or null, converts to the NaN
   * sentinel and displays as empty text.
   */
  private Object numerator; 
  private Object denominator; 
  /**
   * These three strings are written only by recompute and read only by the getters after the cache
   * check.
   */
  private String inputText;
  private String inchesText;
  private String mmText;

  /**
   * A trailing point counts as zero decimal digits, so "0." parses to mantissa 0 with exponent 0.
   */
  private static final FixedDecimal ZERO = new FixedDecimal("0."); 
  private static final FixedDecimal EPSILON = new FixedDecimal("0.00000001"); 
  private static final FixedDecimal POINT_ONE = new FixedDecimal("0.1"); 
  private static final FixedDecimal CDF_A1 = new FixedDecimal("0.2316419"); 
  private static final FixedDecimal CDF_A2 = new FixedDecimal("0.31938153"); 
  private static final FixedDecimal HALF = new FixedDecimal("0.5"); 
  private static final FixedDecimal ONE = new FixedDecimal("1."); 
  private static final FixedDecimal TEN = new FixedDecimal("10."); 
  private static final FixedDecimal HUNDRED = new FixedDecimal("100."); 
  private static final FixedDecimal THOUSAND = new FixedDecimal("1000."); 
  private static final FixedDecimal TWELVE = new FixedDecimal("12."); 
  private static final FixedDecimal DAYS_PER_400_YEARS = new FixedDecimal("146097."); 
  private static final FixedDecimal DAYS_PER_4_YEARS = new FixedDecimal("1461."); 
  private static final FixedDecimal ONE_EIGHTY = new FixedDecimal("180."); 
  private static final FixedDecimal YEAR_1899 = new FixedDecimal("1899"); 
  private static final FixedDecimal YEAR_1900 = new FixedDecimal("1900."); 
  private static final FixedDecimal CDF_A4 = new FixedDecimal("1.330274429"); 
  private static final FixedDecimal CDF_A3 = new FixedDecimal("1.781477937"); 
  private static final FixedDecimal TWO = new FixedDecimal("2."); 
  private static final FixedDecimal YEAR_2000 = new FixedDecimal("2000."); 
  private static final FixedDecimal TWENTY_EIGHT = new FixedDecimal("28."); 
  private static final FixedDecimal TWENTY_NINE = new FixedDecimal("29."); 
  private static final FixedDecimal THREE = new FixedDecimal("3."); 
  private static final FixedDecimal THIRTY = new FixedDecimal("30."); 
  private static final FixedDecimal THIRTY_ONE = new FixedDecimal("31."); 
  private static final FixedDecimal THIRTY_TWO = new FixedDecimal("32"); 
  private static final FixedDecimal DAYS_IN_360 = new FixedDecimal("360."); 
  private static final FixedDecimal SECONDS_PER_HOUR = new FixedDecimal("3600."); 
  private static final FixedDecimal DAYS_IN_362 = new FixedDecimal("362."); 
  private static final FixedDecimal DAYS_PER_YEAR = new FixedDecimal("365."); 
  private static final FixedDecimal DAYS_PER_CENTURY = new FixedDecimal("36524."); 
  private static final FixedDecimal DAYS_IN_367 = new FixedDecimal("367."); 
  private static final FixedDecimal DAYS_IN_373 = new FixedDecimal("373."); 
  private static final FixedDecimal YEAR_3999 = new FixedDecimal("3999."); 
  private static final FixedDecimal FOUR = new FixedDecimal("4."); 
  private static final FixedDecimal FOUR_HUNDRED = new FixedDecimal("400."); 
  private static final FixedDecimal FIFTY_NINE = new FixedDecimal("59."); 
  private static final FixedDecimal SIX = new FixedDecimal("6."); 
  private static final FixedDecimal SIXTY = new FixedDecimal("60."); 
  private static final FixedDecimal SECONDS_PER_DAY = new FixedDecimal("86400."); 
  private static final FixedDecimal YEAR_9999 = new FixedDecimal("9999."); 
  private static final FixedDecimal NEG_ONE = new FixedDecimal("-1."); 
  private static final FixedDecimal NEG_TWO = new FixedDecimal("-2."); 
  private static final FixedDecimal CDF_A5_NEG = new FixedDecimal("-0.356563782"); 
  private static final FixedDecimal CDF_A6_NEG = new FixedDecimal("-1.821255978"); 
  private static final FixedDecimal JULIAN_DAY_OFFSET = new FixedDecimal("1721425.5"); 
  private static final FixedDecimal TOLERANCE = new FixedDecimal("0.0001"); 
  /**
   * Fourteen zeros: formatFixed cuts its padding from this, so a digits value above 14 makes the
   * substring throw.
   */
  private static final String ZERO_PADDING = "00000000000000"; 

  private static final DecimalValue NAN_VALUE = new DecimalValue(DecimalValue.NAN);

  private static final String EMPTY = ""; 
  private static final boolean UNUSED_FLAG = false; 

  public void reset(int ignored) {
    // Wraps the shared constants in new boxes; the FixedDecimal itself is shared, not duplicated.
    this.numerator = new DecimalValue(SEVEN);
    this.denominator = new DecimalValue(SIXTEEN);
    this.resultsValid = false;
  }

  public void setNumerator(Object numerator) {
    // The reference is stored as given, and clearing the flag forces the next getter to rebuild
    // every string.
    this.numerator = numerator;
    this.resultsValid = false;
  }

  public Object getNumerator() {
    return this.numerator;
  }

  public void setDenominator(Object denominator) {
    this.denominator = denominator;
    this.resultsValid = false;
  }

  public Object getDenominator() {
    return this.denominator;
  }

  public String getInputText() {
    // Each getter rebuilds all three strings when stale, so they can be called in any order and
    // agree with one another.
    if (!this.resultsValid) {
      this.recompute();
    }
    return this.inputText;
  }

  public String getInches() {
    if (!this.resultsValid) {
      this.recompute();
    }
    return this.inchesText;
  }

  public String getMillimetres() {
    if (!this.resultsValid) {
      this.recompute();
    }
    return this.mmText;
  }

  private void recompute() {
    // With the defaults this yields "You Input  7/16 =", using each operand's plain text rather
    // than its numeric value.
    this.inputText = "You Input  ".concat(toDisplayText(this.numerator)).concat("/").concat(toDisplayText(this.denominator)).concat(" =");
    // A zero denominator or unparsable operand makes divide return the NaN sentinel, whose text is
    // "NaN", so the line reads "NaN Inchies" instead of throwing.
    this.inchesText = formatPlain(divide(toDecimal(this.numerator), toDecimal(this.denominator))).concat(" Inchies");
    // The quotient is computed again rather than reused; multiply passes NaN through, giving "NaN
    // mm" in the same cases as above.
    this.mmText = formatPlain(multiply(divide(toDecimal(this.numerator), toDecimal(this.denominator)), MM_PER_INCH)).concat(" mm");
    // Set only after all three strings are written, so a getter never sees a partial update.
    this.resultsValid = true;
  }

  public static FixedDecimal add(FixedDecimal a, FixedDecimal b) {
    return a.add(b);
  }

  public static FixedDecimal subtract(FixedDecimal a, FixedDecimal b) {
    return a.subtract(b);
  }

  /**
   * A zero divisor yields the NaN sentinel instead of an ArithmeticException.
   */
  public static FixedDecimal divide(FixedDecimal a, FixedDecimal b) {
    return a.divide(b);
  }

  public static FixedDecimal multiply(FixedDecimal a, FixedDecimal b) {
    return a.multiply(b);
  }

  public static FixedDecimal fromInt(int value) {
    return new FixedDecimal(value);
  }

  public static int toInt(FixedDecimal value) {
    // toLong truncates toward zero, so 4.37 becomes 4 and -2.5 becomes -2; the cast then keeps
    // only the low 32 bits.
    return (int) value.toLong();
  }

  public static FixedDecimal modulo(FixedDecimal a, FixedDecimal b) {
    // Floored modulo, whose result takes the sign of b: modulo(-7, 3) floors -2.33… to -3 and
    // returns -7 - (-9) = 2.
    return subtract(a, multiply(b, FixedDecimal.floor(divide(a, b))));
  }

  public static boolean isLetter(char c) {
    // Only characters Character reports as lower- or uppercase pass; titlecase and uncased letters
    // give false.
    return (Character.isLowerCase(c) || Character.isUpperCase(c));
  }

  private static final boolean isRegular(FixedDecimal value) {
    // isInfinite returns false for every input, so this reduces to "not equal to the NaN
    // sentinel".
    return !DecimalValue.isInfinite(value) && !DecimalValue.isNaN(value);
  }

  private static final String toPlainString(FixedDecimal dv) {
    String s = DecimalValue.toText(dv);
    // Trailing zeros are stripped only when a point is present, so "1500" keeps its zeros while
    // "11.11250" becomes "11.1125".
    if (s.indexOf(DECIMAL_POINT) != -1) {
      for (int i = s.length() - 1; i >= 0; i--) {
        if (s.charAt(i) != '0') {
          s = s.substring(ZERO_INT, i + 1);
          break;
        }
      }
    }
    // A value such as "5.000" is left as "5." by the loop above, and this drops the dangling point
    // to give "5".
    if (s.endsWith(".")) {
      return s.substring(ZERO_INT, s.length() - 1);
    }
    return s;
  }

  private static final String longToString(long n) {
    return Long.toString(n);
  }

  /**
   * Counts delimiters first to size the array exactly; unlike String.split it keeps a trailing
   * empty part, so splitOn("12.", '.') gives {"12", ""}.
   */
  private static final String[] splitOn(String text, char delim) {
    int count = ZERO_INT;
    for (int i = ZERO_INT; i < text.length(); i++) {
      if (text.charAt(i) == delim) count++;
    }
    String[] result = new String[count + 1];
    if (count == ZERO_INT) {
      result[ZERO_INT] = text;
    } else {
      int idx = ZERO_INT;
      int last = -1;
      for (int i = ZERO_INT; i < text.length(); i++) {
        if (text.charAt(i) == delim) {
          result[idx++] = text.substring(last + 1, i);
          last = i;
        }
      }
      // A delimiter in the last position leaves nothing after it, so the final slot is filled with
      // the empty string rather than left null.
      if (last == text.length() - 1) {
        result[idx] = EMPTY;
      } else {
        result[idx] = text.substring(last + 1, text.length());
      }
    }
    return result;
  }

  private static final boolean isNonNumeric(Object value) {
    // A boxed NaN and any String count as non-numeric; Booleans, null and other types do not.
    if (value instanceof DecimalValue) {
      return !isRegular(((DecimalValue) value).getValue());
    }
    if (value instanceof String) {
      return true;
    }
    return false;
  }

  private static final boolean isIrregular(FixedDecimal dv) {
    return !isRegular(dv);
  }

  // Rounds half away from zero to the given number of decimal places.
  private static final FixedDecimal roundToDigits(FixedDecimal a, FixedDecimal p) {
    // Either argument being the NaN sentinel short-circuits, so no scaling is attempted.
    if (!isRegular(a) || !isRegular(p)) {
      return DecimalValue.NAN;
    }
    // The sign is removed because round is floor(x + 0.5), which would send -2.5 to -2; rounding
    // the magnitude gives 3, then -3.
    FixedDecimal sign = FixedDecimal.lessThan(a, ZERO) ? NEG_ONE : ONE;
    FixedDecimal absA = FixedDecimal.abs(a);
    // For p = 2 the factor is 100, so 1.235 becomes 123.5, rounds to 124 and divides back to 1.24;
    // a negative p such as -2 makes the factor 0.01 and rounds 1234 to 1200.
    FixedDecimal factor = FixedDecimal.power(TEN, p);
    return divide(multiply(sign, FixedDecimal.round(multiply(absA, factor))), factor);
  }

  public static final FixedDecimal parseDecimal(String text) {
    // A comma is accepted as the decimal point, so "3,5" parses as 3.5; null text throws from
    // replace before the try.
    text = text.replace(COMMA_CHAR, DECIMAL_POINT);
    try {
      // The FixedDecimal string constructor hands the point-free digits to Long.parseLong, so
      // exponent notation or a second point ends in NumberFormatException and thus NaN.
      return DecimalValue.parse(text);
    } catch (NumberFormatException e) {
      return DecimalValue.NAN;
    }
  }

  public static final String formatPlain(FixedDecimal dv) {
    return toPlainString(dv);
  }

  public static final String booleanToText(boolean b) {
    return b ? TRUE_TEXT : FALSE_TEXT;
  }

  public static final String toDisplayText(Object value) {
    // Anything but DecimalValue, Boolean or String, including null, displays as the empty string.
    if (value instanceof DecimalValue) {
      return formatPlain(((DecimalValue) value).getValue());
    }
    if (value instanceof Boolean) {
      return booleanToText(((Boolean) value).booleanValue());
    }
    if (value instanceof String) {
      return (String) value;
    }
    return EMPTY;
  }

  public static final FixedDecimal toDecimal(Object value) {
    if (value instanceof DecimalValue) {
      return ((DecimalValue) value).getValue();
    }
    if (value instanceof Boolean) {
      // Booleans count as 1 or 0, so true/true shows as 1 inch.
      return ((Boolean) value).booleanValue() ? ONE : ZERO;
    }
    if (value instanceof String) {
      return parseDecimal((String) value);
    }
    return DecimalValue.NAN;
  }

  /**
   * Rounds first, then pads or trims the fraction to exactly digits places: 2.999 at 2 digits
   * rounds to 3 and comes out as "3.00", and 2.5 at 3 digits becomes "2.500".
   */
  public static final String formatFixed(FixedDecimal dv, int digits) {
    // String.valueOf calls FixedDecimal.toString, which renders the sentinel as "NaN".
    if (isIrregular(dv)) return String.valueOf(DecimalValue.NAN);
    String temp = toPlainString(roundToDigits(dv, new FixedDecimal(digits)));
    if (temp.indexOf('e') != -1) return temp;
    if (temp.indexOf('E') != -1) return temp;
    if (digits > 0) {
      String[] parts = splitOn(temp, DECIMAL_POINT);
      // A whole number has no point after toPlainString, so the fraction is pure padding.
      if (parts.length < 2) {
        String padding = ZERO_PADDING.substring(ZERO_INT, digits);
        return parts[ZERO_INT] + DECIMAL_POINT + padding;
      } else {
        // Appending the padding before cutting guarantees at least digits characters whenever
        // digits is 14 or less.
        String frac = parts[1] + ZERO_PADDING;
        frac = frac.substring(ZERO_INT, digits);
        return parts[ZERO_INT] + DECIMAL_POINT + frac;
      }
    } else {
      // With digits zero or below, rounding has already removed the fraction, so only a leftover
      // ".0" needs trimming.
      if (temp.endsWith(".0")) {
        return temp.substring(ZERO_INT, temp.length() - 2);
      }
      return temp;
    }
  }

  public static final Object parseValue(String text) {
    // The empty string stays a String rather than parsing, which would fail inside Long.parseLong.
    if (text.compareTo(EMPTY) == 0) {
      return text;
    }
    // The comma replacement also applies to the text returned on failure, so "a,b" comes back as
    // "a.b".
    text = text.replace(COMMA_CHAR, DECIMAL_POINT);
    try {
      return new DecimalValue(DecimalValue.parse(text));
    } catch (NumberFormatException e) {
      return text;
    }
  }

  public static final String formatValue(Object value, int decimals) {
    // The decimals count is applied only to boxed numbers; strings and booleans are shown as they
    // are.
    if (value instanceof DecimalValue) {
      return formatFixed(((DecimalValue) value).getValue(), decimals);
    }
    if (value instanceof String) {
      return (String) value;
    }
    if (value instanceof Boolean) {
      return booleanToText(((Boolean) value).booleanValue());
    }
    return EMPTY;
  }

  public static final boolean isNumberValue(Object value) {
    // True only for a box holding a non-NaN value; numeric-looking Strings and Booleans are not
    // numbers here.
    if (value instanceof DecimalValue) {
      return isRegular(((DecimalValue) value).getValue());
    }
    return false;
  }

  /**
   * Boxes a FixedDecimal so numbers can be told apart from Strings and Booleans in the converter's
   * Object fields; it keeps the reference it is given.
   */
  public static final class DecimalValue {
    private FixedDecimal value = new FixedDecimal(ZERO_INT);
    /**
     * Mantissa 1 with exponent 1000; these are finite values, as isInfinite reports false for
     * every input.
     */
    public static final FixedDecimal LARGE_POSITIVE = FixedDecimal.LARGE_POSITIVE;
    public static final FixedDecimal LARGE_NEGATIVE = FixedDecimal.LARGE_NEGATIVE;
    public static final FixedDecimal NAN = FixedDecimal.NAN;

    public DecimalValue(FixedDecimal initial) {
      this.value = initial;
    }

    public String toString() {
      return this.value.toString();
    }

    public static String toText(FixedDecimal dv) {
      return dv.toString();
    }

    public FixedDecimal getValue() {
      return this.value;
    }

    public static boolean isNaN(FixedDecimal dv) {
      // Detection is by numeric comparison with the sentinel, not by identity.
      return (FixedDecimal.equals(dv, NAN));
    }

    public static boolean isInfinite(FixedDecimal dv) {
      return false;
    }

    public int compareTo(DecimalValue other) {
      // compare returns only -1, 0 or 1 after aligning exponents.
      return this.value.compare(other.value);
    }

    public static FixedDecimal parse(String text) {
      return new FixedDecimal(text);
    }
  }

  // Decimal number stored as mantissa * 10^exponent; NaN is a sentinel mantissa.
  public static class FixedDecimal {

    /**
     * Counts the digits directly after the point, removes the point and parses the rest as one
     * long, so "12.50" becomes 1250 with exponent -2; values are not normalized, and "0.00" keeps
     * exponent -2.
     */
    public FixedDecimal(String str) {
      int point = str.indexOf(".");
      int decimals = 0;
      if (point != -1) {
        for (int i = point + 1; i < str.length(); i++) {
          if (Character.isDigit(str.charAt(i))) decimals++;
          else break;
        }
        str = str.substring(0, point) + str.substring(point + 1);
      }
      mantissa = Long.parseLong(str);
      this.exponent = -decimals;
    }

    public static final boolean isNaN(FixedDecimal v) {
      return equals(v, NAN);
    }

    public static final FixedDecimal abs(FixedDecimal v1) {
      // The sign lives entirely in the mantissa, so negating it is enough.
      return v1.mantissa < 0 ? v1.negate() : v1;
    }

    public static FixedDecimal ceil(FixedDecimal v1) {
      // Ceiling as the negation of the floor of the negation: ceil(-2.5) = -floor(2.5) = -2.
      return floor(v1.negate()).negate();
    }
    public static final FixedDecimal LARGE_NEGATIVE = new FixedDecimal(-1L, 1000L);
    public static final FixedDecimal LARGE_POSITIVE = new FixedDecimal(1L, 1000L);
    static final FixedDecimal HALF = new FixedDecimal(5L, -1);
    static final FixedDecimal ONE = new FixedDecimal(1L);
    /**
     * A marker value recognized by numeric equality in isNaN, multiply, divide and toString.
     */
    static final FixedDecimal NAN = new FixedDecimal(-93242L);
    /**
     * Both constants carry 18 fractional digits in the mantissa, close to the long limit.
     */
    static final FixedDecimal SQRT_THREE = new FixedDecimal(1732050807568877294L, -18);
    public static final FixedDecimal PI = new FixedDecimal(3141592653589793238L, -18);

    /**
     * Truncates the mantissa to a multiple of 10^-exponent, which Java division does toward zero,
     * then steps down one unit for negatives with a fraction: -25e-1 becomes -20, then -30, i.e.
     * -3. The exponent is kept, so floor(2.5) is 20e-1.
     */
    public static FixedDecimal floor(FixedDecimal v1) {
      long frac = v1.mantissa;
      // A non-negative exponent means the value is already whole and is returned unchanged.
      if (v1.exponent < 0) {
        long divisor = 1;
        for (long i = 0; i < -v1.exponent; ++i) {
          divisor *= 10;
        }
        frac = (frac / divisor) * divisor;
        if (v1.mantissa - frac < 0) {
          frac -= divisor;
        }
      }
      return new FixedDecimal(frac, v1.exponent);
    }

    /**
     * Aligns exponents by multiplying the side with the larger exponent by ten; once that mantissa
     * nears the long limit, the other side is divided instead, dropping its low digits. 1.5
     * against 2 compares 15 with 20 and returns -1.
     */
    private int compare(FixedDecimal rhs) {
      long ltexp = this.exponent;
      long rtexp = rhs.exponent;
      long lmant = this.mantissa;
      long rmant = rhs.mantissa;

      while (ltexp != rtexp) {
        if (ltexp > rtexp) {
          // The headroom of Long.MAX_VALUE / 100 keeps the following multiplication from
          // overflowing.
          if (Math.abs(lmant) < (Long.MAX_VALUE / 100)) {
            lmant = lmant * 10;
            ltexp = ltexp - 1;
          } else {
            rmant = rmant / 10;
            rtexp = rtexp + 1;
          }
        } else if (ltexp < rtexp) {
          if (Math.abs(rmant) < (Long.MAX_VALUE / 100)) {
            rmant = rmant * 10;
            rtexp = rtexp - 1;
          } else {
            lmant = lmant / 10;
            ltexp = ltexp + 1;
          }
        }
      }
      return lmant > rmant ? 1 : lmant == rmant ? 0 : -1;
    }

    public static FixedDecimal max(FixedDecimal v1, FixedDecimal v2) {
      return greaterThan(v1, v2) ? v1 : v2;
    }

    public static FixedDecimal min(FixedDecimal v1, FixedDecimal v2) {
      return lessThan(v1, v2) ? v1 : v2;
    }

    public static FixedDecimal round(FixedDecimal v1) {
      // Halves round upward, so round(2.5) is 3 and round(-2.5) is -2.
      return floor(v1.add(HALF));
    }

    public static final boolean equals(FixedDecimal v1, FixedDecimal v2) {
      // Equality is numeric, so 150e-2 equals 15e-1.
      return v1.compare(v2) == 0;
    }

    public static final boolean notEquals(FixedDecimal v1, FixedDecimal v2) {
      return v1.compare(v2) != 0;
    }

    public static final boolean greaterThan(FixedDecimal v1, FixedDecimal v2) {
      return v1.compare(v2) > 0;
    }

    public static final boolean greaterOrEqual(FixedDecimal v1, FixedDecimal v2) {
      return v1.compare(v2) >= 0;
    }

    public static final boolean lessThan(FixedDecimal v1, FixedDecimal v2) {
      return v1.compare(v2) < 0;
    }

    public static final boolean lessOrEqual(FixedDecimal v1, FixedDecimal v2) {
      return v1.compare(v2) <= 0;
    }

    public FixedDecimal() {
      exponent = 0;
      mantissa = 0;
    }

    public FixedDecimal(long m) {
      mantissa = m;
      exponent = 0;
    }

    public FixedDecimal(long m, long e) {
      mantissa = m;
      // Zero is forced to exponent 0 so every zero built this way has a single form.
      if (mantissa == 0) {
        exponent = 0;
      } else {
        exponent = e;
      }
    }

    public FixedDecimal(FixedDecimal v) {
      mantissa = v.mantissa;
      if (mantissa == 0) {
        exponent = 0;
      } else {
        exponent = v.exponent;
      }
    }

    /**
     * Positive exponents multiply up with no overflow check; negative ones truncate toward zero,
     * so 437e-2 gives 4.
     */
    public long toLong() {
      long result = mantissa;
      long e = exponent;
      while (e != 0) {
        if (e < 0) {
          result /= 10;
          ++e;
        } else {
          result *= 10;
          --e;
        }
      }
      return result;
    }

    /**
     * Places the point from the exponent and pads with leading zeros: 5e-3 gives "0.005", 15e2
     * gives "1500" and -25e-1 gives "-2.5".
     */
    public String toString() {
      if (isEqualTo(NAN)) return "NaN";
      String str = Long.toString(mantissa);
      int pos = str.length();
      boolean isNegative = false;
      if (mantissa < 0) {
        isNegative = true;
        str = str.substring(1, pos);
        --pos;
      }
      if (exponent < 0) {
        int exp = (int) Math.abs(exponent);
        if (exp < pos) str = str.substring(0, pos - exp) + "." + str.substring(pos - exp);
        else {
          for (int i = 0; i < exp - pos; ++i) str = "0" + str;
          str = "0." + str;
        }
        if (isNegative) str = "-" + str;
      } else {
        for (int i = 0; i < exponent; ++i) str += "0";
        if (isNegative) str = "-" + str;
      }
      return str;
    }

    public FixedDecimal add(FixedDecimal rhs) {
      // Adding zero returns a copy without aligning exponents.
      if (rhs.isEqualTo(ZERO)) return new FixedDecimal(this);

      long ltexp = this.exponent;
      long rtexp = rhs.exponent;
      long lmant = this.mantissa;
      long rmant = rhs.mantissa;

      while (ltexp != rtexp) {
        if (ltexp > rtexp) {
          if (Math.abs(lmant) < (Long.MAX_VALUE / 100)) {
            lmant = lmant * 10;
            ltexp = ltexp - 1;
          } else {
            rmant = rmant / 10;
            rtexp = rtexp + 1;
          }
        } else if (ltexp < rtexp) {
          if (Math.abs(rmant) < (Long.MAX_VALUE / 100)) {
            rmant = rmant * 10;
            rtexp = rtexp - 1;
          } else {
            lmant = lmant / 10;
            ltexp = ltexp + 1;
          }
        }
      }

      // If the aligned sum would overflow a long, both sides drop one digit and the exponent rises
      // by one before a second check.
      if ((lmant > 0 && rmant > Long.MAX_VALUE - lmant) || (lmant < 0 && rmant < Long.MIN_VALUE - lmant)) {
        lmant = lmant / 10;
        ltexp = ltexp + 1;
        rmant = rmant / 10;
        rtexp = rtexp + 1;
      }

      // Still overflowing after one rescale yields the NaN sentinel.
      if (lmant > 0 && rmant > Long.MAX_VALUE - lmant) return new FixedDecimal(NAN);
      if (lmant < 0 && rmant < Long.MIN_VALUE - lmant) return new FixedDecimal(NAN);
      return new FixedDecimal(lmant + rmant, ltexp);
    }

    public FixedDecimal subtract(FixedDecimal rhs) {
      // Subtraction negates the right mantissa and reuses add's alignment and overflow handling.
      if (rhs.isEqualTo(ZERO)) return new FixedDecimal(this.mantissa, this.exponent);
      return add(new FixedDecimal(-rhs.mantissa, rhs.exponent));
    }

    public FixedDecimal multiplyByLong(long v) {
      return multiply(new FixedDecimal(v, 0));
    }

    public FixedDecimal multiply(FixedDecimal rhs) {
      // NaN propagates, a factor of one returns a copy, and zeros return early; the zero check
      // matters because the loop below divides by each mantissa.
      if (isNaN(this) || isNaN(rhs)) return new FixedDecimal(NAN);
      if (rhs.isEqualTo(UNIT)) return new FixedDecimal(this);
      if (rhs.isEqualTo(ZERO) || this.isEqualTo(ZERO)) return new FixedDecimal(ZERO);

      // Shrinks the larger operand until the product fits in a long; it works on local copies of
      // the digits, so the caller's values and shared constants keep theirs
      long ltexp = this.exponent;
      long rtexp = rhs.exponent;
      long lmant = this.mantissa;
      long rmant = rhs.mantissa;
      // Loops while Long.MAX_VALUE divided by the smaller mantissa is below the larger one, i.e.
      // while the product would overflow; each pass drops one digit of the larger. PI × 2 fits at
      // once, while PI × 4 first shrinks PI to 17 fractional digits.
      while ((Math.abs(rmant) > Math.abs(lmant)) ? ((Long.MAX_VALUE / Math.abs(lmant)) < Math.abs(rmant)) : ((Long.MAX_VALUE / Math.abs(rmant)) < Math.abs(lmant))) {
        if ((Math.abs(rmant) > Math.abs(lmant))) {
          rmant = rmant / 10;
          rtexp++;
        } else {
          lmant = lmant / 10;
          ltexp++;
        }
      }

      long e = ltexp + rtexp;
      long v = lmant * rmant;
      return new FixedDecimal(v, e);
    }

    private FixedDecimal divideByLong(long v) {
      return divide(new FixedDecimal(v, 0));
    }

    /**
     * Long division one decimal digit per pass: 7/16 yields 0, 4, 43, 437, 4375 with the exponent
     * falling each pass, ending at 4375e-4 = 0.4375 when the remainder is zero.
     */
    public FixedDecimal divide(FixedDecimal rhs) {
      if (isNaN(this) || isNaN(rhs)) return new FixedDecimal(NAN);
      if (rhs.isEqualTo(UNIT)) return new FixedDecimal(this);
      long e = this.exponent;
      long re = rhs.exponent;
      long result = 0;
      long lv = this.mantissa;
      if (lv == 0) return new FixedDecimal(ZERO);
      long rv = rhs.mantissa;
      // A zero divisor yields NaN; a zero dividend already returned zero above.
      if (rv == 0) return new FixedDecimal(NAN);
      for (;;) {
        result += lv / rv;
        lv = lv % rv;
        if (lv == 0) break;
        // Non-terminating quotients such as 1/3 stop once the digits approach the long limit,
        // about 19 significant digits.
        if (Math.abs(result) > Long.MAX_VALUE / 10) break;
        // When the remainder cannot be scaled by ten, the divisor is shortened instead, trading
        // its low digits for continued progress.
        if (Math.abs(lv) > Long.MAX_VALUE / 10) {
          rv = rv / 10;
          ++re;
        } else {
          lv = lv * 10;
          --e;
        }
        result = result * 10;
      }

      FixedDecimal fd = new FixedDecimal(result, e - re);
      // Normalizing turns 100/5 from 20e0 into 2e1, dropping trailing zeros the loop may leave.
      fd.normalize();
      return fd;
    }

    private void normalize() {
      // The zero check keeps the loop from running forever, since 0 % 10 is 0.
      if (this.mantissa == 0) return;
      while (this.mantissa % 10 == 0) {
        this.mantissa = this.mantissa / 10;
        this.exponent++;
      }
    }

    /**
     * Uses the same exponent alignment as compare but returns only the greater-than result.
     */
    private boolean isGreaterThan(FixedDecimal rhs) {
      long ltexp = this.exponent;
      long rtexp = rhs.exponent;
      long lmant = this.mantissa;
      long rmant = rhs.mantissa;

      while (ltexp != rtexp) {
        if (ltexp > rtexp) {
          if (Math.abs(lmant) < (Long.MAX_VALUE / 100)) {
            lmant = lmant * 10;
            ltexp = ltexp - 1;
          } else {
            rmant = rmant / 10;
            rtexp = rtexp + 1;
          }
        } else if (ltexp < rtexp) {
          if (Math.abs(rmant) < (Long.MAX_VALUE / 100)) {
            rmant = rmant * 10;
            rtexp = rtexp - 1;
          } else {
            lmant = lmant / 10;
            ltexp = ltexp + 1;
          }
        }
      }
      return lmant > rmant;
    }

    private boolean isLessThanLong(long v) {
      return isLessThan(new FixedDecimal(v, 0));
    }

    private boolean isLessThan(FixedDecimal rhs) {
      long ltexp = this.exponent;
      long rtexp = rhs.exponent;
      long lmant = this.mantissa;
      long rmant = rhs.mantissa;

      while (ltexp != rtexp) {
        if (ltexp > rtexp) {
          if (Math.abs(lmant) < (Long.MAX_VALUE / 100)) {
            lmant = lmant * 10;
            ltexp = ltexp - 1;
          } else {
            rmant = rmant / 10;
            rtexp = rtexp + 1;
          }
        } else if (ltexp < rtexp) {
          if (Math.abs(rmant) < (Long.MAX_VALUE / 100)) {
            rmant = rmant * 10;
            rtexp = rtexp - 1;
          } else {
            lmant = lmant / 10;
            ltexp = ltexp + 1;
          }
        }
      }
      return lmant < rmant;
    }

    private boolean isEqualTo(FixedDecimal rhs) {
      long ltexp = this.exponent;
      long rtexp = rhs.exponent;
      long lmant = this.mantissa;
      long rmant = rhs.mantissa;

      while (ltexp != rtexp) {
        if (ltexp > rtexp) {
          if (Math.abs(lmant) < (Long.MAX_VALUE / 100)) {
            lmant = lmant * 10;
            ltexp = ltexp - 1;
          } else {
            rmant = rmant / 10;
            rtexp = rtexp + 1;
          }
        } else if (ltexp < rtexp) {
          if (Math.abs(rmant) < (Long.MAX_VALUE / 100)) {
            rmant = rmant * 10;
            rtexp = rtexp - 1;
          } else {
            lmant = lmant / 10;
            ltexp = ltexp + 1;
          }
        }
      }
      return lmant == rmant;
    }

    private FixedDecimal negate() {
      return new FixedDecimal(-mantissa, exponent);
    }

    /**
     * Steps the angle by whole turns into the range from -π to π, then sums the odd Taylor terms;
     * the clamp afterwards keeps the result within -1 to 1.
     */
    public static FixedDecimal sine(FixedDecimal x) {
      while (x.isGreaterThan(PI)) x = x.subtract(TWO_PI);
      while (x.isLessThan(PI.negate())) x = x.add(TWO_PI);
      // Taylor series up to the x^11 term
      FixedDecimal x3 = x.multiply(x.multiply(x));
      FixedDecimal term3 = x3.divideByLong(6L);
      FixedDecimal x5 = x.multiply(x.multiply(x3));
      FixedDecimal term5 = x5.divideByLong(120L);
      FixedDecimal x7 = x.multiply(x.multiply(x5));
      FixedDecimal term7 = x7.divideByLong(5040L);
      FixedDecimal x9 = x.multiply(x.multiply(x7));
      FixedDecimal term9 = x9.divideByLong(362880L);
      FixedDecimal term11 = x.multiply(x.multiply(x9)).divideByLong(39916800L);
      FixedDecimal result = x.subtract(term3).add(term5).subtract(term7).add(term9).subtract(term11);
      // Results outside -1 to 1 are clamped to the nearer bound.
      if (result.isLessThan(UNIT.negate())) return new FixedDecimal(-1L);
      if (result.isGreaterThan(UNIT)) return new FixedDecimal(1L);
      return result;
    }

    /**
     * Builds the even powers from x², x⁴ and x⁸ to limit multiplications, each of which may drop
     * digits to fit a long.
     */
    public static FixedDecimal cosine(FixedDecimal x) {
      while (x.isGreaterThan(PI)) x = x.subtract(TWO_PI);
      while (x.isLessThan(PI.negate())) x = x.add(TWO_PI);
      // Taylor series up to the x^12 term
      FixedDecimal x2 = x.multiply(x);
      FixedDecimal term2 = x2.divideByLong(2);
      FixedDecimal x4 = x2.multiply(x2);
      FixedDecimal term4 = x4.divideByLong(24);
      FixedDecimal term6 = x2.multiply(x4).divideByLong(720);
      FixedDecimal x8 = x4.multiply(x4);
      FixedDecimal term8 = x8.divideByLong(40320);
      FixedDecimal term10 = x2.multiply(x8).divideByLong(3628800);
      FixedDecimal term12 = x4.multiply(x8).divideByLong(479001600);
      FixedDecimal result = UNIT.subtract(term2).add(term4).subtract(term6).add(term8).subtract(term10).add(term12);
      if (result.isLessThanLong(-1L)) return new FixedDecimal(-1L);
      if (result.isGreaterThan(UNIT)) return new FixedDecimal(1L);
      return result;
    }

    public static FixedDecimal tangent(FixedDecimal a) {
      FixedDecimal ca = cosine(a);
      // Only an exactly zero cosine gives NaN; near-zero cosines give large quotients.
      if (ca.isEqualTo(ZERO)) {
        return new FixedDecimal(NAN);
      }
      return sine(a).divide(ca);
    }

    /**
     * Zero and negative inputs return zero; inputs below one are inverted and the root inverted
     * back.
     */
    public static FixedDecimal squareRoot(FixedDecimal a) {
      int power = 0;
      boolean flipped = false;
      if (a.isLessThan(ZERO) || a.isEqualTo(ZERO)) return new FixedDecimal(ZERO);
      if (a.isEqualTo(UNIT)) return new FixedDecimal(UNIT);
      if (a.isLessThan(UNIT)) {
        flipped = true;
        a = UNIT.divide(a);
      }
      // Dividing by 16 until the value is at most 16 keeps the start of 2 near the root; each
      // division is undone by multiplying the root by 4. For 100, one step gives 6.25, whose root
      // 2.5 times 4 is 10.
      while (a.isGreaterThan(SIXTEEN)) {
        ++power;
        a = a.divideByLong(16);
      }
      // Newton iterations starting from 2
      FixedDecimal result = new FixedDecimal(2);
      // Five Newton steps, result = (result + a / result) / 2, on a value between one and sixteen.
      for (int i = 5; i > 0; --i) result = result.add(a.divide(result)).multiply(HALF);
      while (power > 0) {
        --power;
        result = result.multiplyByLong(4);
      }

      if (flipped) result = UNIT.divide(result);
      return result;
    }

    /**
     * Sums the Taylor series up to the a^48/48! term, each term made from the previous by
     * multiplying by a and dividing by i; a negative argument is made positive and the sum
     * inverted.
     */
    public static FixedDecimal exponential(FixedDecimal a) {
      if (a.isEqualTo(ZERO)) return new FixedDecimal(UNIT);
      FixedDecimal result = new FixedDecimal(UNIT);
      boolean negate = a.isLessThan(ZERO);
      if (negate) a = a.negate();
      FixedDecimal nth = new FixedDecimal(a);
      for (long i = 2; i < 50; ++i) {
        result = result.add(nth);
        nth = nth.multiply(a).divideByLong(i);
      }
      if (negate) return UNIT.divide(result);
      return result;
    }

    /**
     * Static fields initialize in textual order, so ZERO and UNIT must stay above E_CONSTANT and
     * the π fractions, whose initializers call exponential and divide, which read them.
     */
    private static final FixedDecimal ZERO = new FixedDecimal();
    private static final FixedDecimal UNIT = new FixedDecimal(1L);
    static final FixedDecimal E_CONSTANT = new FixedDecimal(exponential(UNIT));
    /**
     * π/2, π/4, π/6 and π/12 come from PI by long division, so each carries about 18 significant
     * digits.
     */
    private static final FixedDecimal HALF_PI = PI.divideByLong(2);
    private static final FixedDecimal QUARTER_PI = HALF_PI.divideByLong(2);
    private static final FixedDecimal PI_OVER_SIX = HALF_PI.divideByLong(3);
    private static final FixedDecimal PI_OVER_TWELVE = PI_OVER_SIX.divideByLong(2);
    private static final FixedDecimal TWO_PI = PI.multiplyByLong(2);
    private static final FixedDecimal FOUR_PI = PI.multiplyByLong(4);
    /**
     * The exponent may be positive, as in the large constants with exponent 1000.
     */
    private long mantissa;
    private long exponent;

    // Natural logarithm via the series 2 * sum(z^k / k) with z = (x - 1) / (x + 1), after x is
    // brought to between one and e, where the series converges quickly
    public static FixedDecimal naturalLog(FixedDecimal x) {
      // Zero and negative inputs return the NaN sentinel; values below one use ln(x) = -ln(1/x).
      if (!x.isGreaterThan(ZERO)) return new FixedDecimal(NAN);
      if (x.isLessThan(UNIT)) return naturalLog(UNIT.divide(x)).negate();
      long whole = 0;
      // Each division by e adds one to the whole part: ln 10 divides twice to about 1.353 and adds
      // 2 to the series value of about 0.3026.
      while (x.isGreaterThan(E_CONSTANT)) {
        x = x.divide(E_CONSTANT);
        ++whole;
      }
      FixedDecimal sum = new FixedDecimal(ZERO);
      FixedDecimal z = x.subtract(UNIT).divide(x.add(UNIT));
      FixedDecimal term = z;
      FixedDecimal zPow2 = z.multiply(z);
      // Twenty-five odd powers, 1 through 49, each divided by its exponent.
      for (long odd = 1; odd < 50; odd += 2) {
        sum = sum.add(term.divideByLong(odd));
        term = term.multiply(zPow2);
      }
      return sum.multiplyByLong(2).add(new FixedDecimal(whole));
    }

    public static FixedDecimal power(FixedDecimal base, FixedDecimal exp) {
      // The base is checked before the exponent, so power(0, 0) returns zero.
      if (base.isEqualTo(ZERO)) return new FixedDecimal(ZERO);
      if (base.isEqualTo(UNIT)) return new FixedDecimal(UNIT);
      if (exp.isEqualTo(ZERO)) return new FixedDecimal(UNIT);
      long lexp = exp.toLong();
      // toLong truncation detects integer exponents: 2.5 truncates to 2, compares unequal and
      // falls through to the logarithm path.
      if (exp.isEqualTo(new FixedDecimal(lexp))) {
        long p = lexp;
        boolean inv = false;
        if (exp.isLessThanLong(0L)) inv = true;
        FixedDecimal out = new FixedDecimal(base);
        // Multiplies |p| - 1 times starting from the base; power(10, -2) builds 100 and then
        // inverts it to 0.01.
        for (long i = 1; i < (inv ? -p : p); ++i) out = out.multiply(base);
        if (inv) {
          out = UNIT.divide(out);
        }
        return out;
      }
      // Non-integer exponents use exp(exp × ln base), so a negative base with a fractional
      // exponent gives NaN.
      if (base.isGreaterThan(ZERO)) return exponential(exp.multiply(naturalLog(base)));
      return new FixedDecimal(NAN);
    }

    /**
     * Computes the angle of the point with a as the numerator and b as the divisor; a zero b
     * returns NaN rather than ±π/2, and a negative b shifts the result by π according to the sign
     * of a.
     */
    public static FixedDecimal arctangent2(FixedDecimal a, FixedDecimal b) {
      if (b.isEqualTo(ZERO)) return new FixedDecimal(NAN);
      FixedDecimal result = arctangent(a.divide(b));
      if (a.mantissa > 0 && b.mantissa < 0) result = result.add(PI);
      if (a.mantissa < 0 && b.mantissa < 0) result = result.subtract(PI);
      return result;
    }

    public static FixedDecimal arctangent(FixedDecimal a) {
      boolean inverted = false;
      boolean flipped = false;
      int power = 0;
      if (a.isLessThan(ZERO)) {
        inverted = true;
        a = a.negate();
      }
      // Values above one use atan(x) = π/2 - atan(1/x), applied at the end through flipped.
      if (a.isGreaterThan(UNIT)) {
        flipped = true;
        a = UNIT.divide(a);
      }
      // Reduces the argument using atan(x) = pi/6 + atan((x * sqrt3 - 1) / (x + sqrt3))
      while (a.isGreaterThan(PI_OVER_TWELVE)) {
        // Each reduction step is undone by adding π/6 once, tracked in power.
        ++power;
        FixedDecimal reciprocal = UNIT.divide(a.add(FixedDecimal.SQRT_THREE));
        a = a.multiply(FixedDecimal.SQRT_THREE).subtract(UNIT).multiply(reciprocal);
      }
      FixedDecimal a2 = a.multiply(a);
      FixedDecimal denom = a2.add(new FixedDecimal(14087812, -7));
      // A fixed rational approximation evaluated on the reduced argument, which is at most π/12.
      FixedDecimal result = new FixedDecimal(55913709, -8).divide(denom).add(new FixedDecimal(60310579, -8)).subtract(a2.multiply(new FixedDecimal(5160454, -8))).multiply(a);
      while (power > 0) {
        --power;
        result = result.add(PI_OVER_SIX);
      }
      if (flipped) result = HALF_PI.subtract(result);
      if (inverted) result = result.negate();
      return result;
    }

    public static FixedDecimal arcsine(FixedDecimal a) {
      // Inputs outside -1 to 1 give NaN; ±1 return ±π/2 directly because their square-root term
      // would be zero and the division would yield NaN.
      if (a.isLessThan(UNIT.negate()) || a.isGreaterThan(UNIT)) return new FixedDecimal(NAN);
      if (a.isEqualTo(UNIT.negate())) return HALF_PI.negate();
      if (a.isEqualTo(UNIT)) return HALF_PI;
      // Uses asin(a) = atan(a / sqrt(1 - a²)).
      return arctangent(a.divide(squareRoot(UNIT.subtract(a.multiply(a)))));
    }

    public static FixedDecimal arccosine(FixedDecimal a) {
      // Uses acos(a) = π/2 - asin(a).
      return HALF_PI.subtract(arcsine(a));
    }

  }
}
