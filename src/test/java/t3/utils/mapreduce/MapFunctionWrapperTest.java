package t3.utils.mapreduce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * The map preview wraps the user's map function: its own statements go first and last in the
 * function's body, inner functions are left alone.
 */
class MapFunctionWrapperTest {

    @Test
    void statementsGoAroundTheBodyOfTheMapFunction() {
        String wrapped = MapFunctionWrapper.wrapMapFunction(
                "function () { var f = function (x) { return x; }; emit(f(this.a), 1); }", "BEFORE;", "AFTER;");
        // The statements are inserted right after the first brace and before the last one, with no
        // added spaces. The inner function's braces are untouched.
        assertEquals("function () {BEFORE; var f = function (x) { return x; }; emit(f(this.a), 1); AFTER;}", wrapped);
    }

    @Test
    void codeWithoutAFunctionIsNotWrapped() {
        // Without a function the result is null, not the input.
        assertNull(MapFunctionWrapper.wrapMapFunction("42", "BEFORE;", "AFTER;"));
    }
}
