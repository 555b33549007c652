// Stands in for OnItemClickListener of the AlertView library (com.bigkoo.alertview), which no package
// registry serves: told which button of an AlertView was tapped.
package com.bigkoo.alertview;

public interface OnItemClickListener {

    /**
     * @param o        the AlertView whose button was tapped
     * @param position index of the tapped button among the destructive buttons followed by the
     *                 other buttons (0, 1, ...), or {@link AlertView#CANCELPOSITION} for the cancel
     *                 button
     */
    void onItemClick(Object o, int position);
}
