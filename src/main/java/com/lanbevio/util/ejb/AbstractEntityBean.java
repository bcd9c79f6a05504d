/*
 * Supplies entity-bean lifecycle callbacks that each log the current primary key at FINE, and
 * typed accessors over the entity context held in the inherited field. Every callback reads the
 * primary key through a context check. Each one therefore throws IllegalStateException if called
 * before setEntityContext or after unsetEntityContext. unsetEntityContext also closes and drops
 * the inherited service locator.
 */
package com.lanbevio.util.ejb;

import com.lanbevio.logging.Level;

import javax.ejb.EJBException;
import javax.ejb.EJBObject;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Implements some aspects of <code>{@link javax.ejb.EntityBean EntityBean}</code>.
 *
 */
public abstract class AbstractEntityBean extends AbstractEnterpriseBean implements EntityBean
{
  /**
   * Named without the ejb prefix, so it runs only when called explicitly, for example from a
   * subclass's ejbPostCreate.
   */
  public void postCreate()
  {
    getLogger().logp(Level.FINE,className(),"ejbPostCreate","CREATED {0}",getPrimaryKey());
  }

  public void ejbActivate() throws EJBException
  {
    getLogger().logp(Level.FINE,className(),"ejbActivate","ACTIVATE {0}",getPrimaryKey());
  }

  public void ejbPassivate() throws EJBException
  {
    getLogger().logp(Level.FINE,className(),"ejbPassivate","PASSIVATE {0}",getPrimaryKey());
  }

  public void ejbLoad() throws EJBException
  {
    getLogger().logp(Level.FINE,className(),"ejbLoad","LOAD {0}",getPrimaryKey());
  }

  public void ejbStore() throws EJBException
  {
    getLogger().logp(Level.FINE,className(),"ejbStore","STORE {0}",getPrimaryKey());
  }

  public void ejbRemove() throws RemoveException, EJBException
  {
    getLogger().logp(Level.FINE,className(),"ejbRemove","REMOVE {0}",getPrimaryKey());
  }

  public void setEntityContext(EntityContext context) throws EJBException
  {
    ejbContext = context;
  }

  public void unsetEntityContext() throws EJBException
  {
    ejbContext = null;
    // Dropping the locator here means the next lookup after a new context is set builds a fresh
    // one.
    unsetLocalContext();
  }

  protected final EntityContext getEntityContext() throws IllegalStateException
  {
    assertState(ejbContext != null, "getEntityContext called when context is null");
    return (EntityContext)ejbContext;
  }

  protected final EJBObject getRemoteObject() throws IllegalStateException
  {
    assertState(ejbContext != null, "getRemoteObject called when EJB context is null");
    // getEntityContext repeats the null check, but the assertion here fires first with its own
    // message.
    return getEntityContext().getEJBObject();
  }

  protected final Object getPrimaryKey() throws IllegalStateException
  {
    assertState(ejbContext != null, "getPrimaryKey called when EJB context is null");
    // Casts directly rather than going through getEntityContext, after the same null check.
    return ((EntityContext)ejbContext).getPrimaryKey();
  }

}
