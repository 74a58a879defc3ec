package com.miralia.agent.trade;

import com.miralia.agent.AgentID;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;

/**
 * The <code>Wallet</code> class is used for sending Objects between Agents.
 * <p>
 * The <code>Wallet</code> is aware of the Objects it contain, it supports both storing
 * Objects that can be stored persistently (Objects that implements Serializable),
 * and arbitrary Objects.
 *
 *
 */

public class Wallet implements Serializable, Cloneable {

    private int walletID;
    private String subject;
    private Matchable topic;
    /**
     * The top value until setMatch is called.
     */
    private float match = Matchable.MAX_MATCH;
    private AgentID owningAgent = null;
    private TradableObjectSet personalData = new TradableObjectList();
    private TradableObjectSet receivedData = new TradableObjectList();
    /**
     * Created on demand by moveToDeletedData.
     */
    private TradableObjectSet deletedData;
    // data that were seen once, but then discarded
    private Collection _refusedData; 
    
    /**
     * A Hashtable, so null keys and values throw NullPointerException.
     */
    private Hashtable properties = new Hashtable();
    /**
     * Null until the first listener registers; every setter checks for it, so changes made before
     * then notify no one.
     */
    private transient PropertyChangeSupport propertyChangeSupport = null;

    /**
     * This method clones everything except the owningAgent property,
     * which is cleared. The walletID is preserved and the refused data
     * collection is shared; the other properties are cloned.
     * @throws CloneNotSupportedException
     * @return clone
     */
    public Object clone() throws CloneNotSupportedException {
        Wallet clone = (Wallet) super.clone();

        // First field
        clone.owningAgent = null;

        clone.walletID = walletID;

        if (subject != null) {
            clone.subject = new String(subject);
        }
        if (topic != null) {
            clone.topic = (Matchable) this.topic.clone();
        }

        if (this.personalData != null) {
            // Each set clone gets a fresh dispatcher; the list implementation also clones its
            // elements.
            clone.personalData = (TradableObjectSet) this.personalData.clone();
        }

        if (this.receivedData != null) {
            clone.receivedData = (TradableObjectSet) this.receivedData.clone();
        }

        if (this.deletedData != null) {
            clone.deletedData = (TradableObjectSet) this.deletedData.clone();
        }
        
        if (this.getRefusedData() != null) {
            // The refused collection is shared, not copied, so a refusal recorded through either
            // wallet shows in both.
            clone.setRefusedData(this.getRefusedData());
        }

        // listeners are not copied; properties are
        clone.properties = (Hashtable) this.properties.clone();
        if (this.propertyChangeSupport != null) {
            // A fresh support has no listeners, so the clone starts with none.
            clone.propertyChangeSupport = new PropertyChangeSupport(clone);
        }
        else {
            clone.propertyChangeSupport = null;
        }
        return clone;
    }

    /**
     * Set the wallet id.
     * @param walletID
     */
    public void setWalletID(int walletID) {
        Integer old = new Integer(this.walletID);
        this.walletID = walletID;
        if (this.propertyChangeSupport != null) {
            this.propertyChangeSupport.firePropertyChange("walletID", old,
                                                          new Integer(walletID));
        }
    }

    /**
     * Gets the wallet id.
     */
    public int getWalletID() {
        return this.walletID;
    }

    /**
     * Set the subject.
     *
     * @param subject
     */
    public void setSubject(String subject) {
        String old = this.subject;
        this.subject = subject;
        if (this.propertyChangeSupport != null) {
            this.propertyChangeSupport.firePropertyChange("subject", old,
                                                          subject);
        }
    }

    /**
     * Gets the subject.
     * @return String
     */
    public String getSubject() {
        return this.subject;
    }

    /**
     * Sets the topic.
     *
     * @param topic
     */
    public void setTopic(Matchable topic) {
        Matchable old = this.topic;
        this.topic = topic;
        if (this.propertyChangeSupport != null) {
            this.propertyChangeSupport.firePropertyChange("topic", old, topic);
        }
    }

