/*
 * Defines what an ad banner implementation must support: showing, hiding, resizing, repositioning
 * and destroying it.
 */
package com.fenrilor.athana.core.service.ad.banner

import com.fenrilor.athana.core.service.ad.AdAlignment
import com.fenrilor.athana.core.service.ad.AdSize

interface Banner {
    /** 顯示橫幅 */
    fun show()

    /** 隱藏橫幅 */
    fun hide()

    /** 更新橫幅大小 */
    fun updateSize(size: AdSize)

    /** 更新橫幅位置 */
    fun updateAlignment(alignment: AdAlignment)

    /** 銷毀橫幅 */
    fun destroy()
}
