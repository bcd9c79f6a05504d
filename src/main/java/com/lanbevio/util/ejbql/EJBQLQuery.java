package com.lanbevio.util.ejbql;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Represents a EJBQL query
 */
public class EJBQLQuery {

    private String entity;
    private List parameters;
    private boolean distinct;
    private boolean includeHierarchy;
    /**
     * Set by the generator constructor; until then foreign names are only sentence-cased, not
     * checked.
     */
    private Set validForeignEntityNames;

    /**
     * Creates a new instance of EJBQLQuery
     * @param entity The name of the entity to query upon
     * @param includeHierarchy Is the query for the entity and its ancestors (FALSE for default)?
     */
    public EJBQLQuery(String entity, boolean includeHierarchy) {
        this.entity = entity;
        this.includeHierarchy = includeHierarchy;
        parameters = new ArrayList();
    }

    /**
     * Creates a new instance of EJBQLQuery. Will not include the entity hierarchy by default.
     * @param entity The name of the entity to query upon
     */
    public EJBQLQuery(String entity) {
        this(entity, false);
    }

    /**
     * Add a parameter to the query
     * @param param A parameter to the query e.g. "name LIKE 'abc%'"
     */
    public void addParameter(EJBQLQueryParameter param) {
        parameters.add(param);
    }

    /**
     * Get all of the parameters to the query
     * @return A List of EJBQLQueryParameter parameters
     */
    public List getParameters(){
        // Returns the live list, so changes made by the caller alter the query.
        return parameters;
    }

    /**
     * @return The name of the entity this query is based on
     */
    public String getEntity(){
        return entity;
    }

    /**
     * Resolves the given name against the valid entity names, ignoring case
     * @return the matching entity name
     * @throws InvalidQueryException If the name is null or not a valid entity name
     */
    public static String getEntity(String name, Set validEntityNames)
        throws InvalidQueryException{

        if(name == null){
            throw new InvalidQueryException("Null name");
        }

        if(validEntityNames == null){
            return EJBQLGenerator.toSentenceCase(name);  // If we can't check the validity of the name, just do the best we can
        }

        // Check with known entities
        for(Iterator i = validEntityNames.iterator(); i.hasNext();){
            String entityName = (String)i.next();
            // Matching ignores case but returns the configured spelling, e.g. "PUBLICATION"
            // resolves to "Publication" if that is the stored name.
            if(name.equalsIgnoreCase(entityName)){
                return entityName;
            }
        }
        // Also thrown for every name when the valid set is empty.
        throw new InvalidQueryException("Unrecognised entity: "+name);
    }

    /**
     * The short identifier for this entity. Used in the 'Select' part of a query.
     * @return the entity identifer
     */
    public String getEntityIdentifier(){
        return getEntityIdentifier(entity);
    }

    public static String getEntityIdentifier(String entityName){
        // First two characters, lower-cased: "Publication" gives "pu". Names shorter than two
        // characters throw StringIndexOutOfBoundsException.
        return entityName.substring(0,2).toLowerCase();
    }


    /**
     * @return true if the query is based on the entity and its ancestors, otherwise
     * the query will be for the ejb on the entity only.
     */
    public boolean includeHierarchy(){
        return includeHierarchy;
    }

    /**
     * The names of any foreign entities that this query requires
     * @return a Set of the names of foreign entities that this query requires
     * @throws InvalidQueryException If there is a problem with the query
     */
    public Set getForeignEntities() throws InvalidQueryException {
        // A Set, so several parameters on the same foreign entity yield one join. Resolution may
        // throw InvalidQueryException for unknown names.
        Set results = new HashSet();
        for(Iterator iter = parameters.iterator(); iter.hasNext();){
            EJBQLQueryParameter param = (EJBQLQueryParameter)iter.next();
            if(param.isForeign())
                results.add(param.getForeignEntity(validForeignEntityNames));
        }
        return results;
    }

    public List getIdParameters(){
        // Keeps the order of addition, which fixes the order of the id placeholders.
        List results = new ArrayList();
        for(Iterator iter = parameters.iterator(); iter.hasNext();){
            EJBQLQueryParameter param = (EJBQLQueryParameter)iter.next();
            if(param.isId())
                results.add(param);
        }
        return results;
    }

    /**
     * Does the query include a parent entity in any of its parameters?
     * @return true if includes parent entity, else false
     */
    public boolean includeParent(){
        for(Iterator iter = parameters.iterator(); iter.hasNext();){
            EJBQLQueryParameter param = (EJBQLQueryParameter)iter.next();
            if(param.isParent())
                return true;
        }
        return false;
    }

    /**
     * Does the query include a child entity in any of its parameters?
     * @return true if includes child entity, else false
     */
    public boolean includeChild(){
        for(Iterator iter = parameters.iterator(); iter.hasNext();){
            EJBQLQueryParameter param = (EJBQLQueryParameter)iter.next();
            if(param.isChild())
                return true;
        }
        return false;
    }

    /**
     * @return true if the results of the query should be distinct
     */
    public boolean isDistinct(){
        return distinct;
    }

    /**
     * Set the distinct flag, indicating whether the results of the query should
     * be distinct
     * @param distinct is the result to be distinct
     */
    public void setDistinct(boolean distinct){
        this.distinct = distinct;
    }

    /**
     * Null disables validation of foreign entity names.
     */
    public void setValidForeignEntityNames(Set validForeignEntityNames){
        this.validForeignEntityNames = validForeignEntityNames;
    }
}
