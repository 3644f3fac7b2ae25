/*
 * Tests reflection-based list parsing through JsonParserManager.getBean, with a custom parser that
 * hands the raw body to ShopListDataParser. Every JSON body shares the same paging fields and
 * differs only in its rows. The assertions show how row keys map to fields, how a malformed list
 * fails the whole answer, and that filled pages survive Java serialization. A last check feeds the
 * home parser a body that is not JSON.
 */
package com.dradevik.json.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dradevik.entity.HotShopListData;
import com.dradevik.entity.NearShopListData;
import com.dradevik.manager.JsonParserManager;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import org.junit.Test;

/**
 * getListByReflect as the shop list screen reaches it: JsonParserManager.getBean with ShopListDataParser; the shop
 * pages it fills, and the home parser on a body that is not JSON.
 */
public class GetListByReflectTest {

    /**
     * Paging fields that every test body carries, so that only the rows differ between cases.
     */
    private static final String PAGING = "\"pageCount\":1,\"rowCount\":2,\"rowsPerPage\":20,\"pageIndex\":0,\"pageNumber\":1";

    /**
     * Only the single-bean parser is supplied, wrapping ShopListDataParser; the list form returns
     * null.
     */
    private static HotShopListData parse(final String json) throws Exception {
        return JsonParserManager.getBean(json, new JsonParserManager.SelfDefineParser() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T parser(String result) {
                return (T) new ShopListDataParser(result).getBean();
            }

            @Override
            public <T> List<T> parserList(String result) {
                return null;
            }
        });
    }

    @Test
    public void fillsFieldsByKeyNameAndKeepsDefaultsOfAbsentKeys() throws Exception {
        // Row one gives shop_id as a number and adds an unknown key. Row two leaves out
        // shop_mark_count and logo, which keep their defaults, 0 and null.
        HotShopListData data = parse("{\"status\":1,\"message\":\"\",\"data\":{" + PAGING + ",\"rows\":["
                + "{\"shop_id\":7,\"shop_name\":\"果园\",\"shop_mark_count\":\"12\",\"unknown\":\"x\"},"
                + "{\"shop_id\":\"8\",\"shop_name\":\"菜店\"}]}}");
        assertEquals(2, data.data.size());
        assertEquals("7", data.data.get(0).shop_id);
        assertEquals("果园", data.data.get(0).shop_name);
        assertEquals("12", data.data.get(0).shop_mark_count);
        assertEquals("8", data.data.get(1).shop_id);
        assertEquals("0", data.data.get(1).shop_mark_count);
        assertNull(data.data.get(1).logo);
    }

    @Test
    public void missingListOrNonObjectRowFailsTheWholeAnswer() throws Exception {
        // Missing rows, or a row that is a string instead of an object, make the whole parse
        // return null rather than a partial page.
        assertNull(parse("{\"status\":1,\"message\":\"\",\"data\":{" + PAGING + "}}"));
        assertNull(parse("{\"status\":1,\"message\":\"\",\"data\":{" + PAGING + ",\"rows\":[\"shop\"]}}"));
    }

    /** The object as it comes back from Java serialization, as when handed between screens. */
    private static Object copy(Object o) throws Exception {
        // Writes the object to an in-memory byte array and reads it back, so any field that cannot
        // be serialized fails the test.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(o);
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void loadedShopPagesSerializeWithTheirRows() throws Exception {
        String page = "{\"status\":1,\"message\":\"\",\"data\":{" + PAGING + ",\"rows\":[{\"shop_id\":\"7\"}]}}";
        assertEquals("7", ((HotShopListData) copy(parse(page))).data.get(0).shop_id);
        // The near-shop page from ShopNearListDataParser goes through the same round trip as the
        // hot-shop page.
        assertEquals("7", ((NearShopListData) copy(new ShopNearListDataParser(page).getBean())).data.get(0).shop_id);
    }

    @Test
    public void homeAnswerThatIsNotJsonYieldsNull() {
        // An HTML error body must give null rather than throw.
        assertNull(new IndexDataParser("<html>502 Bad Gateway</html>").getBean());
    }
}
