package com.lanbevio.util.ejbql;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * Template for dictionary objects for providing information about an Entity.
 */
public interface EntityDictionary extends Serializable {

    /**
     * Sets the name and type of entity this EntityDictionary provides information on.
     * @param name The name of the type of Entity this EntityDictionary provides information on e.g. "publication"
     * @param type The sub-type of the Entity this EntityDictionary provides information on e.g. "serial"
     */
    void setEntity(String name, String type) throws IllegalArgumentException;
    
    /**
     * Does this EntityDictionary know about the named property?
     * @param name The name of the property
     * @return true: the named property is known, false: unknown property
     */
    boolean isAttribute(String name);
    
    /**
     * Get a set of known attributes. If null, then all attributes asked for are assumed to be valid.
     * @return the set of known attributes
     */
    Set getAttributeNames();
    
    /**
     * The names of any valid foreign entities that can be related to this entity
     * @return the set of valid foreign entity names
     */
    Set getValidForeignEntityNames();
    
    /**
     * Is the named property required.
     * @return true: the named property is required, false: use is optional
     */
    boolean isRequired(String name);
    
    /**
     * Returns a set of required property names. If no properties are required, returns an empty set.
     * @return the set of required property names
     */
    Set getRequiredNames();
    
    /**
     * Does the named property have a default value?
     * @param propertyName The name of the property
     * @return true: default defined, false: no default
     */
    boolean hasDefaultValue(String propertyName);
    
    /**
     * Get the default value for the named property
     * @param propertyName The name of the property
     * @return The default value for the property by name, else null
     */
    String getDefaultValue(String propertyName);
    
    /**
     * Is the the given value equal to the default value for the named property
     * @param propertyName The name of the property
     * @param value the value to test
     * @return true: the value is the default value, false: the value is not the default value
     */
    boolean isDefaultValue(String propertyName, String value);
    
    /**
     * Is the the given value regular expression equal to the default value for the named property
     * @param propertyName The name of the property
     * @param regex The regular expression to match against the default value
     * @return true if the default value matches the regular expression, else false
     */
    boolean matchesDefaultValue(String propertyName,String regex);
    
    /**
     * The default values for all properties
     * @return a Map of the default values keyed by the property name
     */
    Map getDefaultValues();
}
