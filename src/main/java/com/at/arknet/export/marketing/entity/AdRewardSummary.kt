package com.at.arknet.export.marketing.entity

/** What an ad's reward grants: its kind and amount. */
data class AdRewardSummary(val rewardType: String = "", val amount: Int = 0)
