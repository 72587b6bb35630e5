/*
 * The server's reply envelope (code 0 is success), the page that the paged lists share, and the
 * app's one Moshi: Kotlin reflection, with the committed generated adapters found first.
 */
package com.at.arknet.api

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

data class ApiResponse<T>(val code: Int, val message: String = "", val data: T? = null)

data class PageData<T>(val items: List<T>, val page: Int, val pageSize: Int, val total: Int)

val moshi: Moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()
