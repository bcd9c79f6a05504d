package com.lanbevio.util.ejbql;

import java.util.prefs.Preferences;

/**
 * Factory object to create EntityDictionary implementations.<p>
 * The factory object initialises the EntityDictionary object. Return a new Entity Dictionary,
 * all Entity Dictionaries are based on the Entity and Entity type. If the EntityDictionary
 * does not exists, it can make a best guess at the type of Entity Dictionary to return, or
 * throw an IllegalArgumentException

 */
public class EntityDictionaryFactory {

    /**
     * Created eagerly. The protected constructor allows subclasses, but getInstance always returns
     * this one.
     */
    private static EntityDictionaryFactory instance = new EntityDictionaryFactory();

    /**
     * Creates a new instance of EntityDictionaryFactory
     */
    protected EntityDictionaryFactory() {
    }

    /**
     * @return the single instance of EntityDictionaryFactory
     */
    public static EntityDictionaryFactory getInstance(){
        return instance;
    }

    /**
     * Create a EntityDictionary based on the entity name given. Implementations may 'do their best', but if
     * no valid implementation of EntityDictionary can be returned, they must throw an IllegalArgumentException
     * @param entityName The name of the Entity (e.g. Entity.entityName())
     * @return The default EntityDictionary for the given Entity name
     */
    public EntityDictionary createEntityDictionary(String entityName){
        return createEntityDictionary(entityName, null);
    }

    /**
     * Create a EntityDictionary based on the entity name and entity type given. Implementations may
     * 'do their best', but if no valid implementation of EntityDictionary can be returned, they must
     * throw an IllegalArgumentException
     * @param entityName The name of the Entity (e.g. Entity.entityType())
     * @param entityType The type of the entity e.g. Entity.getEntityType(object)
     * @return The EntityDictionary for the given Entity name and type
     */
    public EntityDictionary createEntityDictionary(String entityName, String entityType){

        // The dictionary class is configured in the user preferences
        Preferences prefs = Preferences.userNodeForPackage(EntityDictionaryFactory.class);
        // Overridable through the user preference "dictionaryClass" under this package's node. The
        // class needs a public no-argument constructor.
        String dictionaryClass = prefs.get("dictionaryClass", "com.lanbevio.util.ejbql.PreferenceEntityDictionary");
        try {
            EntityDictionary dict = (EntityDictionary)Class.forName(dictionaryClass).newInstance();
            dict.setEntity(entityName,entityType);
            return dict;
        } catch (IllegalArgumentException iAE){
            // Rethrown unchanged. Otherwise the general catch below would wrap it, and callers
            // could not tell a rejected entity name from a setup failure.
            throw iAE;
        } catch (Exception e){
            // Class loading, instantiation and cast failures all become this RuntimeException,
            // with the cause kept.
            throw new RuntimeException("Unable to create EntityDictionary", e);
        }
    }
}
