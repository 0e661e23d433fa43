/*
 * Result codes for Response.code; isSuccess accepts only SUCCESS and SUCCESS_EMPTY_DATA.
 */
package com.base.sdkbaselib.network.consts

const val UNKNOWN = -1
const val SUCCESS = 0
const val SUCCESS_EMPTY_DATA = 1
const val ERROR_REQUEST = -20001
const val ERROR_TIMEOUT = -20002
