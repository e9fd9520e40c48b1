package com.fenravo.smartfront.tool

import android.content.Context

/**
 * Both URLs default to fixed strings; the system properties smartfront.memberUrl and
 * smartfront.sfUrl point them at another server. No shown member reads the stored context.
 */
class ServerConfig private constructor(private val context: Context) {

    val memberUrl: String
        get() = System.getProperty("smartfront.memberUrl", "https://member.example")

    val sfUrl: String
        get() = System.getProperty("smartfront.sfUrl", "https://sf.example")

    companion object {

        /* 싱글톤 인스턴스 */
        private var instance: ServerConfig? = null


        /**
         * 인스턴스 얻기
         *
         * 최초 한 번 인스턴스 생성
         * 인스턴스가 생성이 되면 파라미터로 넘어온 context는 사용하지 않음
         *
         * @param context Context
         *
         * @return 인스턴스
         */
        fun getServerConfig(context: Context): ServerConfig {
            return instance ?: synchronized(this) {
                ServerConfig(context).also { instance = it }
            }
        }
    }
}
