package com.lanbevio.util.ejbql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Base generator for generating EJBQL queries.
 * Entities have a specific naming convention for their properties:<pre>
 * method names:   getProperty1, setProperty1      e.g. getName(), setName()
 * <b>property name:  property1                           name</b>
 * column names:   PROPERTY1                       NAME
 * </pre>
 */
public abstract class EJBQLGenerator {

    /**
     * The "parent" field name for parent criteria
     */
    public static final String PARENT = "parent";
    /**
     * The "child" field name for child criteria
     */
    public static final String CHILD = "child";

    private EJBQLQuery qry;
    private EntityDictionary dict;
    /**
     * Built once and cached; later calls neither rebuild the string nor add parameters again.
     */
    private String queryStr = null;
    /**
     * Positional values; placeholder ?N refers to element N, counting from 1.
     */
    private List paramObjects;
    private SimplePropertyFilter filter;
    /**
     * Number of property joins added by getWhere. getFrom emits one "IN(xx.properties) propN" for
     * each, so the two must stay in step.
     */
    private int propCount = 0;
    Logger logger;

    /**
     * Creates a new instance of EJBQLGenerator
     * @param qry The EJBQLQuery object to generate a query for
     */
    public EJBQLGenerator(EJBQLQuery qry) {
        this.qry = qry;
        // May throw IllegalArgumentException for an entity name the preferences do not allow.
        this.dict = EntityDictionaryFactory.getInstance().createEntityDictionary(qry.getEntity());
        // The query resolves foreign entity names against this set; without it they are only
        // sentence-cased.
        this.qry.setValidForeignEntityNames(dict.getValidForeignEntityNames());
        this.paramObjects = new ArrayList();
        this.filter = new SimplePropertyFilter();
        logger = Logger.getLogger(getClass().getPackage().getName());
    }

    /**
     * @return The EJBQLQuery object this EJBQLGenerator will generate the query for
     */
    public EJBQLQuery getQuery() {
        return qry;
    }

    /**
     * @return The EntityDictionary used to generate the EJBQL query
     */
    public EntityDictionary getEntityDictionary() {
        return dict;
    }

    /**
     * Return the EJBQL Query string
     * @return the query string
     * @throws InvalidQueryException If the query is invalid
     */
    public String getQueryStr() throws InvalidQueryException {
        if (queryStr == null) {
            String select = getSelect();
            // getWhere must run before getFrom: it fills paramObjects and raises propCount, which
            // getFrom reads to add the property joins.
            String where = getWhere();
            String from = getFrom();
            queryStr = select + from + where;
        }
        logger.finer("Qry: " + queryStr + ", Params: " + paramObjects);
        return queryStr;
    }

    /**
     * @return Array of objects to be used when querying
     */
    public Object[] getQueryParameters() {
        // Empty until getQueryStr has built the where clause, so call that first.
        return paramObjects.toArray();
    }

    /**
     * @return The EJBQLFilter to filter results of queries built by this object.
     */
    public EJBQLFilter getFilter() { return filter; }

    /**
     * Return the select segment. By default this is
     * "SELECT OBJECT(xx) " where "xx" is the first
     * 2 characters of the entity name.
     * @return The 'select' segment
     */
    protected String getSelect() {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT ");
        if(qry.isDistinct())
            sb.append("DISTINCT ");
        // No trailing space, because getFrom supplies the leading one. E.g. a distinct query on
        // "Publication" gives "SELECT DISTINCT OBJECT(pu)".
        sb.append("OBJECT(").append(qry.getEntityIdentifier()).append(")");
        return sb.toString();
    }

    /**
     * Return the 'from' segment of the query, by default this is:
     * "FROM TheEntity th" for an entity called "TheEntity", followed by
     * "IN(th.properties) propN" for each property clause.
     * @return The 'from' segment
     * @throws InvalidQueryException When there is an error in the query
     */
    protected String getFrom() throws InvalidQueryException {
        StringBuffer buffer = new StringBuffer(" FROM "+qry.getEntity()+
            " "+qry.getEntityIdentifier());
        // E.g. propCount 2 on "Publication" appends ", IN(pu.properties) prop1, IN(pu.properties)
        // prop2".
        for(int i = 1; i <= propCount; i++){
            buffer.append(", IN("+qry.getEntityIdentifier()+".properties) prop"+i);
        }
        return buffer.toString();
    }

