/*
 * Schedules timer notifications through an MBeanServer and receives them back on this object.
 * Callers set the ObjectName of a timer MBean, then add notifications by type. Each added type is
 * recorded so that this object, acting as its own filter, admits only those types. The object
 * registers itself as listener on the first add, and notifications it receives are only logged at
 * finer level.
 */
package com.lanbevio.util.jmx;

import com.lanbevio.logging.Level;
import com.lanbevio.util.ISISLogger;
import com.lanbevio.util.MethodLogger;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

public class StandardMBeanSupport
   implements NotificationListener, NotificationFilter
   {
   static private MBeanServer server;

   public static MBeanServer getServer ()
      {
      return (server);
      }
      
   /**
    * findMBeanServer(null) returns every MBeanServer registered with MBeanServerFactory. The first
    * in the list is used; if the list is empty, server stays null and getServer returns null.
    */
   static
      {
      List servers = MBeanServerFactory.findMBeanServer(null);
      if ((servers != null) && (!servers.isEmpty()))
         {
         // just take the first one
         server = (MBeanServer)(servers.get(0));
         }
      }
   
   private ObjectName timer;
   
   public void setTimer (ObjectName timer)
      {
      this.timer = timer;
      }
      
   public ObjectName getTimer ()
      {
      return (timer);
      }

   public void handleNotification (Notification n, Object o)
      {
      MethodLogger mLogger = ISISLogger.getLogger(this, "handleNotification");
      mLogger.finer("Recieved Notification: "+n);
      }
      
   /**
    * Types passed to addNotification; isNotificationEnabled reads this set, and this object is the
    * filter given when the listener is registered.
    */
   private Set notificationTypes = new HashSet();
   private boolean listening;
   
   public boolean isNotificationEnabled (Notification n)
      {
      return (notificationTypes.contains(n.getType()));
      }
      
   /**
    * Calls the timer MBean's addNotification operation through the server. The signature names the
    * primitive long so the operation matches, even though the value travels boxed in a Long;
    * intervalMillis is the repeat period. The type is recorded before the invoke, so it stays in
    * the set even if the invoke throws.
    */
   public void addNotification (String type, String message, Object data, Date notificationDate, long intervalMillis)
      throws JMException
      {
      notificationTypes.add(type);
      getServer().invoke(timer, "addNotification",
                         new Object[] {type, message, data, notificationDate, new Long(intervalMillis)},
                         new String[] {String.class.getName(), String.class.getName(), Object.class.getName(), Date.class.getName(), long.class.getName()});
      // Registered once: the filter passes every added type to the one listener.
      if (!listening)
         {
         getServer().addNotificationListener(timer, this, this, null);
         listening = true;
         }
      }
      
   /**
    * Schedules the first notification intervalMillis from now and repeats at that period: with
    * 5000, the first arrives about five seconds after the call and the rest every five seconds.
    */
   public void addNotification (String type, String message, Object data, long intervalMillis)
      throws JMException
      {
      addNotification(type, message, data, new Date((new Date()).getTime()+intervalMillis), intervalMillis);
      }
      
   /**
    * Asks the timer to remove all of its notifications of this type. Any failure is logged as a
    * warning instead of thrown. The type stays in the filter set.
    */
   public void stopNotifications (String type)
      {
      MethodLogger mLogger = ISISLogger.getLogger(this, "stopNotifications");
      try
         {
         getServer().invoke(timer, "removeNotifications",
                            new Object[] {type},
                            new String[] {String.class.getName()});
         }
      catch (Exception e)
         {
         mLogger.log(Level.WARNING, "Unable to delete notifications from Timer", e);
         }
      }
   }
