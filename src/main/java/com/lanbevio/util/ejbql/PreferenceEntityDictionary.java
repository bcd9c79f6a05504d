package com.lanbevio.util.ejbql;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * EntityDictionary implementation to return information about an Entity
 * based upon the Preferences API.
 */
public class PreferenceEntityDictionary extends EntityDictionaryImpl {

    private String name;
    private String type;
    private Set attributes;
    private Set required;
    private Set validForeignEntityNames;
    private HashMap defaults;
    
    /**
     * Creates a new instance of PreferenceEntityDictionary.
     */
    public PreferenceEntityDictionary() {
    }
    
    /**
     * Sets the name and optional type of entity this EntityDictionary 
     * provides information on.
     * @see EntityDictionary
     */
    public void setEntity(String name, String type) throws IllegalArgumentException {
        this.name = name;
        this.type = type;

        // Loading happens immediately, so an invalid entity name fails here, inside the factory
        // call.
        init();
    }

    /**
    * Uses the Preferences API to initialise the EntityDictionary
    */
    private void init(){
        // Skipped once attributes is loaded. If no "attributes" preference exists it stays null,
        // and loading repeats on each call.
        if(attributes == null){

            try {

                // Try using the Preferences API to find the Entity information
                Preferences prefs = Preferences.userNodeForPackage(PreferenceEntityDictionary.class).node(name);
                // A type sub-node replaces the entity node only when it exists; otherwise the
                // entity node is used.
                if(type != null && prefs.nodeExists(type)){
                        prefs = prefs.node(type);
                }

                // Validate the entity name, if any valid names are given
                validateEntity(prefs.get("valid.entity.names", null));

                // Get comma delimited attributes
                attributes = buildSet(prefs.get("attributes", null), false);

                // Get required properties
                required = buildSet(prefs.get("required", null), true);

                // Get valid foreign entities
                validForeignEntityNames = buildSet(prefs.get("valid.foreign.entity.names", null), false);

                // Get the default values
                defaults = new HashMap();
                String[] keys = prefs.keys();
                for(int i= 0; i < keys.length; i++){
                    if(keys[i].startsWith("default.")){
                        // Strips the "default." prefix, e.g. key "default.status" gives "status".
                        // Only the first dot is cut, so "default.a.b" gives "a.b".
                        String n = keys[i].substring(keys[i].indexOf(".")+1);
                        defaults.put(n, prefs.get(keys[i],null));
                    }
                }

            } catch(BackingStoreException e) {
                // BackingStoreException is checked; it is rethrown unchecked so the getters need
                // not declare it.
                throw new RuntimeException("Unable to access Prefences backing store for "+name, e);
            }
        }
    }

    /**
     * Returns a set of attributes or null if any attribute is valid
     * @see EntityDictionary
     */
    public Set getAttributeNames(){
        init();
        return attributes;
    }

    /**
     * Returns a set of required property names. If no properties are required, returns an empty set.
     * @see EntityDictionary
     */
    public Set getRequiredNames(){
        init();
        return required;
    }

    /**
     * Returns the set of valid foreign entities names
     * @see EntityDictionary
     */
    public Set getValidForeignEntityNames(){
        init();
        return validForeignEntityNames;
    }

    /**
     * Returns a Map of default values keyed by the property name
     * @see EntityDictionary
     */
    public Map getDefaultValues(){
        init();
        // A copy, so callers cannot change the stored defaults.
        return (HashMap)defaults.clone();
    }

    /**
     * Returns true if the given name is valid (or it is unknown which names are valid), otherwise false
     * @see EntityDictionary
     */
    public boolean isAttribute(String name){
        // A null attribute set means no attributes were configured, and then every name is
        // accepted.
        return getAttributeNames() == null || getAttributeNames().contains(name);
    }

    /**
     * Build a Set from the delimited values, potentially of zero size if there are no values,
     * or null if no values are configured and an empty set is not requested.
     */
    private Set buildSet(String values, boolean emptySet){
        // Null only when nothing is configured and emptySet is false, so the required set is never
        // null.
        Set set = (emptySet || values != null ? new HashSet() : null);
        if(values != null){
            // Commas and whitespace both separate, so "a, b" yields an empty token between the
            // names.
            String[] tokens = values.split("[\\s,]");
            for(int i=0; i < tokens.length; i++){
                // Empty tokens are dropped.
                if(tokens[i].length() > 0)
                    set.add(tokens[i]);
            }
        }
        return set;
    }

    /**
     * Throw an IllegalArgumentException if the this entity name is not valid
     */
    private void validateEntity(String validEntityNames) throws IllegalArgumentException {
        // Without a "valid.entity.names" preference, any entity name is allowed.
        if(validEntityNames == null){
            return; // we can't validate
        }
        String[] tokens = validEntityNames.split("[\\s,]");
        for(int i=0; i < tokens.length; i++){
            // Case-insensitive match against each listed name.
            if(name.equalsIgnoreCase(tokens[i]))
                return; // Satisfied
        }
        // if we get here we cannot create a dictionary for this entity
        throw new IllegalArgumentException("Entity name invalid: "+name);
    }
}