    /**
     * Return the 'where' segment of the query, by default this may be:
     * "WHERE (tf.CITY StartsWith ?)" where the actual parameters will
     * be found using getParams()
     * @return The 'where' segment
     * @throws InvalidQueryException When there is an error in the query
     */
    protected String getWhere() throws InvalidQueryException{
        StringBuffer buffer = new StringBuffer(" WHERE ");

        List idParams = qry.getIdParameters();
        // Id parameters are ORed in one parenthesised group, e.g. "(pu.id = ?1 OR pu.id = ?2)".
        if(!idParams.isEmpty()){
            buffer.append("(");
            Iterator iter = idParams.iterator();
            while(iter.hasNext()){
                EJBQLQueryParameter param = (EJBQLQueryParameter)iter.next();
                // The value is added before the placeholder is written, so ?N matches its 1-based
                // position.
                paramObjects.add(param.getValue());
                buffer.append(qry.getEntityIdentifier()+".id "+param.getOp()+" ?"+paramObjects.size());
                if(iter.hasNext())
                    buffer.append(" OR ");
            }
            buffer.append(")");
        }

        List otherParams = new ArrayList(qry.getParameters());
        otherParams.removeAll(idParams);
        boolean and = false;
        if(!otherParams.isEmpty() && !idParams.isEmpty())
            and = true;           // If there must be an 'and' after the id section

        Iterator iter = otherParams.iterator();
        while(iter.hasNext()){
            String clause = null;
            EJBQLQueryParameter param = (EJBQLQueryParameter)iter.next();
            // Branch order matters: parent and child names are handled before dictionary
            // attributes, and any name that is not an attribute is treated as a stored name/value
            // property.
            if(param.isForeign()){
                clause = getForeignWhereClause(param,paramObjects);
            } else if(param.isParent()) {
                paramObjects.add(param.getValue());
                clause = "parent."+param.getName()+" "+param.getOp()+" ?"+paramObjects.size();
            } else if(param.isChild()) {
                paramObjects.add(param.getValue());
                clause = "child."+param.getName()+" "+param.getOp()+" ?"+paramObjects.size();
            } else if(dict.isAttribute(param.getName())){
                clause = getAttributeWhereClause(param,paramObjects);
            } else {
                String regex = null;
                if(param.getValue() instanceof String) {
                    // Only % is translated; any other regex metacharacters in the value keep their
                    // regex meaning when matched against the default.
                    regex = ((String)param.getValue()).replaceAll("%",".*");
                }
                // When the default value could satisfy the pattern, no SQL clause is added; the
                // check moves to getFilter, which callers apply to the results.
                if(regex != null && dict.matchesDefaultValue(param.getName(),regex)){
                    filter.addCheck(param.getName(),regex);
                    logger.finer("Not adding "+param.getName()+":"+param.getValue() +
                                 " because this could be default value: " +
                                 dict.getDefaultValue(param.getName()));
                } else {
                    // Two values per property, the name then the value. With two parameters
                    // already present this gives "prop1.name = ?3 AND prop1.value = ?4" plus one
                    // more join in getFrom.
                    paramObjects.add(param.getName());
                    paramObjects.add(param.getValue());
                    clause = "prop"+(++propCount) +
                             ".name = ?" + (paramObjects.size()-1) +
                             " AND prop"+ propCount +
                             ".value " + param.getOp() + " ?"+paramObjects.size();
                }
            }
            // A parameter diverted to the filter leaves clause null and must not emit an AND.
            if(clause != null){
                if(and){
                    buffer.append(" AND ");
                }
                buffer.append(clause);
                and = true;           // Any following clause must be joined with an 'and'
            }
        }
        // Without any clause there is no WHERE at all.
        return (buffer.length() > " WHERE ".length()) ? buffer.toString() : "";
    }

    /**
     * Return the 'where' segment of the query for an attribute segment param
     * @return The 'where' segment
     * @throws InvalidQueryException When there is an error in the query
     */
    protected String getAttributeWhereClause(EJBQLQueryParameter param, List objs)
        throws InvalidQueryException{

        // The value is added first so that ?N is its position in objs.
        objs.add(param.getValue());
        return qry.getEntityIdentifier()+"."+param.getName()+" "+param.getOp()+" ?"+objs.size();
    }

    /**
     * Return the 'where' segment of the query for a foreign segment param
     * @return The 'where' segment
     * @throws InvalidQueryException When there is an error in the query
     */
    protected abstract String getForeignWhereClause(EJBQLQueryParameter param, List objs)
        throws InvalidQueryException;

    /**
     * E.g. "jOURNAL" becomes "Journal"; an empty string comes back unchanged; null throws
     * NullPointerException.
     */
    protected static String toSentenceCase(String s){
        if(s.length() > 0)
            return Character.toUpperCase(s.charAt(0))+s.substring(1).toLowerCase();
        else
            return s;
    }

    /**
     * Accepts a result only when every recorded property value matches its pattern as a whole
     * string. With no checks, everything is accepted.
     */
    class SimplePropertyFilter implements EJBQLFilter {
        private Map checks;

        public SimplePropertyFilter(){
            checks = new HashMap();
        }

        public void addCheck(String name, String regex){
            // One pattern per property name; a later check replaces an earlier one.
            checks.put(name,regex);
        }

        public boolean accept(Map entityMap){
            logger.finer("Checks: "+checks+", EntityMap: "+entityMap);
            Iterator iter = checks.entrySet().iterator();
            while(iter.hasNext()){
                Map.Entry check = (Map.Entry)iter.next();
                String entityValue = (String)entityMap.get(check.getKey());
                // A missing or null property counts as a mismatch. Values are cast to String.
                if(!(entityValue != null && entityValue.matches((String)check.getValue()))){
                    logger.finer("Rejecting because property value: "+entityValue +
                                 " does not match check: "+check);
                    return false;
                }
            }
            return true;
        }
    }
}
