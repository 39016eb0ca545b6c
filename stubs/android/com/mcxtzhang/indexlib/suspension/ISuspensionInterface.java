// Stand-in for SuspensionIndexBar (com.mcxtzhang.indexlib.suspension.ISuspensionInterface):
// a small working replacement of the called members only.
package com.mcxtzhang.indexlib.suspension;

/**
 * An item of a list with sticky section titles.
 */
public interface ISuspensionInterface {
    /**
     * Whether this item takes part in the section titles.
     */
    boolean isShowSuspension();

    /**
     * The section title of this item; a new title is drawn where it changes.
     */
    String getSuspensionTag();
}
