/*
 * Groups Image entries under a folder name. addImage appends an image only when it is non-null
 * with a non-empty path. The two-argument constructor keeps the caller's list object itself, so
 * changes through either reference show up in both.
 */
package com.syvafen.filecleaner.mvp.model

class Folder {
    var name: String
    var images: ArrayList<Image>

    constructor(name: String) {
        images = ArrayList()
        this.name = name
    }

    constructor(name: String, images: ArrayList<Image>) {
        this.images = ArrayList()
        this.name = name
        this.images = images
    }

    /**
     * 添加一张图片
     *
     * @param img 图片bean
     */
    fun addImage(img: Image?) {
        if (img != null && img.path.isNotEmpty()) {
            if (images == null) {
                images = ArrayList()
            }
            images.add(img)
        }
    }
}
