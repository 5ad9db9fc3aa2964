/*
 * Picks which ad network, coded "g", "c" or "k", should serve the next ad of one ad type, keeping
 * stored show counts in proportion to per-network weights. start builds the candidate list from
 * three slots, then showWhichPlatform computes each candidate's shows-per-weight ratio from
 * AdSdkSPUtil and hands the winner to the listener. The caller then reports back: success adds a
 * stored show, which shifts later ratios, while failedPlatform drops a network and picks again
 * among those left, or reports failure when none remain.
 */
package pro.elrevio.ad.util

import pro.elrevio.ad.AdSdk
import pro.elrevio.ad.util.AdSdkLogger.Companion.e
import pro.elrevio.ad.util.AdSdkLogger.Companion.etest
import pro.elrevio.ad.util.AdSdkSPUtil.addShowCount
import pro.elrevio.ad.util.AdSdkSPUtil.getShowCount

class AdSdkDialogUtil(
    val adType: String,
    val platform1: String,
    val platform2: String,
    val platform3: String,
    var countGdt: Int,
    var countCsj: Int,
    var countKs: Int,
    val onLis: OnShowWhichPlatformLis
) {

    /**
     * Candidates in slot order; slot order settles ties, and index 0 can never be rejected by the
     * later check.
     */
    private val list_pb = mutableListOf<PlatformBean>()

    /**
     * Unknown codes and negative weights are skipped, so a negative count disables a network,
     * while a weight of 0 still adds it; a code given in two slots is added twice.
     */
    private fun addPlatforms(platform: String, countGdt: Int, countCsj: Int, countKs: Int) {
        when (platform) {
            "g" -> {
                if (countGdt >= 0) {
                    list_pb.add(PlatformBean(platform, countGdt))
                }
            }
            "c" -> {
                if (countCsj >= 0) {
                    list_pb.add(PlatformBean(platform, countCsj))
                }
            }
            "k" -> {
                if (countKs >= 0) {
                    list_pb.add(PlatformBean(platform, countKs))
                }
            }
        }
    }

    /**
     * Checks whether index i stays least-shown after one more show: only i's ratio is computed
     * with the extra show, and it must not exceed any earlier index's ratio, so index 0 always
     * passes. Example: weights 2 and 1 with shows 2 and 0 give 1.0 and 0.0; index 1 after a show
     * is 1/1 = 1.0, which is not above 1.0, so it passes.
     */
    private fun checkAddLaterIsValid(list: List<PlatformBean>, i: Int): Boolean {
        val countAll = 999999.0
        val count0 = if (list.isNotEmpty()) {
            getPlatformShowCycleCount(list[0], i == 0)
        } else {
            countAll
        }
        val count1 = if (list.size > 1) {
            getPlatformShowCycleCount(list[1], i == 1)
        } else {
            countAll
        }
        val count2 = if (list.size > 2) {
            getPlatformShowCycleCount(list[2], i == 2)
        } else {
            countAll
        }
        when (i) {
            0 -> return true
            1 -> return count1 <= count0
            2 -> return count2 <= count0 && count2 <= count1
        }
        return true
    }

    /**
     * Returns the weight passed for a code, or 0 for any other code.
     */
    private fun checkShowCount(platform: String, countGdt: Int, countCsj: Int, countKs: Int): Int {
        return when (platform) {
            "g" -> countGdt
            "c" -> countCsj
            "k" -> countKs
            else -> 0
        }
    }

    private fun checkShowWhichPlatform(list: MutableList<PlatformBean>): String {
        val list_temp: MutableList<PlatformBean> = mutableListOf()
        list_temp.addAll(list)
        etest(adType)
        val countAll = 999999.0
        val count0 = if (list.isNotEmpty()) {
            getPlatformShowCycleCount(list[0]).apply {
                etest("platform:${list[0].platform}  ${this}")
            }
        } else {
            countAll
        }
        val count1 = if (list.size > 1) {
            getPlatformShowCycleCount(list[1]).apply {
                etest("platform:${list[1].platform}  ${this}")
            }
        } else {
            countAll
        }
        val count2 = if (list.size > 2) {
            getPlatformShowCycleCount(list[2]).apply {
                etest("platform:${list[2].platform}  ${this}")
            }
        } else {
            countAll
        }

        // The smallest ratio wins and ties go to the lower index, since index 0 wins on equality
        // and index 1 beats index 2 on equality; missing slots read as 999999.0.
        val number = when {
            //按少了先
            count0 <= count1 && count0 <= count2 -> 0
            count1 < count0 && count1 <= count2 -> 1
            count2 < count0 && count2 < count1 -> 2
            else -> 0
        }

        // Example: weights g=2 and c=1 with shows 1 and 0 give 0.5 and 0.0, so c is picked; after
        // one more show c would be 1.0, above 0.5, so c is dropped and the recursion returns g.
        // Removal happens only for index 1 or 2, so the copy never empties and the recursion ends.
        if (checkAddLaterIsValid(list_temp, number)) {
            return list_temp[number].platform
        }
        // Drop the chosen platform and pick again among the rest
        var index = 0
        list_temp.listIterator().apply {
            while (hasNext()) {
                val next = next()
                if (index == number) {
                    remove()
                }
                index++
            }
        }
        return checkShowWhichPlatform(list_temp)
    }

    /**
     * Shows per weight unit for one network in this ad type; a weight of 0 returns 999999.0
     * instead of dividing, ranking it behind any network with a lower ratio.
     */
    private fun getPlatformShowCycleCount(pb: PlatformBean, show: Boolean = false): Double {
        var showCount = getShowCount(adType, pb.platform)
        if (show) showCount += 1
        if (pb.count == 0) return 999999.0
        return AdSdkBigDecimalUtil.div(showCount, pb.count, 1)
    }

    /**
     * Needs AdSdk.sConfig to be set first; otherwise, or if no slot yields a candidate, it reports
     * failure without picking.
     */
    fun start() {
        if (AdSdk.sConfig != null) {
            addPlatforms(platform1, countGdt, countCsj, countKs)
            addPlatforms(platform2, countGdt, countCsj, countKs)
            addPlatforms(platform3, countGdt, countCsj, countKs)

            if (list_pb.isEmpty()) {
                onLis.onFailed(e("pro.elrevio.ad.util.ADSdkPlatformUtil.start:没有可用的广告平台"))
            } else {
                showWhichPlatform()
            }
        } else {
            onLis.onFailed(e("pro.elrevio.ad.util.ADSdkPlatformUtil.start:初始化还未成功"))
        }
    }

    /**
     * Removes every entry with that code, duplicates included, so later picks on this instance
     * cannot return it.
     */
    fun failedPlatform(platform: String) {
        list_pb.listIterator().apply {
            while (hasNext()) {
                if (next().platform.equals(platform)) {
                    remove()
                }
            }
        }
        if (list_pb.isEmpty()) {
            onLis.onFailed(e("pro.elrevio.ad.util.AdSdkPlatformUtil.failedPlatform:广告失败，详情日志过滤adsdk"))
        } else {
            showWhichPlatform()
        }
    }

    fun showWhichPlatform() {
        var temp = 0
        for (data in list_pb) {
            temp += data.count
        }
        // With all weights 0 every ratio would be 999999.0 and index 0 would always win; setting
        // them to 1 lets the stored show counts decide.
        if (temp == 0) {
            for (data in list_pb) {
                data.count = 1
            }
        }
        val platform = checkShowWhichPlatform(list_pb)
        etest("platform:$platform")
        result(platform)
    }

    private fun result(platform: String) {
        when(platform){
            "g"->{
                onLis.onGdt()
                return
            }
            "c"->{
                onLis.onCsj()
                return
            }
            "k"->{
                onLis.onKs()
                return
            }
        }

        // Reached only for a code other than g, c or k: it uses the first network with a non-empty
        // app id in the config, returns with no callback if none has one, and reports failure only
        // when the config is null.
        AdSdk.sConfig?.let {
            if (it.gdtAppid != "") {
                onLis.onGdt()
            } else if (it.csjAppid != "") {
                onLis.onCsj()
            } else if (it.ksAppid != "") {
                onLis.onKs()
            } else {
                return
            }
        } ?: run {
            onLis.onFailed(e("pro.elrevio.ad.util.ADSdkPlatformUtil.result:广告类型判断错误，请联系对接人员"))
        }
    }

    /**
     * Raises the stored count that later picks divide by the weight; without this call they see
     * the same ratios.
     */
    fun success(platform: String) {
        addShowCount(adType, platform)
    }

    /**
     * count is the weight; it is mutable because showWhichPlatform may reset zero weights to 1.
     */
    data class PlatformBean(var platform: String, var count: Int)

    interface OnShowWhichPlatformLis {
        fun onGdt()
        fun onCsj()
        fun onKs()
        fun onFailed(msg: String)
    }

}
