/*
 * Names the runtime environment: three fixed values plus CUSTOM, which takes whatever other string
 * fromValue receives.
 */
package com.za.runtime.environment

/**
 * @description: 线上、测试、开发
 **/
enum class Environment private constructor(private var value: String) {
    DEV("DEV"),
    UAT("UAT"),
    PRD("PRD"),
    /**
     * CUSTOM is a single shared instance whose value changes at run time.
     */
    CUSTOM("default");

    fun getValue(): String {
        return value
    }

    fun setValue(type: String) {
        this.value = type
    }

    companion object {
        /**
         * Matching is exact and case-sensitive, so "dev" is not DEV and turns CUSTOM's value into
         * "dev"; CUSTOM's own value is never compared, so it cannot match here.
         */
        fun fromValue(type: String): Environment {
            return when (type) {
                DEV.getValue() -> DEV
                UAT.getValue() -> UAT
                PRD.getValue() -> PRD
                else -> {
                    // Any unrecognized string, e.g. "QA", returns CUSTOM with getValue() == "QA".
                    // Every holder of CUSTOM sees this value.
                    CUSTOM.setValue(type)
                    CUSTOM
                }
            }
        }
    }
}
