/*
 * Tests FractionConverter's FixedDecimal arithmetic: division, modulo, plain and fixed-place
 * formatting, and the series functions for exp, trigonometry, roots, logarithms and powers. Exact
 * results are compared as text from formatPlain, while series results are parsed back to double
 * and checked against java.lang.Math within 1e-6.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FractionConverterTest {

    private static FractionConverter.FixedDecimal decimal(String text) {
        return new FractionConverter.FixedDecimal(text);
    }

    private static String plain(FractionConverter.FixedDecimal value) {
        return FractionConverter.formatPlain(value);
    }

    private static void assertNear(double expected, FractionConverter.FixedDecimal actual) {
        // Series results are cut, not exact, so they are compared with a tolerance instead of as
        // text.
        assertEquals(expected, Double.parseDouble(plain(actual)), 1e-6);
    }

    @Test
    public void divisionRoundsAndFormats() {
        assertEquals("0.4375", plain(FractionConverter.divide(decimal("7"), decimal("16"))));
        // 5 / 2.5 prints as "2", with no trailing zeros or point.
        assertEquals("2", plain(FractionConverter.divide(decimal("5"), decimal("2.5"))));
        assertEquals("-0.125", plain(FractionConverter.divide(decimal("-1"), decimal("8"))));
        // A quotient that does not terminate is cut, not rounded.
        assertEquals("0.6666666666666666666", plain(FractionConverter.divide(decimal("2"), decimal("3"))));
        // Division by zero gives NaN rather than throwing.
        assertEquals("NaN", plain(FractionConverter.divide(decimal("1"), decimal("0"))));

        // formatFixed pads with zeros up to the given number of places.
        assertEquals("1.500", FractionConverter.formatFixed(decimal("1.5"), 3));
        assertEquals("2.00", FractionConverter.formatFixed(decimal("2"), 2));
        assertEquals("0.3333", FractionConverter.formatFixed(FractionConverter.divide(decimal("1"), decimal("3")), 4));
        // Halves round away from zero on both sides.
        assertEquals("1.24", FractionConverter.formatFixed(decimal("1.235"), 2));
        assertEquals("-3", FractionConverter.formatFixed(decimal("-2.5"), 0));
        assertEquals("NaN", FractionConverter.formatFixed(FractionConverter.divide(decimal("1"), decimal("0")), 2));

        // The remainder takes the sign of the divisor.
        assertEquals("2", plain(FractionConverter.modulo(decimal("-7"), decimal("3"))));
        // 7.5 − 2 × 3 = 1.5, so fractional operands work too.
        assertEquals("1.5", plain(FractionConverter.modulo(decimal("7.5"), decimal("2"))));
    }

    @Test
    public void seriesAgreeWithMath() {
        // Covers a negative value and one above 1; for 0.5, 1 / x = 2, so arctangent is checked
        // both inside and outside the unit range.
        String[] inputs = {"0.5", "-0.7", "1.5"};
        for (int i = 0; i < inputs.length; i++) {
            FractionConverter.FixedDecimal x = decimal(inputs[i]);
            double d = Double.parseDouble(inputs[i]);
            assertNear(Math.exp(d), FractionConverter.FixedDecimal.exponential(x));
            assertNear(Math.atan(d), FractionConverter.FixedDecimal.arctangent(x));
            assertNear(Math.atan(1 / d), FractionConverter.FixedDecimal.arctangent(FractionConverter.divide(decimal("1"), x)));
        }
        assertNear(Math.sin(0.5), FractionConverter.FixedDecimal.sine(decimal("0.5")));
        // 6.783185307179586 is 0.5 + 2π, so sine must reduce the argument by a full turn.
        assertNear(Math.sin(0.5), FractionConverter.FixedDecimal.sine(decimal("6.783185307179586")));
        // The same reduction for a negative argument, -0.5 − 2π.
        assertNear(Math.cos(-0.5), FractionConverter.FixedDecimal.cosine(decimal("-6.783185307179586")));
        assertNear(Math.sqrt(0.5), FractionConverter.FixedDecimal.squareRoot(decimal("0.5")));
        // An argument above 1, not only below.
        assertNear(Math.sqrt(300), FractionConverter.FixedDecimal.squareRoot(decimal("300")));
        assertNear(Math.log(2), FractionConverter.FixedDecimal.naturalLog(decimal("2")));
        assertNear(Math.log(0.5), FractionConverter.FixedDecimal.naturalLog(decimal("0.5")));
        assertNear(Math.asin(-0.6), FractionConverter.FixedDecimal.arcsine(decimal("-0.6")));
        // The edge of the domain, where arcsine gives π/2.
        assertNear(Math.PI / 2, FractionConverter.FixedDecimal.arcsine(decimal("1")));
        // Whole exponents give exact results, 2¹⁰ = 1024 and 2⁻² = 0.25.
        assertEquals("1024", plain(FractionConverter.FixedDecimal.power(decimal("2"), decimal("10"))));
        assertEquals("0.25", plain(FractionConverter.FixedDecimal.power(decimal("2"), decimal("-2"))));
        // A fractional exponent goes through the series, so only nearness is checked.
        assertNear(Math.sqrt(2), FractionConverter.FixedDecimal.power(decimal("2"), decimal("0.5")));
    }

    @Test
    public void argumentsOutsideTheDomainGiveNaN() {
        // ln 0, arcsine above 1 and a negative base with a fractional exponent each give NaN.
        assertEquals("NaN", plain(FractionConverter.FixedDecimal.naturalLog(decimal("0"))));
        assertEquals("NaN", plain(FractionConverter.FixedDecimal.arcsine(decimal("1.5"))));
        assertEquals("NaN", plain(FractionConverter.FixedDecimal.power(decimal("-2"), decimal("0.5"))));
    }
}
