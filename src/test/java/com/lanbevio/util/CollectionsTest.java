/*
 * JUnit tests that fix, through their assertions, how CollectionUtils, ArraySet, MappedHashSet,
 * IndexedIterator, NavigablePagedList and AnnotableImpl behave. The fixtures at the top supply
 * keys and pooling: FIRST_LETTER keys a string by its first character, NULL_AS_A also accepts
 * null, Item carries its own key, and Picky decides its own pool membership. Each test builds
 * fresh objects. The last test uses an H2 in-memory database that lasts only while its connection
 * is open.
 */
package com.lanbevio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * Collection helpers, mapped sets, indexed iteration, paged lists and annotables (J15-J18, J26).
 */
public class CollectionsTest {

    /** Keyed by its first letter. */
    static final Mapper FIRST_LETTER = new Mapper() {
        public Object getKey(Object value) {
            // Throws for null or an empty string, so a set keyed by this mapper must hold neither;
            // NULL_AS_A covers null.
            return ((String) value).substring(0, 1);
        }
    };

    /** Keyed by its first letter, with null under "a". */
    static final Mapper NULL_AS_A = new Mapper() {
        public Object getKey(Object value) {
            // Null goes under "a" without reaching FIRST_LETTER, where it would throw; null and
            // "apple" then share the key "a".
            return value == null ? "a" : FIRST_LETTER.getKey(value);
        }
    };

    /**
     * The tests expect a MappedHashSet without a Mapper, and CollectionUtils.createMap, to key an
     * Item by getKey.
     */
    static class Item implements Mappable {
        final String key;

        Item(String key) {
            this.key = key;
        }

        public Object getKey() {
            return key;
        }
    }

    /** Joins a pool only once it holds fewer than two members. */
    static class Picky implements Pooling {
        public boolean addTo(Collection pool) {
            // With two or more members, the && stops before pool.add, so the pool is unchanged and
            // false comes back.
            return pool.size() < 2 && pool.add(this);
        }

        public boolean removeFrom(Collection pool) {
            // Always refuses, so removal through CollectionUtils.remove reports no change even
            // from a list that holds this object.
            return false;
        }
    }