    /**
     * Gets the topic.
     * @return the topic
     */
    public Matchable getTopic() {
        return this.topic;
    }

    /**
     * Set the matchable value of this Wallet.
     *
     * @param match A value in the range (MIN_MATCH .. MAX_MATCH).
     */
    public void setMatch(float match) {
        Float old = new Float(this.match);
        this.match = match;
        if (this.propertyChangeSupport != null) {
            this.propertyChangeSupport.firePropertyChange("match", old,
                                                          new Float(match));
        }
    }

    /**
     * Returns the match.
     * @return float
     */
    public float getMatch() {
        return this.match;
    }

    /**
     * Adds an object to the personal data.
     * @return boolean whether the object was added
     */
    public boolean addPersonalData(TradableObject data) {
        // add follows the rating policy and may evict the lowest-rated object when full.
        boolean retval = this.personalData.add(data);
        if (this.propertyChangeSupport != null) {
            // The set itself changed, so no old value is given: an equal one would drop the event.
            this.propertyChangeSupport.firePropertyChange("personalData", null,
                                                          this.personalData);
        }
        return retval;
    }

    /**
     * Sets the personal data TradableObjectSet.
     *
     * @param personalData Vector of TradableObjects to store.
     */
    public void setPersonalData(TradableObjectSet personalData) {
        TradableObjectSet old = this.personalData;
        this.personalData = personalData;
        if (this.propertyChangeSupport != null) {
            this.propertyChangeSupport.firePropertyChange("personalData", old,
                                                          personalData);
        }
    }

    /**
     * Gets the personal data.
     * @return returns the TradableObjectSet with corresponding the wallettype
     */
    public TradableObjectSet getPersonalData() {
        return personalData;
    }

    /**
     * If an object is already in the personal data, or was refused
     * before, it is not accepted.
     */
    public boolean addReceivedData(TradableObject data) {
        System.out.println("trying to add " + data.toUniqueString());
        // && binds tighter than ||, so this reads: already personal, or (refused data present and
        // holding the unique string). The personal check ignores case; the refused check uses the
        // collection's exact contains.
        if ( ( (this.personalData != null) && (this.personalData.contains(data)))
            || ( getRefusedData() != null) &&
            getRefusedData().contains(data.toUniqueString())) {
            return false;
        }
        //TODO An extra check should be made to avoid adding objects which have been deleted ("discarded") from deleteData
        return this.receivedData.add(data);
    }

    /**
     * Sets the received data TradableObjectSet.
     *
     * @param receivedData TradableObjectSet.
     */
    public void setReceivedData(TradableObjectSet receivedData) {
        TradableObjectSet old = this.receivedData;
        this.receivedData = receivedData;
        if (this.propertyChangeSupport != null) {
            this.propertyChangeSupport.firePropertyChange("receivedData", old,
                                                          receivedData);
        }
    }

    /**
     * Gets the received data.
     * @return returns the TradableObjectSet with corresponding the wallettype
     */
    public TradableObjectSet getReceivedData() {
        return this.receivedData;
    }

    public void moveReceivedToPersonal(int index) {
        // The object is deleted from received data whether or not personal data accepts it.
        TradableObject tradingObj = receivedData.getTradableObject(index);
        this.addPersonalData(tradingObj);
        this.deleteReceivedObject(index);
    }

    /**
     * Sets the deletedData.
     * @param deletedData A TradableObjectSet
     */
    public void setDeletedData(TradableObjectSet deletedData) {
        // Unlike the other setters this fires no event.
        this.deletedData = deletedData;
    }

    /**
     * Gets the deleted data.
     * @return deleted data
     */
    public TradableObjectSet getDeletedData() {
        return this.deletedData;
    }

