/*
 * Turns parameters that name a property of another entity, such as "publication.city", into a
 * WHERE test on that entity's two-letter alias and an IN join in the FROM segment. Both resolve
 * the prefix against the valid foreign entity names, so the aliases agree.
 */
package com.lanbevio.util.ejbql;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Generator for generating EJBQL queries.
 */
public class EJBQLGeneratorImpl extends EJBQLGenerator {

    /**
     * Creates a new instance of EJBQLGeneratorImpl
     * @param query The EJBQLQuery object to base the query on
     */
    public EJBQLGeneratorImpl(EJBQLQuery query) {
        super(query);
    }

    /**
     * See EJBQLGenerator.getForeignWhereClause()
     */
    protected String getForeignWhereClause(EJBQLQueryParameter param, List objs)
        throws InvalidQueryException {

        String entity = param.getForeignEntity(getEntityDictionary().getValidForeignEntityNames());
        objs.add(param.getValue());
        // Adding the value before reading the size keeps ?n 1-based and in step with earlier
        // clauses, e.g. a third value gives "pu.city LIKE ?3".
        return EJBQLQuery.getEntityIdentifier(entity)+"."+param.getName()+" "+param.getOp()+" ?"+objs.size();
    }

    /**
     * See EJBQLGenerator.getFrom()
     */
    protected String getFrom() throws InvalidQueryException {
        StringBuffer buffer = new StringBuffer(super.getFrom());

        Set entities = getQuery().getForeignEntities();
        for(Iterator i = entities.iterator(); i.hasNext();){
            String entity = (String)i.next();
            // For entity "Title" and foreign "Publication" this appends ", IN(ti.publications)
            // pu"; the Set lists each entity once however many parameters use it.
            buffer.append(", IN("+getQuery().getEntityIdentifier()+"."+entity.toLowerCase()+"s) "+EJBQLQuery.getEntityIdentifier(entity));
        }
        return buffer.toString();
    }
}
