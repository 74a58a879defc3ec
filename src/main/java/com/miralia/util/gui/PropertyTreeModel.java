package com.miralia.util.gui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

/**
 * This class implements a TreeModel based on the properties of an
 * instance of java.util.Properties given in the constructor
 * To mirror the property tree, each property entry is represented
 * by a child node of the root node. This node is labeled with the text
 * before the first "." of the entry. The second child level is fetched
 * by the second part (between first and second ".") of the text. This is
 * done recursively until the remainder of the entry does not contain
 * a dot anymore. The TreeNode which represents this entry, contains
 * the "=" and the value of the property as its user object, so the
 * last child is labled e.g. "<itsName> = <itsValue>" This way the
 * tree structure can just be expanded like a normal filesystem tree.
 *
 * @see DefaultTreeModel
 */

public class PropertyTreeModel extends DefaultTreeModel {
   protected static final String DEFAULT_ROOT_NAME = "<root>"; //Label for default root
   protected static final String SECURITY_ERROR = "<Secured information>"; //Error message
   protected static final String EXCEPTION_ERROR = "<Not retrievable>";  //Error message
    protected static final char SEPARATOR_CHAR = '.'; //Token between nodename and attribute name


   /**
    * Keys are full paths with a leading separator. For example "a.b.c" stores ".a", ".a.b" and
    * ".a.b.c", so equal names under different parents stay distinct.
    */
   protected Map key2node = new Hashtable(); //Maps each dotted key path to its tree node
   protected MutableTreeNode root;  //The root node of this model
  

   /**
    * Add a new property entry to this model. This method is used internally
    * to create the model.
    * @param key String name of the attribute and namespace in seperated parts
    * @param value String value that the attribute will have
    * @return TreeNode which serves as the last child (for the attribute)
    */
   public MutableTreeNode addProperty(String key, String value) {
     MutableTreeNode child = addNode("",root,key); //Add the first part of key as sub node of root
           // The label uses the last segment of the key, or the whole key when it has no dot. Key
           // "a.b.c" with value "1" gives "c = 1".
           String attributeName = key.substring(key.lastIndexOf(SEPARATOR_CHAR) + 1);
     // A key that is also the prefix of another key shares its node, so that node carries both the
     // value label and children.
     child.setUserObject(attributeName+" = "+value);
    
      return child; //Return last child
   }


 /**
  * Add the nodes for the dotted key below the given node.
  * @param treeNode MutableTreeNode which is the parent of the new nodes
  * @param key String dotted key
  * @return MutableTreeNode which is the last child
  */
   protected MutableTreeNode addNode(MutableTreeNode treeNode, String key) {
     // Paths start from the empty prefix, the same as for root, so these entries share key2node
     // with root-level keys.
     return addNode("",treeNode,key);
   }

  /**
   * This method add a new child of the given node corresponding
   * to the name attribute of key until the portion of key before
   * the first "." does not contain a dot anymore.
   * @param key String namespace of the property name
   * @param treeNode MutableTreeNode which is the actual parent node
   * @return MutableTreeNode which is the last child
   */
   private MutableTreeNode addNode(String parentkey, MutableTreeNode treeNode,String key) {

      MutableTreeNode node;
      String directChildName;
      String nestedChildName;

      // Consecutive or leading dots produce segments with an empty name.
      int dotIndex = key.indexOf(SEPARATOR_CHAR); //Check if "." exists
      if(dotIndex < 0) {                          /* Not found -> add the whole nodename
                                                   * -> no call to this method following */
        directChildName = key;
        nestedChildName = null;
      }
      else {                                      /* . was found -> there will be a next
                                                  * call of this method */
        directChildName = key.substring(0, dotIndex);// create a new child from that part
        nestedChildName = key.substring(dotIndex + 1);// rest of key to be add as attribute name
      }

        final String combined = parentkey + SEPARATOR_CHAR + directChildName;
      // locate the treeNode for the new child ...

      node = (MutableTreeNode)key2node.get(combined);

         if(node == null) { //If this directChild does not exists yet ...
          node = createTreeNode(directChildName);
          // Leaf segments go in at index 0 and intermediate segments at the end. Leaves therefore
          // list first, in reverse order of addition, followed by branches in order of addition.
          treeNode.insert(node,(nestedChildName == null) ? 0 : treeNode.getChildCount());
          key2node.put(combined ,node); //Ensure that it will be recognized, if directChild is here again
        }

      if(nestedChildName == null)   //No more dots -> all childs added, return last child
        return node;

      return addNode(combined, node, nestedChildName); //Dots found -> call recursively
   }


    /**
     * Override to supply another node type; it receives only the segment name.
     */
    protected MutableTreeNode createTreeNode(String displayName) {
        return new DefaultMutableTreeNode(displayName);
    }

    /**
    * Iterate through all keys and call addProperty for each.
    * @param props Properties which should be represented by this model.
    */
   public void addProperties(Properties props) {
      String key;
      String value;

     // keys() lists only this table's own entries, not its defaults, in no fixed order. A
     // non-String key throws ClassCastException here, outside the try.
     for(Enumeration e = props.keys(); e.hasMoreElements();) {  //Iterate through keys
         key = (String)e.nextElement(); //Get the actual key
        try {
          value = props.getProperty(key); //This line may raise an exception
        }
        catch(java.lang.SecurityException s) {
          // A failed lookup becomes placeholder text, so one entry cannot stop the rest from
          // loading.
          value = SECURITY_ERROR;         // Access to the property was denied
        }
        catch(Exception e2) {
          value = EXCEPTION_ERROR;        // Other exception are not associated with a specific cause
        }
        addProperty(key, value);
     }
   }

  /**
   * Nodes are removed directly, so no tree events fire; a displayed JTree needs reload()
   * afterwards. Clearing key2node makes keys added later create fresh nodes.
   */
  public void clear()
  {
    while(root.getChildCount() > 0)
    {
        root.remove(0);
      }
    key2node.clear();


  }

 /**
  * Creates a new instance of this model with default root name.
  */
  public PropertyTreeModel() {
    this(DEFAULT_ROOT_NAME);
   }

  
	/**
	 * Constructor for PropertyTreeModel.
	 */
	public PropertyTreeModel(String displayName) {
		this(new DefaultMutableTreeNode(displayName));
	}

  /**
    * Creates a new instance of PropertyTreeModel with a given root node.
    */
   public PropertyTreeModel(MutableTreeNode root) {
      super(root);
      // Kept as MutableTreeNode so nodes can be inserted without casting the inherited root.
      this.root = root;    
   }

   

  /**
   * Creates a new instance of PropertyTreeModel with a given properties instance
   * and a default root name.
   */
   public PropertyTreeModel(Properties props) {
     this(DEFAULT_ROOT_NAME,props);
     
   }

  /**
   * Creates a new instance of PropertyTreeModel with a given properties instance
   * and a given root name.
   */
   public PropertyTreeModel(String rootname, Properties props) {
     this(new DefaultMutableTreeNode(rootname),props);
   }

  /**
   * Creates a new instance of PropertyTreeModel with a given root node and
   * a given properties instance
   */
   public PropertyTreeModel(MutableTreeNode root, Properties props) {
     // The root must be in place before any property is added.
     this(root);
     addProperties(props);
   }

   
}
