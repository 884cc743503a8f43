/*
 * Holds a component type and a list of items reusing the inherited tab item fields, both writable
 * only inside the class.
 */
package com.obvono.loan.view.mine.model

import com.obvono.loan.model.CMSTableModel

class CMSFunctionResponse {
    var componentType: String? = null
        private set

    var list: List<CMSFunctionItem>? = null
        private set

    class CMSFunctionItem : CMSTableModel.CmsTabItem()
}
