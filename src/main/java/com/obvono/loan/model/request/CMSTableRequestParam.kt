/*
 * Request parameters pairing a channel id with a component type; the companion names the two tab
 * values.
 */
package com.obvono.loan.model.request

data class CMSTableRequestParam(
    val channelId: String = "ZAXD",
    val componentType: String? = "",    //组件类型  标签（2-首页，3-我的）
)
{
    companion object{
        const val COMPONENT_TYPE_HOME = "2"
        const val COMPONENT_TYPE_MINE = "3"
    }
}
