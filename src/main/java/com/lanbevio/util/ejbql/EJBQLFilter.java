package com.lanbevio.util.ejbql;

import java.util.Map;

/**
 * Filter to accept of reject property mappings of an Entity.
 */
public interface EJBQLFilter {
    
    /**
     * Accepts or rejects a MappedEntity
     * @param map MappedEntity properties/values
     * @return true if accepted or false if rejected
     */
    boolean accept(Map map);
}