    @Test
    public void collectionUtilsCopyFilterAndFormat() {
        List pool = new ArrayList(Arrays.asList("a", "b"));
        Picky picky = new Picky();
        // The pool holds two elements, so Picky declines and the pool stays [a, b]; the plain
        // String "c" is added next.
        assertFalse(CollectionUtils.add(picky, pool));
        assertTrue(CollectionUtils.add("c", pool));
        // singletonList can't be changed, but Picky.removeFrom never touches it and just answers
        // false.
        assertFalse(CollectionUtils.remove(picky, Collections.singletonList(picky)));
        assertEquals("'a', 'b', 'c'", CollectionUtils.toString(pool, "'"));
        assertEquals("a, b and c", CollectionUtils.toStringAnd(pool));

        List mixed = Arrays.asList("x", 1, null, "y", 2.0);
        // Only String elements come through: 1, null and 2.0 are skipped, leaving x then y.
        Iterator strings = CollectionUtils.iterator(mixed, String.class);
        assertEquals("x", strings.next());
        assertEquals("y", strings.next());
        assertFalse(strings.hasNext());
        List kept = new ArrayList();
        // Five elements minus the one null gives 4 copied.
        assertEquals(4, CollectionUtils.copyFiltered(mixed.iterator(), kept, CollectionUtils.nonNullFilter()));
        // 2.0 is autoboxed to a Double, so a match exists.
        assertTrue(FilteredIterator.collectionContains(mixed, CollectionUtils.filter(Double.class), true));

        // Chunks of two over five values: [1, 2], [3, 4], then the short rest [5]; the middle
        // chunk is skipped without a check.
        Iterator chunks = CollectionUtils.chunkyIterator(Arrays.asList(1, 2, 3, 4, 5), 2);
        assertEquals(Arrays.asList(1, 2), chunks.next());
        chunks.next();
        assertEquals(Arrays.asList(5), chunks.next());
        // End index 10 exceeds size 3, and the sublist is expected to stop at the list's end: [2,
        // 3].
        assertEquals(Arrays.asList(2, 3), CollectionUtils.serializableSubList(Arrays.asList(1, 2, 3), 1, 10));

        // Items are keyed by getKey; with false the map is expected to refuse put, as the try
        // below checks.
        Map byKey = CollectionUtils.createMap(Arrays.asList(new Item("k1"), new Item("k2")), false);
        assertEquals(2, byKey.size());
        assertEquals("k1", ((Item) byKey.get("k1")).key);
        try {
            byKey.put("k3", new Item("k3"));
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        // Each value becomes the key of its old key: {a=1} gives {1=a}.
        Map reversed = CollectionUtils.reverseMapping(new HashMap(Collections.singletonMap("a", "1")));
        assertEquals("a", reversed.get("1"));

        // Adding "d" to the copy must leave pool at a, b and c.
        List copy = CollectionUtils.clone(new ArrayList(pool), true, false);
        copy.add("d");
        assertEquals(3, pool.size());
        Set set = new HashSet(Arrays.asList(1, 2, 3, 4, 5, 6));
        // The clone made with false must equal the set; the one made with true must be a different
        // object.
        assertEquals(set, CollectionUtils.clone(set, false));
        assertNotSame(set, CollectionUtils.clone(set, true));
    }

    @Test
    public void arraySetRejectsDuplicates() {
        ArraySet set = new ArraySet();
        // The default ArraySet rejects a second equal element; the (2, false) form below accepts
        // it.
        assertTrue(set.add("a"));
        assertFalse(set.add("a"));
        ArraySet loose = new ArraySet(2, false);
        loose.add("a");
        assertTrue(loose.add("a"));
        // Comparing with a List works because ArraySet is itself a List: the duplicate drops and
        // the first-seen order a, b remains.
        assertEquals(Arrays.asList("a", "b"), new ArraySet(Arrays.asList("a", "b", "a")));
        try {
            // The unmodifiable view must throw on add instead of changing set.
            set.unmodifiableSet().add("b");
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void singletonContainsItsElement() {
        // With a null Mapper the element is expected to be its own key, so get("apple") finds it.
        MappedSet set = CollectionUtils.singleton("apple", null);
        assertTrue(set.contains("apple"));
        assertEquals("apple", set.get("apple"));
        MappedSet keyed = CollectionUtils.singleton("apple", FIRST_LETTER);
        assertTrue(keyed.contains("apple"));
        // A singleton with a Mapper must equal a MappedHashSet built from the same element and
        // Mapper.
        assertEquals(new MappedHashSet(Arrays.asList("apple"), FIRST_LETTER), keyed);
    }

    @Test
    public void mappedHashSetGroupsElementsByKey() throws Exception {
        // This four-argument form is expected to keep several values under one key, so apple and
        // avocado both sit under "a".
        MappedHashSet set = new MappedHashSet(16, 2, 0.75F, FIRST_LETTER);
        assertTrue(set.add("apple"));
        assertTrue(set.add("avocado"));
        // The same element again is refused, not counted twice.
        assertFalse(set.add("apple"));
        assertTrue(set.add("banana"));
        assertEquals(3, set.size());
        assertEquals(2, set.getCount("a"));
        assertEquals(new HashSet(Arrays.asList("apple", "avocado")), set.getValues("a"));
        // "b" holds one value, so get returns it; "a" holds two, so get must throw
        // IllegalArgumentException.
        assertEquals("banana", set.get("b"));
        try {
            set.get("a");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(new HashSet(Arrays.asList("apple", "avocado", "banana")), new HashSet(set));
        // Once avocado is gone, "a" holds only apple and get works again.
        assertTrue(set.remove("avocado"));
        assertEquals("apple", set.get("a"));
        assertEquals(set, ValuesTest.copy(set));

        // The one-argument form keeps one value per key: avocado replaces apple, add still answers
        // true, and size stays 1.
        MappedHashSet single = new MappedHashSet(FIRST_LETTER);
        single.add("apple");
        assertTrue(single.add("avocado"));
        assertEquals(1, single.size());
        assertEquals("avocado", single.get("a"));
        Iterator i = single.iterator();
        i.next();
        // Removing through the iterator must update the set itself, leaving it empty.
        i.remove();
        assertTrue(single.isEmpty());

        // With no Mapper, the Item is expected in valueMap under its getKey, k.
        MappedHashSet items = new MappedHashSet();
        Item item = new Item("k");
        items.add(item);
        assertSame(item, items.valueMap().get("k"));
        // Null counts as one element: a second add is refused, and with the Item the size is 2.
        assertTrue(items.add(null));
        assertTrue(items.contains(null));
        assertFalse(items.add(null));
        assertEquals(2, items.size());
        // After lock, an add must throw UnsupportedOperationException.
        items.lock();
        try {
            items.add(new Item("z"));
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void mappedSetsHoldNullAsNull() throws Exception {
        MappedHashSet single = new MappedHashSet(NULL_AS_A);
        // NULL_AS_A maps null to "a", so null can be added; a second null is refused.
        assertTrue(single.add(null));
        assertFalse(single.add(null));
        assertEquals(1, single.size());

        MappedHashSet set = new MappedHashSet(16, 2, 0.75F, NULL_AS_A);
        // Null and apple share the key "a" in the multi-valued form, and iteration must give back
        // null itself beside apple.
        set.add(null);
        set.add("apple");
        assertTrue(set.contains(null));
        assertEquals(new HashSet(Arrays.asList(null, "apple")), new HashSet(set));
        // The copy must keep null; removing it leaves apple alone under "a", so get("a") answers
        // apple.
        MappedHashSet copy = (MappedHashSet) ValuesTest.copy(set);
        assertEquals(new HashSet(Arrays.asList(null, "apple")), new HashSet(copy));
        assertTrue(copy.remove(null));
        assertEquals("apple", copy.get("a"));
    }

    @Test
    public void equalMappedSetsCompareEqual() {
        MappedHashSet cleared = new MappedHashSet(FIRST_LETTER);
        cleared.add("apple");
        cleared.clear();
        // After clear and one add, the set must equal one built from banana alone.
        cleared.add("banana");
        MappedHashSet banana = new MappedHashSet(Arrays.asList("banana"), FIRST_LETTER);
        assertEquals(banana, cleared);

        MappedHashSet removedKey = new MappedHashSet(16, 2, 0.75F, FIRST_LETTER);
        removedKey.addAll(Arrays.asList("apple", "avocado", "banana"));
        // removeKey drops apple and avocado, every value under "a", in one call, leaving banana
        // with size 1.
        assertTrue(removedKey.removeKey("a"));
        assertEquals(1, removedKey.size());
        assertEquals(banana, removedKey);
    }

    @Test
    public void mappedSetCloneHasItsOwnValueSets() {
        MappedHashSet set = new MappedHashSet(16, 2, 0.75F, FIRST_LETTER);
        set.addAll(Arrays.asList("apple", "avocado"));
        MappedHashSet clone = (MappedHashSet) set.clone();
        // Adding apricot to the clone must not reach the original: "a" counts 3 in the clone and
        // stays 2 in set, both by getCount and by iteration.
        assertTrue(clone.add("apricot"));
        assertEquals(2, set.getCount("a"));
        assertEquals(2, new ArrayList(set).size());
        assertEquals(3, clone.getCount("a"));
        assertEquals(3, new ArrayList(clone).size());
    }

    @Test
    public void indexedIteratorCountsInDecimalAndRoman() {
        // Arguments 1, 5, 2 are expected to visit indices 1, 3 and 5: b, d, f.
        IndexedIterator i = new IndexedIterator(Arrays.asList("a", "b", "c", "d", "e", "f"), 1, 5, 2);
        assertEquals("b", i.next());
        assertTrue(i.isFirst());
        // The shown number is the zero-based index plus one: b at index 1 gives 2 (II), and d at 3
        // gives IV. "Roman", "roman" and ROMAN_FORMAT all choose Roman.
        assertEquals("2", i.format(null, IndexedIterator.DECIMAL_FORMAT));
        assertEquals("II", i.format(null, "Roman"));
        // isFirst holds for b although it sits at index 1, and isEven holds for its number 2.
        assertTrue(i.isEven());
        assertEquals("d", i.next());
        assertEquals("IV", i.format(null, IndexedIterator.ROMAN_FORMAT));
        assertEquals("f", i.next());
        assertFalse(i.hasNext());

        // The last of 1994 elements gets number 1994, MCMXCIV in Roman; a null format gives plain
        // decimal.
        IndexedIterator years = new IndexedIterator(Collections.nCopies(1994, "x").iterator());
        while (years.hasNext()) {
            years.next();
        }
        assertEquals("MCMXCIV", years.format(null, "roman"));
        assertEquals("1994", years.format(null, null));
        try {
            // A String is nothing to iterate over, so the constructor must throw
            // IllegalArgumentException.
            new IndexedIterator("not a container");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /** The caller's page: items 20 to 24 of 53, zero-based page 2 of 6 pages of 10. */
    static class Page extends ArrayList implements PageableList {
        Page() {
            super(Arrays.asList("u", "v", "w", "x", "y"));
        }

        /**
         * 53 items in pages of 10 make 6 pages, the last holding 3.
         */
        public int getNumberOfPages() {
            return 6;
        }

        public int getPageSize() {
            return 10;
        }

        public int getPageStart() {
            return 20;
        }

        public int getPageEnd() {
            return 24;
        }

        public int getPageNumber() {
            return 2;
        }

        public int getTotalSize() {
            return 53;
        }
    }

    @Test
    public void navigablePagedListCountsFromOne() {
        Page page = new Page();
        NavigationList list = new NavigablePagedList(page);
        // The wrapper counts from one: page 2 becomes 3, start 20 becomes 21 and end 24 becomes
        // 25, while page count and size stay as they are.
        assertEquals(3, list.getPageNumber());
        assertEquals(21, list.getPageStart());
        assertEquals(25, list.getPageEnd());
        assertEquals(6, list.getPageCount());
        assertEquals(10, list.getPageSize());
        // The item count is the five elements of the page's list; the total is the page's
        // getTotalSize of 53.
        assertEquals(5, list.getItemCount());
        assertEquals(53, list.getTotalCount());
        // getItems must return the wrapped page itself.
        assertSame(page, list.getItems());
        assertFalse(list.isEmpty());
    }

    @Test
    public void annotablesInheritFromTheirParent() {
        AnnotableImpl parent = new AnnotableImpl();
        parent.setProperty("colour", "red");
        parent.setProperty("size", 3);
        AnnotableImpl child = new AnnotableImpl();
        // child reads its own properties first, then parent's while inheritance is on.
        child.setParent(parent);
        child.setProperty("colour", "blue");
        child.setProperty("ok", "TRUE");
        assertEquals("blue", child.getProperty("colour"));
        // size comes from parent as the Integer 3, and ok's "TRUE" is expected to read as true.
        assertEquals(3, child.getPropertyAsInteger("size"));
        assertTrue(child.getPropertyAsBoolean("ok"));
        // keySet joins own and inherited keys, counting colour once: 3.
        assertEquals(new HashSet(Arrays.asList("colour", "size", "ok")), child.keySet());
        assertEquals(3, child.size());
        // Turning inheritance off hides parent's size, giving null or the given default "d".
        child.setInheritance(false);
        assertNull(child.getProperty("size"));
        assertEquals("d", child.getProperty("size", "d"));
        // Each setPropertyAsList call appends, so tags becomes [a, b].
        child.setPropertyAsList("tags", "a");
        child.setPropertyAsList("tags", "b");
        assertEquals(Arrays.asList("a", "b"), child.getPropertyAsList("tags"));
        StringBuffer info = new StringBuffer();
        // With inheritance off, child's own keys are colour, ok and tags, so the text reads "3
        // properties" in the plural.
        child.appendInfo(info);
        assertEquals("3 properties", info.toString());
        child.setInheritance(true);
        // child's marks builds on parent's [p] to give [p, c], while parent's list stays [p].
        parent.setPropertyAsList("marks", "p");
        child.setPropertyAsList("marks", "c");
        assertEquals(Arrays.asList("p"), parent.getPropertyAsList("marks"));
        assertEquals(Arrays.asList("p", "c"), child.getPropertyAsList("marks"));
    }

    @Test
    public void annotableCloneListsEveryEntry() {
        AnnotableImpl annotable = new AnnotableImpl();
        annotable.setProperty("a", "1");
        annotable.setProperty("b", "2");
        Map expected = new HashMap();
        expected.put("a", "1");
        expected.put("b", "2");
        // entrySet must list both entries, and so must a clone and a copy made by the constructor.
        assertEquals(expected.entrySet(), annotable.entrySet());
        assertEquals(expected.entrySet(), ((AnnotableImpl) annotable.clone()).entrySet());
        assertEquals(expected.entrySet(), new AnnotableImpl(annotable).entrySet());
    }

    @Test
    public void annotablesReadRowsAndResults() throws Exception {
        // An H2 in-memory database named annotable, dropped when this connection closes at the end
        // of the try.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:annotable");
                Statement statement = connection.createStatement()) {
            statement.execute("create table settings(name varchar(20), setting varchar(20))");
            statement.execute("insert into settings values ('colour', 'red'), ('size', '3')");
            // The lookup renames the key colour to shade; size keeps its name.
            Map lookup = Collections.singletonMap("colour", "shade");
            try (ResultSet results = statement.executeQuery("select name, setting from settings order by name")) {
                // As the asserts expect, a row's name gives the key and its setting the value: red
                // lands under shade, and size's "3" reads as the integer 3.
                Annotable annotable = AnnotableImpl.annotateFromResults(new AnnotableImpl(), results, lookup);
                assertEquals("red", annotable.getProperty("shade"));
                assertEquals(3, annotable.getPropertyAsInteger("size"));
            }
            // A new query, since the first result set was read through both rows.
            try (ResultSet results = statement.executeQuery("select name, setting from settings order by name")) {
                // The cursor is on the first row by name order: colour, red.
                results.next();
                // H2 reports unquoted column names in upper case, so the keys are NAME and
                // SETTING; NAME is renamed key and SETTING keeps its name.
                Annotable row = AnnotableImpl.annotateFromRow(new AnnotableImpl(), results,
                        Collections.singletonMap("NAME", "key"));
                assertEquals("colour", row.getProperty("key"));
                assertEquals("red", row.getProperty("SETTING"));
                // With false, columns outside the map are left out, so SETTING is missing.
                row = AnnotableImpl.annotateFromRow(new AnnotableImpl(), results,
                        Collections.singletonMap("NAME", "key"), false);
                assertFalse(row.hasProperty("SETTING"));
                // Still colour, so the earlier calls must not have moved the cursor; with no map,
                // the columns keep their names.
                row = AnnotableImpl.annotateFromRow(new AnnotableImpl(), results);
                assertEquals("colour", row.getProperty("NAME"));
            }
        }
    }
}
