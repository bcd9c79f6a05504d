package com.lanbevio.util.ejbql;

/**
 * A Factory of EJBQLGenerators
 */
public class EJBQLGeneratorFactory {

    /**
     * Return a EJBQLGenerator for the EJBQLQuery
     * @param query The EJBQLQUery object describing the EJBQL query to generate
     * @return a EJBQLGenerator for the EJBQLQuery
     */
    public static EJBQLGenerator getEJBQLGenerator(EJBQLQuery query){
        // A new generator for each query, since each one caches its query string and parameters.
        return new EJBQLGeneratorImpl(query);
    }
}
