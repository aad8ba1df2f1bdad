/*
 * One checked-change listener shared by every PrivacyCheckView box, copying a box's new state to
 * all registered boxes and to the shared flag.
 */
package com.velnovio.login.view

import android.widget.CompoundButton

internal object CheckAllListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        PrivacyCheckView.checkBoxes.forEach {
            // A box that already has this state fires no callback, so the nested calls this
            // triggers end once every box matches.
            it.isChecked = isChecked
            PrivacyCheckView.agreementChecked = isChecked
        }
    }

}
