/*
 * Holds one CMS section: a type tag, a list of items, a floor sort value and a status, with each
 * item carrying text, links and image URLs. The companion builds two sample sections of four items
 * each. They differ only in type and in which picture field they fill: pictureUrlOne for the
 * function sample and pictureUrl for the carousel sample.
 */
package com.obvono.loan.model

class CMSTableModel {
    companion object {
        val TYPE_CAROUSEL = "Carousel"
        val TYPE_FUNCTION = "Function"

        /**
         * Builds items titled title1 to title4 from the inclusive range 1..4. Each gets the same
         * remote image URL in pictureUrlOne, leaving pictureUrl null.
         */
        fun mockFuncData(): CMSTableModel {
            return CMSTableModel().apply {
                type = TYPE_FUNCTION
                list = arrayListOf<CmsTabItem>().apply {
                    for (i in 1..4) {
                        val item = CmsTabItem().apply {
                            title = "title$i"
                            pictureUrlOne = "https://pics0.baidu.com/feed/902397dda144ad34268098e6908388f231ad85bf.jpeg?token=c6265646f4217b539e42d90ff88e5464&s=7967587ECE74289A54B32FBA0200F01A"
                        }
                        this.add(item)
                    }
                }
            }
        }

        /**
         * Mirrors mockFuncData, except the type is TYPE_CAROUSEL and the URL goes into pictureUrl,
         * so pictureUrlOne stays null.
         */
        fun mockBannerData(): CMSTableModel {
            return CMSTableModel().apply {
                type = TYPE_CAROUSEL
                list = java.util.ArrayList<CmsTabItem>().apply {
                    for (i in 1..4) {
                        val item = CmsTabItem().apply {
                            title = "title$i"
                            pictureUrl = "https://pics0.baidu.com/feed/902397dda144ad34268098e6908388f231ad85bf.jpeg?token=c6265646f4217b539e42d90ff88e5464&s=7967587ECE74289A54B32FBA0200F01A"
                        }
                        this.add(item)
                    }
                }
            }
        }
    }

    var list : List<CmsTabItem>? = null
    var type: String? = null // Carousel or Function
    /**
     * Starts at 0 rather than null, so a section built without this value still reads 0.
     */
    var sortFloor: Int? = 0
    var status: String? = null

    open class CmsTabItem {
        var componentType: String?= null// classification　Function, Carousel
        var subType: String? = null
        var link: String? = null
        var usePlatform: String? = null
        var elementContent: String? = null
        var title: String? = null
        var pictureUrl: String? = null
        var pictureUrlOne: String? = null
        var advertiseLink: String? = null
        var advertisePictureFirstUrl:String? =null
        var advertisePictureSecondUrl:String? =null
        var advertisePictureThirdUrl: String? =null
        var advertiseShowTime:String? =null
        /**
         * The only non-nullable field of an item, so it reads 0 when never assigned.
         */
        var advertisePosition:Int=0
    }
}
