/*
 * Checks JsonEnvoy both ways on plain beans with package-private fields, nested beans, lists,
 * arrays and maps. Beans are written in field declaration order with null fields left out,
 * @JSonField renames or drops a field, and toEntity gives null for input it can't parse.
 */
package com.lanvoto.common.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvoto.common.json.joggle.JSonField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JsonEnvoyTest {

    public static class Place {
        String city;
        int zip;
    }

    public static class Person {
        int age;
        boolean active;
        double score;
        String name;
        /**
         * Written and read under the key nick instead of the field name.
         */
        @JSonField("nick")
        String nickName;
        /**
         * Left out of the output and ignored when the input carries it.
         */
        @JSonField(noSerialize = true)
        String secret;
        Place home;
        List<Place> places;
        String raw;
    }

    public static class Empty {
    }

    public static class Extras {
        short rank = 2;
        int[] ids = {1, 2};
        List<String> names = Arrays.asList("a", null);
        Map<String, Object> tags = new LinkedHashMap<String, Object>();
        Empty empty = new Empty();
    }

    /**
     * The expected text has no secret, because of noSerialize, and no raw, because it is null.
     */
    private static final String PERSON_JSON = "{\"age\":30,\"active\":true,\"score\":1.5,\"name\":\"Ann\","
            + "\"nick\":\"An\",\"home\":{\"city\":\"Oslo\",\"zip\":150},"
            + "\"places\":[{\"city\":\"Rome\",\"zip\":1},{\"city\":\"Bern\",\"zip\":2}]}";

    private static Place place(String city, int zip) {
        Place place = new Place();
        place.city = city;
        place.zip = zip;
        return place;
    }

    @Test
    public void toJsonWritesBeansAndMaps() {
        Person person = new Person();
        person.age = 30;
        person.active = true;
        person.score = 1.5;
        person.name = "Ann";
        person.nickName = "An";
        person.secret = "hidden";
        person.home = place("Oslo", 150);
        person.places = new ArrayList<Place>(Arrays.asList(place("Rome", 1), place("Bern", 2)));
        assertEquals(PERSON_JSON, JsonEnvoy.toJson(person));

        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("a", 1);
        map.put("b", "x");
        assertEquals("{\"a\":1,\"b\":\"x\"}", JsonEnvoy.toJson(map));
    }

    @Test
    public void toJsonWritesNestedValuesAsJson() {
        Extras extras = new Extras();
        extras.tags.put("k", "v");
        // Elements of int[] come out quoted while the short field stays a bare number, and an
        // object with no fields becomes {}.
        assertEquals("{\"rank\":2,\"ids\":[\"1\",\"2\"],\"names\":[\"a\",null],\"tags\":{\"k\":\"v\"},"
                + "\"empty\":{}}", JsonEnvoy.toJson(extras));

        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("place", place("Oslo", 1));
        map.put("list", new ArrayList<Object>(Arrays.asList("x", extras.tags)));
        map.put("map", extras.tags);
        // Unlike a null bean field, a null map value is written as null.
        map.put("none", null);
        assertEquals("{\"place\":{\"city\":\"Oslo\",\"zip\":1},\"list\":[\"x\",{\"k\":\"v\"}],"
                + "\"map\":{\"k\":\"v\"},\"none\":null}", JsonEnvoy.toJson(map));
    }

    @Test
    public void stringsAreEscapedAndReadBack() {
        Place place = place("say \"hi\"\tto\nC:\\", 1);
        String json = JsonEnvoy.toJson(place);
        // Quote, tab, newline and backslash each become a two-character escape, and toEntity
        // undoes them.
        assertEquals("{\"city\":\"say \\\"hi\\\"\\tto\\nC:\\\\\",\"zip\":1}", json);
        assertEquals(place.city, JsonEnvoy.toEntity(Place.class, json).city);
    }

    @Test
    public void toEntityReadsTheBeanBack() {
        // Unlike a raw List, the places field declares Place as its element type, so each array
        // element becomes a Place.
        Person person = JsonEnvoy.toEntity(Person.class, PERSON_JSON);
        assertEquals(30, person.age);
        assertTrue(person.active);
        // 1.5 must come back exactly, hence the zero delta.
        assertEquals(1.5, person.score, 0);
        assertEquals("Ann", person.name);
        assertEquals("An", person.nickName);
        assertEquals("Oslo", person.home.city);
        assertEquals(150, person.home.zip);
        assertEquals(2, person.places.size());
        assertEquals("Rome", person.places.get(0).city);
        assertEquals(2, person.places.get(1).zip);
    }

    @Test
    public void toEntityKeepsNestedTextInAMap() {
        // Reading into a raw Map keeps nested objects and arrays as their JSON text and turns
        // numbers into strings.
        Map<String, String> map = JsonEnvoy.toEntity(Map.class,
                "{\"addr\":{\"city\":\"Oslo\",\"zip\":150},\"tags\":[\"a\",\"b\"],\"age\":30}");
        assertEquals("{\"city\":\"Oslo\",\"zip\":150}", map.get("addr"));
        assertEquals("[\"a\",\"b\"]", map.get("tags"));
        assertEquals("30", map.get("age"));
    }

    @Test
    public void toEntityReadsAnArrayIntoAList() {
        assertEquals(Arrays.asList("a", "b"), JsonEnvoy.toEntity(List.class, "[\"a\",\"b\"]"));
        // 链表接口没有元素类型，对象元素无从创建
        assertEquals(0, JsonEnvoy.toEntity(List.class, "[{\"a\":\"1\"}]").size());
    }

    @Test
    public void stringFieldKeepsANestedObjectWhole() {
        // A String field given an object receives its JSON text unchanged.
        Person person = JsonEnvoy.toEntity(Person.class, "{\"raw\":{\"a\":1}}");
        assertEquals("{\"a\":1}", person.raw);
    }

    @Test
    public void lastUnquotedArrayElementIsKept() {
        // The last element has no quote or comma after it and ends at ], yet is still kept, as a
        // string.
        assertEquals(Arrays.asList("1", "2", "3"), JsonEnvoy.toEntity(List.class, "[1,2,3]"));
    }

    @Test
    public void aliasIsReadAndNoSerializeIsLeftOut() {
        Person person = JsonEnvoy.toEntity(Person.class, "{\"nick\":\"An\",\"secret\":\"x\"}");
        assertEquals("An", person.nickName);
        assertNull(person.secret);
    }

    @Test
    public void badInputGivesNull() {
        // Empty input, a null target class and a ] closing an object all give null instead of
        // throwing.
        assertNull(JsonEnvoy.toEntity(Person.class, ""));
        assertNull(JsonEnvoy.toEntity(null, "{}"));
        assertNull(JsonEnvoy.toEntity(Person.class, "{\"a\":1]"));
    }
}
