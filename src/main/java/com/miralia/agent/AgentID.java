package com.miralia.agent;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.rmi.server.UID;

import javax.swing.Icon;

/**
   Identification of Agents.
   */
public class AgentID
   implements Serializable, Identity, Cloneable
{

  private String name;      // name of the agent
  private UID IDnumber;     // number to uniquely distinguish agents of same owner.
  private OwnerID ownerID;  // unique identifier of the owner
  private String version;
  protected transient PropertyChangeSupport propertyChangeSupport;
  private Icon icon = null;

  /**
     Clones this AgentID. The OwnerID is cloned as well, the IDnumber is
     shared and the property change listeners are not copied.
   */
  public Object clone()
    throws CloneNotSupportedException
  {
    // super.clone copies name, version, icon and IDnumber by reference. The clone therefore keeps
    // the same UID as the original.
    AgentID newID = (AgentID)super.clone();
    // the IDnumber is not cloned
    newID.ownerID = (OwnerID)ownerID.clone();
    // Listeners stay with the original. The clone creates its own support on its first
    // addPropertyChangeListener.
    newID.propertyChangeSupport = null;
    return newID;
  }

  /**
     Adds a Property Change Listener to the agent ID. For instance an AgentView
     can watch for name changes.
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    // The support is transient, so it is null after deserialization until a listener is added. The
    // firing code checks for null for that reason.
    if (propertyChangeSupport == null)
      propertyChangeSupport = new PropertyChangeSupport(this);
    propertyChangeSupport.addPropertyChangeListener(listener);
  }

  /**
     Removes a Property Change Listener to the agent ID.
   */
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    if (propertyChangeSupport != null)
      propertyChangeSupport.removePropertyChangeListener(listener);
  }

  /**
     Returns the IDnumber of this AgentID.  Assumption is that a generated
     IDnumber is always unique; even for different agent owner-pairs.
   */
  public UID getIDnumber() {
    return IDnumber;
  }

  /**
    Sets the name of the agent; a null name is rejected.
   */
  public void setName(String name) {
    // A null name throws NullPointerException and leaves the old name in place. No event fires
    // while there is no listener support.
    if (name != null) {
      String oldvalue = this.name;
      this.name = name;
      if (propertyChangeSupport != null)
        propertyChangeSupport.firePropertyChange("name",oldvalue,name);
    } else
      throw new NullPointerException("Agent name cannot be set to null");
  }

  public String getName() {
    return name;
  }

  public OwnerID getOwnerID() {
    return ownerID;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public String getVersion() {
    return version;
  }

  /**
     Returns true if this identity is an AgentID and false is it is an
     OwnerID.
   */
  public boolean isAgent() {
    return true;
  }

  /**
     This method creates a unique identifier that this agent can guarantee
     for documentation or other purpose that an identifier is necessary.
  */
  public String getUniqueID() {
    // The result has the form "<UID>.<owner unique ID>", so it differs between owners even for the
    // same UID.
    return (new StringBuffer().
      append(IDnumber).append(".").
      append(ownerID.getUniqueID()).
      toString());
  }

  public String toString() {
    return name;
  }

  public int hashCode() {
    // This matches equals: both use only IDnumber and ownerID. Renaming, versioning or changing
    // the icon never moves an AgentID in a hash table.
    return IDnumber.hashCode() ^ ownerID.hashCode();
  }

  /**
     Two AgentID objects are equal, if they have exactly the same
     IDnumber and OwnerID.
   */
  public boolean equals(Object obj) {
    // The exact class is compared, so an instance of a subclass never equals a plain AgentID.
    if (obj==null || obj.getClass() != this.getClass())
      return false;

    AgentID helpAgentID = (AgentID) obj;

    return (
      getIDnumber().equals(helpAgentID.getIDnumber()) &&
      getOwnerID().equals(helpAgentID.getOwnerID()));
  }

  public void setIcon(Icon icon) {
    Icon oldIcon = this.icon;
    this.icon = icon;
    if (propertyChangeSupport != null)
      propertyChangeSupport.firePropertyChange("icon", oldIcon, icon);
  }

  public Icon getIcon() {
    return icon;
  }

  /**
     Creates an AgentID object with a newly generated IDnumber.
     */
  public AgentID(String name, OwnerID ownerID, String version, Icon icon) {

    // generate a serial number...
    IDnumber = new UID();

    // Unlike setName, the constructor accepts a null name.
    this.name = name;
    this.ownerID= ownerID;
    this.version = version;
    this.icon = icon;
    propertyChangeSupport = new PropertyChangeSupport(this);
  }

  public AgentID(String name, OwnerID ownerID, String version){
    this(name, ownerID,version,null);
  }

}
