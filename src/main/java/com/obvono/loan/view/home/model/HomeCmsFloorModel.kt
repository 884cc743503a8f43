/*
 * Holds a response number and a three-level tree of nullable fields. Each top-level entry holds
 * sub-fields, and each sub-field holds its own list of leaf entries.
 */
package com.obvono.loan.view.home.model

class HomeCmsFloorModel {

    var respNo: String? = null
    var homePageConfigInfoList: List<HomePageConfigInfoList>? = null

    class HomePageConfigInfoList {
        var fieldTitle: String? = null
        var fieldSubTitle: String? = null
        var fieldLinkUrl: String? = null
        var fieldType: String? = null
        var subFieldList: List<SubField>? = null
    }

    class SubField {
        var fieldComponentType: String? = null
        /**
         * This second level has the same property name as the top-level list, but its elements are
         * leaf entries rather than sub-fields.
         */
        var subFieldList: List<SubFieldList>? = null
    }

    /**
     * This is the leaf entry. All of its values, including amounts and rates, are kept as nullable
     * strings rather than numbers.
     */
    class SubFieldList {
        var fieldComponentType: String? = null
        var fieldLinkUrl: String? = null
        var fieldImgUrl: String? = null
        var elementContent: String? = null
        var fieldSubTitle: String? = null
        var fieldTitle: String? = null
        var elementModule: String? = null
        var elementId: String? = null
        var availableMoney: String? = null
        var rate: String? = null
        var channelNo: String? = null
        var flowNo: String? = null
        var isUnionLogin: String? = null
        var cornerMark: String? = null
        var dcProductCode: String? = null
    }
}
