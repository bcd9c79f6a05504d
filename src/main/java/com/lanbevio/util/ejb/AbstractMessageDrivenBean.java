/*
 * Supplies message-driven-bean lifecycle callbacks that log at FINE, and a typed accessor for the
 * context stored in the inherited field. ejbRemove closes and drops the inherited service locator.
 * getRemoteObject always throws UnsupportedOperationException.
 */
package com.lanbevio.util.ejb;

import com.lanbevio.logging.Level;

import javax.ejb.EJBException;
import javax.ejb.EJBObject;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;

/**
 * Implements some aspects of <code>{@link javax.ejb.MessageDrivenBean MessageDrivenBean}</code>.
 *
 */
public abstract class AbstractMessageDrivenBean extends AbstractEnterpriseBean
    implements MessageDrivenBean
{
  public void ejbCreate() throws EJBException
  {
    // The field is typed as EJBContext, so this resolves to create(Object), which logs the context
    // itself.
    create(ejbContext);
  }

  public void ejbRemove() throws EJBException
  {
    getLogger().logp(Level.FINE,className(),"ejbRemove","REMOVE {0}",ejbContext);
    unsetLocalContext();
  }

  protected void onMessage(Object message)
  {
    // Only logs the message at FINE; it does no other handling.
    getLogger().logp(Level.FINE,className(),"onMessage","MESSAGE {0}",message);
  }

  public void setMessageDrivenContext(MessageDrivenContext context) throws EJBException
  {
    ejbContext = context;
  }

  protected final MessageDrivenContext getMessageDrivenContext() throws IllegalStateException
  {
    assertState(ejbContext != null, "getMessageDrivenContext called when context is null");
    // Cast is unchecked beyond the null test; the field is set only through
    // setMessageDrivenContext in this class.
    return (MessageDrivenContext)ejbContext;
  }

  protected EJBObject getRemoteObject() throws UnsupportedOperationException
  {
    throw new UnsupportedOperationException("Cannot get remote object for message driven bean");
  }
}
