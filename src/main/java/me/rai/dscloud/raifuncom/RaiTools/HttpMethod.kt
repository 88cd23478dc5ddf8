/*
 * The two request methods that RaiTimeGetter's callAPIWithHttpMethod can send.
 */
package me.rai.dscloud.raifuncom.RaiTools

enum class HttpMethod {
    GET,
    POST
}
