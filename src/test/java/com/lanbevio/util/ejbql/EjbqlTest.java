/*
 * Checks the EJB-QL text, the positional parameter array, the in-memory filter and the entity
 * dictionary that EJBQLGeneratorFactory returns for an EJBQLQuery. A class-level setup first
 * writes the Article and Poem entity settings into preferences, and the expected strings below
 * depend on those settings. Each test adds parameters in order, gets a generator from the factory
 * and compares its output; the number of each ?n placeholder is the position of its value in
 * getQueryParameters.
 */
package com.lanbevio.util.ejbql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.prefs.Preferences;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * EJB-QL generation (J41) over entity settings in java.util.prefs, whose user root the build
 * points at target/prefs.
 */
public class EjbqlTest {

    @BeforeClass
    public static void describeEntities() {
        // userNodeForPackage derives the node path from PreferenceEntityDictionary's package, so
        // these settings sit under that package's node in the user root; puts made here stay there
        // after the run.
        Preferences entities = Preferences.userNodeForPackage(PreferenceEntityDictionary.class);
        Preferences article = entities.node("Article");
        // Only title and year are listed, so the test expects colour to go through the prop1
        // name/value pair and not become an ar.colour column.
        article.put("attributes", "title, year");
        article.put("required", "title");
        // Listing Publication lets the upper-case prefix PUBLICATION.city pass and add the join
        // IN(ar.publications) pu; the prefix journal in the refusal test has no such entry.
        article.put("valid.foreign.entity.names", "Publication");
        // With a default for status, the test expects status to be left out of the WHERE clause
        // and to be checked only by getFilter.
        article.put("default.status", "draft");
        // Poem names other entities here and has no entity of its own, and the factory is expected
        // to refuse a query on it.
        entities.node("Poem").put("valid.entity.names", "Article,Book");
    }

    @Test
    public void queryJoinsIdsAttributesForeignEntitiesAndProperties() throws Exception {
        EJBQLQuery query = new EJBQLQuery("Article");
        query.setDistinct(true);
        // Two values for the same name, id, are expected to be joined by OR inside one pair of
        // parentheses.
        query.addParameter(new EJBQLQueryParameter("id", 5));
        query.addParameter(new EJBQLQueryParameter("id", 6));
        query.addParameter(new EJBQLQueryParameter("title", "Java%"));
        query.addParameter(new EJBQLQueryParameter("PUBLICATION.city", "Leeds"));
        query.addParameter(new EJBQLQueryParameter("colour", "red"));
        // The third argument replaces the default = operator, giving ar.year > ?7.
        query.addParameter(new EJBQLQueryParameter("year", 2000, ">"));
        // The value dr% ends in %, like Java% above which becomes LIKE, yet the text has no status
        // clause; the filter assertions show that draft matches it and final does not.
        query.addParameter(new EJBQLQueryParameter("status", "dr%"));
        EJBQLGenerator generator = EJBQLGeneratorFactory.getEJBQLGenerator(query);
        // Placeholders follow the order of adding: ids ?1 and ?2, title ?3, city ?4, then colour
        // takes two numbers (?5 for the name, ?6 for the value), so year becomes ?7.
        assertEquals("SELECT DISTINCT OBJECT(ar) FROM Article ar, IN(ar.properties) prop1, IN(ar.publications) pu"
                + " WHERE (ar.id = ?1 OR ar.id = ?2) AND ar.title LIKE ?3 AND pu.city = ?4"
                + " AND prop1.name = ?5 AND prop1.value = ?6 AND ar.year > ?7", generator.getQueryStr());
        assertArrayEquals(new Object[] {5, 6, "Java%", "Leeds", "colour", "red", 2000},
                generator.getQueryParameters());
        assertTrue(generator.getFilter().accept(Collections.singletonMap("status", "draft")));
        assertFalse(generator.getFilter().accept(Collections.singletonMap("status", "final")));
        assertTrue(generator.getEntityDictionary().isRequired("title"));
    }

    @Test
    public void queryWithoutClausesHasNoWhere() throws Exception {
        // With no parameters the text stops after the FROM clause.
        assertEquals("SELECT OBJECT(ar) FROM Article ar",
                EJBQLGeneratorFactory.getEJBQLGenerator(new EJBQLQuery("Article")).getQueryStr());
        EJBQLQuery onlyDefaults = new EJBQLQuery("Article");
        // A parameter on the defaulted status property adds no clause, so the WHERE keyword is
        // also left out.
        onlyDefaults.addParameter(new EJBQLQueryParameter("status", "draft"));
        assertEquals("SELECT OBJECT(ar) FROM Article ar",
                EJBQLGeneratorFactory.getEJBQLGenerator(onlyDefaults).getQueryStr());
        EJBQLQuery parent = new EJBQLQuery("Article");
        // The parent prefix is kept as written and adds no join to FROM.
        parent.addParameter(new EJBQLQueryParameter("parent.title", "Root"));
        assertEquals("SELECT OBJECT(ar) FROM Article ar WHERE parent.title = ?1",
                EJBQLGeneratorFactory.getEJBQLGenerator(parent).getQueryStr());
    }

    @Test
    public void unknownEntitiesAreRefused() throws Exception {
        EJBQLQuery query = new EJBQLQuery("Article");
        query.addParameter(new EJBQLQueryParameter("journal.city", "Leeds"));
        try {
            // The refusal comes from getQueryStr, after the factory has already accepted the
            // query.
            EJBQLGeneratorFactory.getEJBQLGenerator(query).getQueryStr();
            fail();
        } catch (InvalidQueryException e) {
            assertEquals("Unrecognised entity: journal", e.getMessage());
        }
        try {
            // Here the factory call itself throws, before any query text is requested.
            EJBQLGeneratorFactory.getEJBQLGenerator(new EJBQLQuery("Poem"));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Entity name invalid: Poem", e.getMessage());
        }
    }
}
