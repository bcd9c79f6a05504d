package com.lanbevio.util.ejbql;

import java.util.Set;

/**
 * Represents a parameter for a query e.g. "name LIKE 'abc%'"
 */
public class EJBQLQueryParameter {

    /**
     * Wildcard character to indicate that a query should investigate
     * partial matches e.g. "name LIKE 'abc%'" will match for:
     * "abc", "abcd", "abce", but NOT "Abcde"
     */
    public static final char WILDCARD = '%';

    private String name;
    private String op;
    private Object value;

    /**
     * Creates a new instance of EJBQLQueryParameter
     * @param name The name of the property (or method) to query upon e.g. "name"
     * @param value The value matching a parameter e.g. "abc'"
     */
    public EJBQLQueryParameter(String name, Object value) {
        // Name must be non-null, because every name-based check dereferences it.
        this.name = name;
        this.value = value;
    }

    /**
     * Creates a new instance of EJBQLQueryParameter
     * @param name The name of the property (or method) to query upon e.g. "name"
     * @param value The value matching a parameter e.g. "abc'"
     * @param op SQL operator to apply to the parameter e.g. "="
     */
    public EJBQLQueryParameter(String name, Object value, String op) {
        this.name = name;
        this.value = value;
        this.op = op;
    }

    /**
     * @return The name of this parameter
     */
    public String getName(){
        // Drops everything up to the first dot: "publication.city" gives "city", and "parent.name"
        // gives "name".
        return (name.indexOf('.') == -1 ? name : name.substring(name.indexOf('.')+1));
    }

    /**
     * @return The SQL operator to apply to the parameter e.g. "="
     */
    public String getOp(){
        // An explicit operator wins. Otherwise a String value containing % gets LIKE, and anything
        // else gets =.
        return op != null ? op : (containsWildcards() ? "LIKE" : "=");
    }

    /**
     * @return The value matching a parameter e.g. "abc'"
     */
    public Object getValue(){
        return value;
    }

    /**
     * @return true if this parameter references a String property which contains wild cards.
     */
    public boolean containsWildcards(){
        // Non-String values, including null, never count as wildcards.
        return (value instanceof String ? ((String)value).indexOf(WILDCARD) != -1 : false);
    }

    /**
     * @return True if this parameter represents the query by id (NOT name) field
     */
    public boolean isId(){
        // Only the bare name "id" qualifies; "parent.id" is a parent parameter, not an id one.
        return name.equals("id");
    }

    /**
     * @return True if this parameter references a property on a foreign entity
     * e.g. "publication.city"
     */
    public boolean isForeign(){
        // Any dotted name except those starting with "parent." or "child.".
        return name.indexOf('.') != -1 && !isParent() && !isChild();
    }

    /**
     * @return True if this parameter references a property on a parent entity
     * e.g. "parent.name" or "parent.id"
     */
    public boolean isParent(){
        return name.startsWith("parent.");
    }

    /**
     * @return True if this parameter references a property on a child entity
     * e.g. "child.name" or "child.id"
     */
    public boolean isChild(){
        return name.startsWith("child.");
    }

    /**
     * The name of the ids entity if this parameter is based on a field in
     * a foreign entity
     * @return the entity name or null if it is not based on a foreign field
     * @throws InvalidQueryException If there is a problem with the query
     */
    public String getForeignEntity(Set validForeignEntityNames) throws InvalidQueryException {
        // The part before the first dot, resolved against the valid names; null for non-foreign
        // parameters.
        return isForeign() ? EJBQLQuery.getEntity(name.substring(0,name.indexOf('.')), validForeignEntityNames) : null;
    }

    /**
     * @return The parameter as a String e.g. "publication.city LIKE '%'"
     */
    public String toString(){
        // Uses the raw dotted name and the value unquoted.
        return (new StringBuffer(name)
            .append(" ")
            .append(getOp())
            .append(" ")
            .append(value)
        ).toString();
    }
}
