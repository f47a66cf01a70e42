package ObtaNia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FormattersTest {
    private static String eval(Formatter f, String value, String... args) throws EvaluationException {
        return f.evaluate(value, args);
    }

    @Test
    void stringFormattersGiveTheirDocumentedResults() throws Exception {
        // Only ASCII letters and digits are kept, so é and punctuation are dropped.
        assertEquals("a1B2", eval(new AlphanumericFunction(), "a-é1 B_2"));
        assertEquals("", eval(new AlphanumericFunction(), "-_ ."));
        assertEquals("true", eval(new IsLowerFunction(), "abc"));
        // Extra arguments replace the true and false results.
        assertEquals("no", eval(new IsLowerFunction(), "abC", "yes", "no"));
        assertEquals("false", eval(new IsLowerFunction(), "abc1"));
        // The empty string and any non-letter give false.
        assertEquals("false", eval(new IsLowerFunction(), ""));
        // The start index is zero-based, the length is optional, and a length past the end is
        // clipped.
        assertEquals("cdef", eval(new SubstringFormatter(), "abcdef", "2"));
        assertEquals("cd", eval(new SubstringFormatter(), "abcdef", "2", "2"));
        assertEquals("cdef", eval(new SubstringFormatter(), "abcdef", "2", "10"));
        assertEquals("abcdef", eval(new SubstringFormatter(), "abcdef", "6"));
        assertEquals("<span style=\"color:red\">hi</span>", eval(new HtmlStyleFunction(), "hi", "color:red"));
        assertEquals("<span style=\"color:red; font-weight:bold\">a b</span>", eval(new HtmlStyleFunction(), "a b", "color:red; font-weight:bold"));
        AttributeJoinFunction join = new AttributeJoinFunction();
        assertEquals("a,b,c", join.apply(new String[] { "a", "b", "c" }, null));
        assertEquals("a; b", join.apply(new String[] { "a", "b" }, new String[] { "; " }));
    }

    @Test
    void dateAndRandomFormattersGiveTheirDocumentedResults() throws Exception {
        // The default format is yyyy-MM-dd, and the month has no leading zero.
        assertEquals("3", eval(new MonthFormatterFunction(), "2024-03-15"));
        assertEquals("11", eval(new MonthFormatterFunction(), "15.11.2023", "dd.MM.yyyy"));
        assertTrue(eval(new DateFunction(), null, "yyyy-MM-dd").matches("\\d{4}-\\d\\d-\\d\\d"));
        assertTrue(eval(new DateFunction(), null, "s").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
        long fileTime = Long.parseLong(eval(new CurrentTimeFunction(), null));
        // Windows file time counts 100 ns ticks from 1601, so milliseconds times 10000 plus the
        // 1601-to-1970 offset; 600000000 ticks is 60 seconds.
        long now = System.currentTimeMillis() * 10000L + 116444736000000000L;
        assertTrue(Math.abs(now - fileTime) < 600000000L, "file time within a minute");
        assertTrue(eval(new RandomTextFunction(), "x").matches("\\d[a-z]\\d[A-Z]\\d[a-z]\\d[a-z]"));
        assertTrue(eval(new RandomTextFunction(), "x", "3").matches("\\d[a-z]\\d"));
    }

    @Test
    void badArgumentsRaiseTheFormattersErrors() {
        EvaluationException e = assertThrows(EvaluationException.class, () -> eval(new SubstringFormatter(), "abc"));
        // The error code is the formatter's class name.
        assertEquals("SubstringFormatter", e.getCode());
        e = assertThrows(EvaluationException.class, () -> eval(new HtmlStyleFunction(), "abc"));
        assertEquals("HtmlStyleFunction", e.getCode());
        e = assertThrows(EvaluationException.class, () -> eval(new MonthFormatterFunction(), "not a date"));
        assertEquals("MonthFormatterFunction", e.getCode());
        ActionException a = assertThrows(ActionException.class, () -> new AttributeJoinFunction().apply(new String[0], null));
        assertEquals("Attribute value is required.", a.getMessage());
    }
}
