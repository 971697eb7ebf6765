// Stand-in for LitePal's model base class: save() inserts the object as a new row
// (see org.litepal.LitePal for the table layout).
package org.litepal.crud;

import org.litepal.LitePal;

public abstract class LitePalSupport {

    public boolean save() {
        return LitePal.insert(this) != -1;
    }
}
