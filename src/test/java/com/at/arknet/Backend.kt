package com.at.arknet

import com.at.arknet.api.moshi
import com.at.arknet.export.mine.IMineService
import com.at.arknet.mine.entity.auth.LoginData
import com.at.arknet.mine.entity.auth.RegisterRequest
import com.at.arknet.mine.http.ApiClient

import kotlinx.coroutines.runBlocking

import stubs.StandInServer

/** The stand-in API server, started once, with AppConfig's settings pointed at it. */
object Backend {
    private var users = 0

    val server: StandInServer by lazy {
        StandInServer().start().also {
            System.setProperty("arknet.baseUrl", "${it.url}/")
            System.setProperty("arknet.authUrl", "${it.url}/auth-config")
        }
    }

    fun newEmail() = "user${++users}@test.example"

    /** Registers a new user and signs it in to the mine service, as the app does with the reply. */
    fun signUp(email: String = newEmail(), password: String = "secret1"): LoginData = runBlocking {
        server
        ApiClient.api.register(RegisterRequest(email, password)).data!!
            .also { IMineService.getMineService().saveUser(moshi.adapter(LoginData::class.java).toJson(it)) }
    }
}
