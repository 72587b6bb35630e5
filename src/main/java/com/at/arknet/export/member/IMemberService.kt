/*
 * Declares the VIP check that other modules use; getMemberService returns the implementation held
 * by MemberServiceHolder.
 */
package com.at.arknet.export.member

import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider

import unnamed.MemberServiceHolder

/**
 * 会员服务：判定当前用户是否为 VIP。
 *
 * 跨模块消费者通过 [getMemberService] 取单例。
 */
interface IMemberService : IProvider {

    override fun init(context: Context)

    /** 当前用户是否为 VIP。 */
    fun isVip(): Boolean

    companion object {
        fun getMemberService(): IMemberService = MemberServiceHolder.instance()
    }
}
