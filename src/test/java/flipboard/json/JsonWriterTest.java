package flipboard.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import flipboard.io.Utf8Writer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class JsonWriterTest {

    @Test
    public void writesValuesAsJson() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("title", "Say \"hi\"\n\t\u0001");
        map.put("count", 305);
        map.put("zero", 0L);
        map.put("negative", -12);
        map.put("ratio", 1.5f);
        map.put("ok", true);
        map.put("none", null);
        map.put("tags", Arrays.asList("a", 2, new Object[] {false}));
        map.put("snow", "\u2603\uD83D\uDE00");
        String expected = "{\"title\":\"Say \\\"hi\\\"\\n\\t\\u0001\",\"count\":305,\"zero\":0,\"negative\":-12,"
                + "\"ratio\":1.5,\"ok\":true,\"none\":null,\"tags\":[\"a\",2,[false]],\"snow\":\"\u2603\uD83D\uDE00\"}";
        assertArrayEquals(expected.getBytes(StandardCharsets.UTF_8), JsonWriter.toBytes(map));
    }

    @Test
    public void apiResponseIsWrittenAsItsJson() {
        ApiResponse response = new ApiResponse();
        response.put("success", Boolean.TRUE);
        assertEquals("{\"success\":true}", response.toString());
        assertTrue(new ApiResponse(Map.of("meta", Map.of("url", "u"))).getObject("meta").getString("url").equals("u"));
    }

    @Test
    public void unsupportedValuesFail() throws IOException {
        JsonWriter writer = new JsonWriter(new Utf8Writer(new ByteArrayOutputStream())) {
        };
        try {
            writer.writeValue(new Object());
            fail("a plain object has no JSON form");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().startsWith("can't output as json"));
        }
    }
}