    /**
     * Moves a personal or received object to deleted data.
     * <p>
     * Note that VectorChangeEvents are sent from the containers involved.
     *
     * @param index The index of the object to move.
     * @param personal true to move a personal object, false for a received one.
     * @return added to delete data or not
     */
    public boolean moveToDeletedData(int index, boolean personal) {
        TradableObject tradingObj = null;
        if (personal) {
            // Fetched before deleting, because deletion shifts later indices.
            tradingObj = personalData.getTradableObject(index);
            this.deletePersonalObject(index);
        }
        else {
            tradingObj = receivedData.getTradableObject(index);
            this.deleteReceivedObject(index);
        }
        // By now the object is gone from its source, even if it is refused below.
        if (deletedData == null) {
            // Created on first use with the default maximum of 20.
            deletedData = new TradableObjectList();
        }
        //detect ambiguities
        if(deletedData.contains(tradingObj))
            return  false;

        // When full, the oldest entry at index 0 makes room: first in, first out, regardless of
        // rating.
        if (deletedData.isFull()) {
            deletedData.removeElementAt(0);
        }
        // addLast skips the rating policy but still refuses a duplicate.
        return deletedData.addLast(tradingObj);
    }

    /**
     * Delete received object.
     * @param index The index of the object to delete.
     */
    public void deleteReceivedObject(int index) {
        this.receivedData.removeElementAt(index);
        if (this.propertyChangeSupport != null) {
            this.propertyChangeSupport.firePropertyChange("receivedData", null,
                                                          this.receivedData);
        }
    }

    /**
     * Delete personal object.
     * @param index The index of the tradable object.
     */
    public void deletePersonalObject(int index) {
        this.personalData.removeElementAt(index);
        if (this.propertyChangeSupport != null) {
            this.propertyChangeSupport.firePropertyChange("personalData", null,
                                                          this.personalData);
        }
    }

    /**
     * Sets the agent owning the wallet (if any).
     * As some wallets might not need to be owned by an agent, this may
     * be <tt>null</tt>.
     * @param owner An Object being the owner of the wallet.
     */
    public void setOwningAgent(AgentID owner) {
        AgentID old = this.owningAgent;
        this.owningAgent = owner;
        if (this.propertyChangeSupport != null) {
            this.propertyChangeSupport.firePropertyChange("owningAgent", old,
                                                          this.owningAgent);
        }
    }

    /**
     * Gets the agent owning the wallet (if any).
     * As some wallets might not need to be owned by an agent, this method
     * may return <tt>null</tt>.
     * @return An Object being the owner of the wallet.
     */
    public AgentID getOwningAgent() {
        return owningAgent;
    }


    /**
     * Add arbitrary property.
     * @param key The property name.
     * @param property The property.
     * @return The old property, if any, otherwise null.
     */
    public Object setProperty(String key, Object property) {
        // The key doubles as the event's property name, so it shares one namespace with "subject",
        // "topic" and the other named properties.
        Object returnThis = this.properties.put(key, property);
        if (this.propertyChangeSupport != null) {
            this.propertyChangeSupport.firePropertyChange(key, returnThis,
                                                          property);
        }
        return returnThis;
    }

    /**
     * get property.
     * @param key The property name.
     * @return the property, or null if property doesn't exist.
     */
    public Object getProperty(String key) {
        return this.properties.get(key);
    }

    /**
     * Add property change Listener.
     * @param listener The listener to add.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Only created here; setters never create it.
        if (this.propertyChangeSupport == null) {
            this.propertyChangeSupport = new PropertyChangeSupport(this);
        }
        this.propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Remove property change Listener.
     * @param listener The listener to remove.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        if (this.propertyChangeSupport != null) {
            this.propertyChangeSupport.removePropertyChangeListener(listener);
        }
    }


    /**
     * The collection holds unique strings: addReceivedData checks it with each object's
     * toUniqueString.
     */
    public void setRefusedData(Collection refusedData) {
        Collection old = this._refusedData;
        this._refusedData = refusedData;
        if (this.propertyChangeSupport != null) {
            this.propertyChangeSupport.firePropertyChange("refusedData", old,
                                                          this._refusedData);
        }
    }

    /**
     * A collection of sent data which was deleted in the reception wallet.
     * This data must not be redistributed.
     */
    public Collection getRefusedData() {
        return _refusedData;
    }
}
