package com.miralia.agent.classmanager;

import java.io.File;

/** A cached jar file that also carries the JarFileId objects under which
 * it was entered.
 */
public class JarIdFile extends File {
    JarFileId[] ids;

    /** Return the id using the given hash algorithm, or null if none.
     */
    public JarFileId findId(String hashAlgorithm) {
        for (int i = 0; i < ids.length; i++) {
            if (hashAlgorithm.equals(ids[i].hashalg))
                return ids[i];
        }
        return null;
    }

   public JarIdFile(File file, JarFileId[] ids) {
       super(file.getPath());
       this.ids = ids;
   }
}
