/*
 * Supplies session-bean lifecycle callbacks that log the current context at FINE, and typed
 * accessors for the session context stored in the inherited field. ejbRemove closes and drops the
 * inherited service locator along with the bean. Both accessors throw IllegalStateException while
 * no context has been set.
 */
package com.lanbevio.util.ejb;

import com.lanbevio.logging.Level;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBObject;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Implements some aspects of <code>{@link javax.ejb.SessionBean SessionBean}</code>.
 *
 */
public abstract class AbstractSessionBean extends AbstractEnterpriseBean
    implements SessionBean
{
  public void ejbCreate() throws CreateException
  {
    // The field is typed as EJBContext, so this resolves to create(Object); a null context is
    // logged as null.
    create(ejbContext);
  }

  public void ejbActivate() throws EJBException
  {
    getLogger().logp(Level.FINE,className(),"ejbActivate","ACTIVATE {0}",ejbContext);
  }

  public void ejbPassivate() throws EJBException
  {
    getLogger().logp(Level.FINE,className(),"ejbPassivate","PASSIVATE {0}",ejbContext);
  }

  public void ejbRemove() throws EJBException
  {
    getLogger().logp(Level.FINE,className(),"ejbRemove","REMOVE {0}",ejbContext);
    // Releases the locator's JNDI context; a later lookup on this instance would create a new
    // locator.
    unsetLocalContext();
  }

  public void setSessionContext(SessionContext context) throws EJBException
  {
    ejbContext = context;
  }

  protected final SessionContext getSessionContext() throws IllegalStateException
  {
    assertState(ejbContext != null, "getSessionContext called when EJB context is null");
    return (SessionContext)ejbContext;
  }

  protected final EJBObject getRemoteObject() throws IllegalStateException
  {
    assertState(ejbContext != null, "getRemoteObject called when context is null");
    // getSessionContext repeats the null check, but the assertion here fires first with its own
    // message.
    return getSessionContext().getEJBObject();
  }
}
