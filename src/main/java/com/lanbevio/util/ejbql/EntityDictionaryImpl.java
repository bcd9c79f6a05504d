/*
 * Derives each membership and default-value check from the collection getters a subclass supplies,
 * calling the getter again on every check.
 */
package com.lanbevio.util.ejbql;

/**
 * Abstract implmentation of EntityDictionary
 */
public abstract class EntityDictionaryImpl implements EntityDictionary {
    
    /**
     * {@link EntityDictionary.isAttribute()}
     */
    public boolean isAttribute(String name) {
        return getAttributeNames().contains(name);
    }

    /**
     * {@link EntityDictionary.isRequired()}
     */
    public boolean isRequired(String name) {
        return getRequiredNames().contains(name);
    }
    
    /**
     * {@link EntityDictionary.hasDefaultValue()}
     */
    public boolean hasDefaultValue(String propertyName){
        // A property mapped to a null default counts as having no default.
        return getDefaultValue(propertyName) != null;
    }
    
    /**
     * {@link EntityDictionary.getDefaultValue()}
     */
    public String getDefaultValue(String propertyName){
        return (String)getDefaultValues().get(propertyName);
    }
    
    /**
     * {@link EntityDictionary.isDefaultValue()}
     */
    public boolean isDefaultValue(String propertyName, String value){
        // Calling equals on the given value means a property without a default gives false, while
        // a null value throws.
        return value.equals(getDefaultValue(propertyName));
    }
    
    /**
     * {@link EntityDictionary.matchesDefaultValue()}
     */
    public boolean matchesDefaultValue(String propertyName,String regex){
        String value = getDefaultValue(propertyName);
        // String.matches anchors both ends, so the whole default must match: default "Serial"
        // matches ".*ial" but not "ial".
        return value != null && value.matches(regex);
    }
}
