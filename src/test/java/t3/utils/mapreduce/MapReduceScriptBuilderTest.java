package t3.utils.mapreduce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A map-reduce job written out as a shell script keeps the output settings its action allows, and
 * the script reads back into the same job.
 */
class MapReduceScriptBuilderTest {

    private static Map<String, Object> job(OutputAction action) {
        Map<String, Object> options = new LinkedHashMap<>();
        options.put("mapReduce", "orders");
        options.put("map", "function () { emit(this.cust, this.qty); }");
        options.put("reduce", "function (k, v) { return Array.sum(v); }");
        options.put("outAction", action);
        options.put("out", "totals");
        options.put("sharded", "true");
        options.put("nonAtomic", Boolean.TRUE);
        return options;
    }

    @Test
    void mergeJobWritesItsTargetAndFlags() {
        String script = new MapReduceScriptBuilder(new MapReduceCommandParser()).buildScript(job(OutputAction.MERGE), new HashMap<>());
        assertTrue(script.contains("var __examplecorp_map = function () { emit(this.cust, this.qty); };"), script);
        assertTrue(script.contains("map: __examplecorp_map,"), script);
        assertTrue(script.replace(" ", "").contains("out:{\"merge\":\"totals\",\"sharded\":true,\"nonAtomic\":true}"), script);
    }

    @Test
    void inlineJobDropsTheTargetCollection() {
        Map<String, Object> variables = new HashMap<>();
        variables.put("out", "totals");
        String script = new MapReduceScriptBuilder(new MapReduceCommandParser()).buildScript(job(OutputAction.INLINE), variables);
        assertTrue(script.replace(" ", "").contains("out:{\"inline\":1}"), script);
        assertFalse(script.contains("__examplecorp_out"), script);
        assertFalse(script.contains("sharded"), script);
    }

    @Test
    void outputDatabaseIsWrittenIntoTheOutDocument() {
        Map<String, Object> job = job(OutputAction.REPLACE);
        job.put("db", "archive");
        String script = new MapReduceScriptBuilder(new MapReduceCommandParser()).buildScript(job, new HashMap<>());
        assertEquals("archive", MapReduceCommandParser.parse(script).get("db"), script);
    }

    @Test
    void savedScriptReadsBackIntoTheJob() {
        Map<String, Object> job = job(OutputAction.MERGE);
        job.put("query", "{ \"qty\": { \"$gt\": 1 } }");
        job.put("limit", 5);
        Map<String, Object> variables = new HashMap<>();
        variables.put("inputDB", "shop");
        String script = new MapReduceScriptBuilder(new MapReduceCommandParser()).buildScript(job, variables);

        Map<?, ?> loaded = MapReduceCommandParser.parse(script);
        assertEquals("orders", loaded.get("mapReduce"));
        assertEquals("function () { emit(this.cust, this.qty); }", loaded.get("map"));
        assertEquals("function (k, v) { return Array.sum(v); }", loaded.get("reduce"));
        assertEquals(OutputAction.MERGE, loaded.get("outAction"));
        assertEquals("totals", loaded.get("out"));
        assertEquals(Boolean.TRUE, loaded.get("sharded"));
        assertEquals("{\"qty\": {\"$gt\": 1}}", loaded.get("query"));
        assertEquals(5, loaded.get("limit"));
        assertEquals("shop", loaded.get("inputDB"));
    }
}
